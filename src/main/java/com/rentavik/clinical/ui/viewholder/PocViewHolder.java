/*
 * Shows a monograph's point-of-care sections. It owns the sectionContainer that
 * SectionsResultCallback and RestSectionsLoader fill, and provides the builders they call: a
 * WebView for HTML blocks and a ViewPager slider for image blocks. Page script reaches back
 * through JavaScript bridges. Links into the same monograph and scroll requests become a local
 * "scroll_to" broadcast through move, and image taps open a full-screen viewer. A ContentCallback
 * given with an HTML block fires after its page loads, which is how loading of the remaining
 * sections is deferred. lastContentHash and emptyListener are the shared state those loaders use.
 */
package com.rentavik.clinical.ui.viewholder;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.customviews.DepthPageTransformer;
import com.rentavik.clinical.article.ContentBlock;
import com.rentavik.clinical.article.Image;
import com.rentavik.clinical.editor.Editor;
import com.rentavik.clinical.pharma.Monograph;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activity.FullScreenImageActivity;
import com.rentavik.clinical.ui.adapter.ImagePagerAdapter2;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.clinical.util.DebugLog;
import com.rentavik.clinical.util.TextFormatter.NoUnderlineSpan;
import com.rentavik.clinical.util.UiHelper;
import com.rentavik.pedrounds.R;

import java.util.Locale;

public final class PocViewHolder extends BaseViewHolder {

    public TextView titleView;
    LinearLayout sectionContainer;
    /**
     * Told through notifyListener when section building ends or when there are no sections; it may
     * be null.
     */
    public SectionsEmptyListener emptyListener;
    /**
     * Hash of the page content that last triggered RestSectionsLoader, which uses it to ignore a
     * repeat callback for the same content.
     */
    int lastContentHash;

    public PocViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.layout_pharma, parent, false));
        titleView = itemView.findViewById(R.id.frag_poc_title);
        sectionContainer = itemView.findViewById(R.id.poc_section_container);
    }

    final void notifyListener() {
        if (this.emptyListener != null) {
            this.emptyListener.onSectionsEmpty(PocViewHolder.this);
        }
    }

    final void addHtmlView(final Monograph monograph, LinearLayout contentContainer, ContentBlock block) {
        addHtmlView(monograph, contentContainer, block, null);
    }

    /**
     * The block's numeric id becomes the WebView's id unless it is -1. The block's HTML is wrapped
     * in a page that links css/fc.css and is loaded against the asset folder. The WebView is added
     * to the section's inner container. contentCallback, when non-null, is called about 500 after
     * the page finishes loading.
     */
    final void addHtmlView(final Monograph monograph, LinearLayout contentContainer, ContentBlock htmlBlock, final ContentCallback contentCallback) {
        LinearLayout innerContainer = contentContainer.findViewById(R.id.collapse_section_content_inner_container);
        LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
        WebView blockView = (WebView) inflater.inflate(R.layout.layout_poc_webview, innerContainer, false);
        int blockId = htmlBlock.getBlockIdNumber();
        if (blockId != -1) {
            blockView.setId(blockId);
        }

        blockView.setFocusable(false);
        blockView.setFocusableInTouchMode(false);
        // JavaScript must be on for the bridges below and the injected onclick handlers to run.
        blockView.getSettings().setJavaScriptEnabled(true);
        // Page script reaches this as x.scrollTo(id).
        blockView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public final void scrollTo(String id) {
                PocViewHolder.this.move(id);
            }
        }, "x");

        blockView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public final void performClick(String url) {
                PocViewHolder.this.onImageTap(url);
            }
        }, "img");

        // Page script reaches this as a.hyperlink(url, title), and a non-null title replaces url.
        // With monographId 42, a deeplink URL ending in "pharma/42#dose" leaves "#dose" after the
        // prefix. Dropping its first character scrolls to "dose" and returns false. Any other URL
        // is handed to openUrl, and the inverse of its result is returned.
        blockView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public final boolean hyperlink(String url, String title) {
                if (title != null)
                    url = title;
                boolean isDeeplinkPrefix = AppUtils.getInstance().matchesDeeplinkPrefix(url);
                // Links into this monograph scroll to the anchor instead of being opened
                String expectedPrefix = "pharma/" + monograph.monographId;
                if (isDeeplinkPrefix && url.contains(expectedPrefix)) {
                    String sliced = url.substring(url.indexOf(expectedPrefix) + expectedPrefix.length());
                    if (!TextUtils.isEmpty(sliced)) {
                        String id = sliced.substring(1);
                        move(id);
                        return false;
                    }
                }
                return !AppUtils.getInstance().openUrl(url);
            }
        }, "a");

        String html = htmlBlock.bodyHtml;

        // Only lowercase "<img " tags followed by a space gain the handler, which passes the
        // image's src to the img bridge.
        html = html.replace("<img ", "<img onclick=\"img.performClick(this.src);\" ");
        final String page = String.format(Locale.getDefault(),
                "<HTML><HEAD><LINK href=\"css/fc.css\" fragment=\"text/css\" rel=\"stylesheet\"/></HEAD><body>%s</body></HTML>",
                html);
        // The asset base URL is what lets the relative css/fc.css link resolve to a bundled file.
        blockView.loadDataWithBaseURL("file:///android_asset/", page, "text/html", "utf-8", null);
        blockView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Load finishes whose URL is the asset base followed by "#" are skipped, so
                // in-page anchor jumps do not fire the callback again.
                if (!url.startsWith("file:///android_asset/#")) {
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (contentCallback != null) {
                                contentCallback.onContentLoaded(page);
                            }
                        }
                    }, 500);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isDeeplinkPrefix = AppUtils.getInstance().matchesDeeplinkPrefix(url);
                String expectedPrefix = "pharma/" + monograph.monographId;
                if (isDeeplinkPrefix && url.contains(expectedPrefix)) {
                    String sliced = url.substring(url.indexOf(expectedPrefix) + expectedPrefix.length());
                    if (!TextUtils.isEmpty(sliced)) {
                        String id = sliced.substring(1);
                        move(id);
                        return true;
                    }
                }
                return AppUtils.getInstance().openUrl(url);
            }
        });
        innerContainer.addView(blockView);
    }

    /**
     * Sends the anchor id as a local broadcast with action and extra both named "scroll_to", and
     * whatever registered receiver handles it does the scrolling.
     */
    @JavascriptInterface
    final void move(String id) {
        Intent intent = new Intent("scroll_to");
        intent.putExtra("scroll_to", id);
        LocalBroadcastManager.getInstance(itemView.getContext()).sendBroadcast(intent);
    }


    @JavascriptInterface
    final void onImageTap(String url) {
        Intent intent = FullScreenImageActivity.createSingleImageIntent(itemView.getContext(), url);
        itemView.getContext().startActivity(intent);
    }

    /**
     * Sizes the pager to its tallest image. Each thumbnail height is scaled by the screen width
     * times the page-width fraction, divided by the thumbnail width, and capped at 1080. The
     * tallest result wins, with a floor of 20dp. For example, a 400×300 thumbnail on a 1080-pixel
     * screen at page width 1.0 gives 300×1080/400 = 810. A zero width makes the float division
     * infinite, so the height clamps to 1080, or to 0 when the height is also 0.
     */
    final void addImageSlider(LinearLayout contentContainer, ContentBlock block) {
        LinearLayout innerContainer = contentContainer.findViewById(R.id.collapse_section_content_inner_container);
        LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
        ViewPager viewPager = (ViewPager) inflater.inflate(R.layout.layout_poc_view_pager, innerContainer, false);
        Image[] images = block.thumbnails;
        viewPager.requestLayout();
        int defaultHeight = UiHelper.getInstance().dpToPx(20);
        ImagePagerAdapter2 imagePagerAdapter = new ImagePagerAdapter2();
        imagePagerAdapter.images = images;
        int maxWidth = contentContainer.getResources().getDisplayMetrics().widthPixels;
        int maxContainedHeight = 0;
        if (imagePagerAdapter.images != null && imagePagerAdapter.images.length > 0) {
            for (int index = 0; index < imagePagerAdapter.getCount(); ++index) {
                int height = imagePagerAdapter.images[index].thumbnailHeight;
                int width = imagePagerAdapter.images[index].thumbnailWidth;
                int adjustedHeight = (int) (height * (maxWidth * imagePagerAdapter.getPageWidth(index) / width));
                maxContainedHeight = Math.max(maxContainedHeight, Math.min(adjustedHeight, 1080));
            }
        }
        DebugLog.debug("ImageHeight: min: " + defaultHeight + " Assigned:" + Math.max(maxContainedHeight, defaultHeight));
        int desiredHeight = Math.max(maxContainedHeight, defaultHeight);
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        // The height is written into the inflated params before addView, so the pager is laid out
        // with it.
        layoutParams.height = desiredHeight;
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        viewPager.setAdapter(imagePagerAdapter);
        innerContainer.addView(viewPager);
    }

    /**
     * Builds a bold editors label followed by comma-separated names. When limit is true, it stops
     * before any name that would bring the length plus 2 to 100 or more: at length 90, an
     * 8-character name gives 90+2+8 = 100 and is dropped. It then appends "... More", whose click
     * rebinds with limit false. The 10-line maximum is set only when every name fits.
     */
    public final void bindEditors(final Editor[] editors, boolean limit) {
        TextView editorsView = itemView.findViewById(R.id.frag_poc_editor_info);
        final SpannableStringBuilder sb = new SpannableStringBuilder();
        if (editors != null && editors.length > 0) {
            editorsView.setVisibility(View.VISIBLE);
            Resources resources = itemView.getContext().getResources();
            sb.append(resources.getString(R.string.point_care_editors));
            sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length(), 0);
            sb.append(":  ");
            boolean collapsed = false;
            for (int i = 0; i < editors.length; i++) {
                String text = editors[i].title;
                if (limit && sb.length() + 2 + text.length() >= 100) {
                    collapsed = true;
                    break;
                }
                appendEditor(sb, editors[i], i > 0);
            }
            if (collapsed) {
                sb.append("... ");
                int startIdx = sb.length();
                String more = "More";
                int endIdx = startIdx + more.length();
                sb.append(more);
                sb.setSpan(new NoUnderlineSpan() {
                    @Override
                    public void onClick(final View widget) {
                        bindEditors(editors, false);
                    }
                }, startIdx, endIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                int color = ContextCompat.getColor(itemView.getContext(), R.color.hyperlink_color);
                sb.setSpan(new ForegroundColorSpan(color), startIdx, endIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                editorsView.setMaxLines(10);
            }
            editorsView.setVisibility(View.VISIBLE);
            editorsView.setText(sb);
            editorsView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            editorsView.setVisibility(View.GONE);
        }
    }

    /**
     * A name becomes a clickable span opening that editor's user screen only when hasUserId is
     * true; other names stay plain text.
     */
    private SpannableStringBuilder appendEditor(SpannableStringBuilder builder, final Editor editor, boolean addComma) {
        String text = editor.title;
        if (addComma) {
            builder.append(", ");
        }
        int startIdx = builder.length();
        int endIdx = startIdx + text.length();
        builder.append(text);
        if (editor.hasUserId()) {
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(final View widget) {
                    itemView.getContext().startActivity(SingleFragmentActivity.createIntent(itemView.getContext(), editor.userId));
                }
            }, startIdx, endIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public interface SectionsEmptyListener {
        void onSectionsEmpty(final PocViewHolder viewHolder);
    }

    /**
     * Receives the full HTML page string that was loaded, not a precomputed hash.
     */
    interface ContentCallback {
        void onContentLoaded(String hash);
    }
}
