/*
 * Renders a chapter as a stack of collapsible sections inside one container. bind starts
 * ChapterLoadTask on the thread pool to turn the chapter's encrypted body into sections, and the
 * callback rebuilds the views only when the section count differs from what is shown.
 * createSection builds the first section and waits until the WebView of its last HTML block has
 * finished loading; only then does createRestSection build all remaining sections in one pass and
 * the content-loaded listener fire. Each HTML block gets its own WebView with "img" and "a"
 * JavaScript interfaces for image taps and links, and each image block shows only its first
 * thumbnail. mCreationId keeps a repeated page-finish for the same HTML from building the rest
 * twice.
 */
package com.rentavik.clinical.ui.viewholder;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.analytics.ScreenName;
import com.rentavik.clinical.article.Chapter;
import com.rentavik.clinical.article.ChapterLoadTask;
import com.rentavik.clinical.article.ContentBlock;
import com.rentavik.clinical.article.Image;
import com.rentavik.clinical.article.Section;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.ui.activity.FullScreenImageActivity;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.helper.HtmlContentListener;
import com.rentavik.clinical.util.AppLogger;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.clinical.util.ViewAnimations;
import com.rentavik.pedrounds.R;

public class POCViewHolder extends BaseViewHolder{

    /**
     * Gets one inflated section view per Section; its child count is compared with the section
     * count to decide whether a new result needs a rebuild.
     */
    private LinearLayout sectionContainerLayout;

    /**
     * Hash of the wrapped HTML whose load last triggered createRestSection; it starts at 0, and an
     * equal hash on a later page-finish is ignored.
     */
    private int mCreationId;
    /**
     * Told once the chapter counts as loaded; it may be null, in which case every notification is
     * skipped.
     */
    private IContentLoadedListener mContentLoadedListener;

    public POCViewHolder(LayoutInflater inflater, ViewGroup container) {
        super(inflater.inflate(R.layout.layout_poc, container, false));
        this.sectionContainerLayout = itemView.findViewById(R.id.poc_section_container);
    }

    /**
     * A null chapter returns before analytics or loading; otherwise the shared Analytics fields
     * are set to a library detail view titled with the chapter before loading starts.
     */
    public void bind(final Chapter file) {
        if (file == null) {
            return;
        }
        Analytics.instance.action = ActionName.library;
        Analytics.instance.screen = new ScreenName(file.title);
        Analytics.instance.setEvent(EventName.detailView);

        // Rebuilds only when sections is non-null and differs in length from the views present;
        // for example, 5 sections with 5 children already shown are skipped, and a null result
        // builds nothing and reports nothing.
        ResultCallback<Section[]> sectionResult = new ResultCallback<Section[]>() {
            @Override
            public void onResult(Section[] sections) {
                final int childCount = sectionContainerLayout.getChildCount();
                if(sections != null && childCount != sections.length) {
                    initSections(file, sections);
                }
            }
        };

        final long startTime = System.nanoTime();
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run in parallel instead of
        // queuing behind other AsyncTasks on the default serial executor.
        new ChapterLoadTask(file, sectionResult, startTime).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file.encryptedBody);
    }

    /**
     * A non-empty array clears any old section views and starts the staged build at index 0; a
     * null or empty array builds nothing but still reports the holder as loaded.
     */
    public void initSections(Chapter file, Section[] sections) {
        if(sections != null && sections.length > 0) {
            sectionContainerLayout.removeAllViews();
            createSection(file, sections, 0);
        }else if(mContentLoadedListener != null) {
            mContentLoadedListener.onContentLoaded(POCViewHolder.this);
        }
    }

    /**
     * Builds sections from index from to the end in one synchronous loop without waiting for any
     * WebView, so none of its HTML blocks get a load listener; if from is already past the end,
     * nothing happens.
     */
    public void createRestSection(Chapter file, Section[] sections, int from) {
        if(from < sections.length) {
            AppLogger.debugTagged(getClass().getSimpleName(), "Creating Rest Section for index :" + from + " length:" + sections.length);
            for(int i = from; i < sections.length; i++) {
                final Section section = sections[i];
                final LinearLayout sectionRoot = (LinearLayout) LayoutInflater.from(getContext())
                        .inflate(R.layout.layout_poc_collapsable_section, sectionContainerLayout, false);

                final LinearLayout outerContentContainer = (LinearLayout) sectionRoot.findViewById(R.id.collapse_section_content_outer_container);

                final LinearLayout titleContainer = sectionRoot.findViewById(R.id.collapse_section_title_container);
                final RoundsTextView titleTextView = sectionRoot.findViewById(R.id.collapse_section_title);
                // Collapsible sections start collapsed and show their title; non-collapsible ones
                // hide the title row and keep the content container's layout visibility.
                if(section.isCollapsible()) {
                    sectionRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final View arrow = sectionRoot.findViewById(R.id.collapse_section_arrow);
                            // The toggle direction comes from the current visibility: GONE means
                            // this tap expands, anything else collapses.
                            final boolean expand = outerContentContainer.getVisibility() == View.GONE;

                            titleContainer.setSelected(expand);
                            final int updateDuration;
                            if (expand) {
                                outerContentContainer.setVisibility(View.VISIBLE);
                                updateDuration = ViewAnimations.expand(outerContentContainer, null);
                                // The arrow rotation reuses the content animation time capped at
                                // 500 ms; for example, an expand that takes 800 ms rotates the
                                // arrow in 500 ms, while a 300 ms expand rotates in 300 ms.
                                ViewAnimations.rotate(arrow, 90, updateDuration <= 500 ? updateDuration : 500);
                            } else {
                                // When collapsing, the container is set to GONE only when the
                                // animation ends, so the shrinking stays visible and the next tap
                                // sees GONE and expands.
                                updateDuration = ViewAnimations.collapse(outerContentContainer, new ViewAnimations.SimpleAnimationListener() {
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        outerContentContainer.setVisibility(View.GONE);
                                    }
                                });
                                ViewAnimations.rotate(arrow, 0, updateDuration <= 500 ? updateDuration : 500);
                                titleContainer.setSelected(false);
                            }
                        }
                    });

                    outerContentContainer.setVisibility(View.GONE);
                    titleTextView.setText(section.title);
                }else {
                    titleContainer.setVisibility(View.GONE);
                }

                // Blocks that are neither HTML nor image are skipped without a view.
                if(section.blocks != null) {
                    for(ContentBlock block: section.blocks) {
                        if(block.isHtml()) {
                            createHtmlBody(file, outerContentContainer, block);
                        }else if(block.isImage()) {
                            createImageSlider(outerContentContainer, block);
                        }
                    }
                }
                // Sections are appended in array order after the first section that createSection
                // added.
                sectionContainerLayout.addView(sectionRoot);
            }
        }
    }

    /**
     * Builds only the section at index from and uses its last HTML block as the signal that the
     * rest can be built. For example, blocks [html, image, html] give htmlCount 2: the first HTML
     * block gets a plain WebView and the second one carries the listener. An index past the end
     * only reports the holder as loaded.
     */
    public void createSection(final Chapter file, final Section[] sections, final int from) {
        if(from < sections.length) {
            final Section section = sections[from];
            final LinearLayout sectionRoot = (LinearLayout) LayoutInflater.from(getContext())
                    .inflate(R.layout.layout_poc_collapsable_section, sectionContainerLayout, false);

            final LinearLayout outerContentContainer = (LinearLayout) sectionRoot.findViewById(R.id.collapse_section_content_outer_container);

            final LinearLayout titleContainer = sectionRoot.findViewById(R.id.collapse_section_title_container);
            final RoundsTextView titleTextView = sectionRoot.findViewById(R.id.collapse_section_title);
            if(section.isCollapsible()) {
                sectionRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final View arrow = sectionRoot.findViewById(R.id.collapse_section_arrow);
                        final boolean expand = outerContentContainer.getVisibility() == View.GONE;

                        titleContainer.setSelected(expand);
                        final int updateDuration;
                        if (expand) {
                            outerContentContainer.setVisibility(View.VISIBLE);
                            updateDuration = ViewAnimations.expand(outerContentContainer, null);
                            ViewAnimations.rotate(arrow, 90, updateDuration <= 500 ? updateDuration : 500);
                        } else {
                            updateDuration = ViewAnimations.collapse(outerContentContainer, new ViewAnimations.SimpleAnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    outerContentContainer.setVisibility(View.GONE);
                                }
                            });
                            ViewAnimations.rotate(arrow, 0, updateDuration <= 500 ? updateDuration : 500);
                            titleContainer.setSelected(false);
                        }
                    }
                });

                outerContentContainer.setVisibility(View.GONE);
                titleTextView.setText(section.title);
            }else {
                titleContainer.setVisibility(View.GONE);
            }

            // currentCount reaches htmlCount at the last HTML block, which is the only one given a
            // listener.
            int htmlCount = section.countHtmlBlocks();
            int currentCount = 0;
            if(section.blocks != null) {
                for (final ContentBlock block : section.blocks) {
                    if (block.isHtml()) {
                        currentCount++;
                        if(htmlCount == currentCount) {
                            createHtmlBody(file, outerContentContainer, block, new HtmlContentListener() {
                                @Override
                                public void onHtmlContentLoaded(String html) {
                                    // onPageFinished can fire more than once for the same WebView;
                                    // comparing the hash of the HTML makes the rest build and the
                                    // loaded callback run once for that content.
                                    final int hash = html.hashCode();
                                    if(mCreationId != hash) {
                                        mCreationId = hash;
                                        createRestSection(file, sections, from + 1);
                                        callbackLoadedListener();
                                    }
                                }
                            });
                        }else {
                            createHtmlBody(file, outerContentContainer, block);
                        }
                    } else if (block.isImage()) {
                        createImageSlider(outerContentContainer, block);
                    }
                }
            }
            sectionContainerLayout.addView(sectionRoot);
            // No html block to wait for, so build the rest and report as loaded right away
            if(htmlCount == 0) {
                createRestSection(file, sections, from + 1);
                callbackLoadedListener();
            }
        }else {
            if(mContentLoadedListener != null) {
                mContentLoadedListener.onContentLoaded(POCViewHolder.this);
            }
        }
    }

    /**
     * Shared by both completion paths of createSection; a null listener turns this into a no-op.
     */
    private void callbackLoadedListener() {
        if(mContentLoadedListener != null) {
            mContentLoadedListener.onContentLoaded(POCViewHolder.this);
        }
    }

    /**
     * Plain WebView for HTML blocks whose load no one waits for.
     */
    public void createHtmlBody(Chapter file, LinearLayout rootLayout, ContentBlock block) {
        createHtmlBody(file, rootLayout, block, null);
    }

    /**
     * Returns silently on a null chapter or block. Otherwise it inflates a WebView into the
     * section's inner content container, sets up scripting and the client, loads the wrapped HTML,
     * and appends the view last, so blocks appear in call order.
     */
    public void createHtmlBody(final Chapter file, LinearLayout rootLayout, ContentBlock block, final HtmlContentListener listener) {
        if(file == null || block == null) {
            return;
        }
        final LinearLayout contentLayout = rootLayout.findViewById(R.id.collapse_section_content_inner_container);
        final WebView webView = (WebView) LayoutInflater.from(getContext())
                .inflate(R.layout.layout_poc_webview, contentLayout, false);
        // A block id of -1 leaves the inflated WebView's own id in place; any other number becomes
        // the view id.
        final int blockIndex = block.getBlockIdNumber();
        if(blockIndex != -1) {
            webView.setId(blockIndex);
        }

        final WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the injected onclick handlers and the two interfaces below to
        // run.
        webSettings.setJavaScriptEnabled(true);
        // Exposed to page scripts as img.performClick, which the rewritten img tags call with
        // their src to open the image full screen.
        webView.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void performClick(String url) {
                onImageTap(url);
            }

        }, "img");

        // Exposed to page scripts as a.hyperlink; it returns true when handleHyperlinks did not
        // handle the link, which the page script can use to let the default link action go ahead.
        webView.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public boolean hyperlink(String href, String text) {
                return !handleHyperlinks(file, webView, href, text);
            }

        }, "a");

        // Only tags spelled exactly "<img " with a space are rewritten; for example, "<IMG
        // src=..." or "<img" followed by a newline gets no tap handler.
        String preProcessHtml = block.bodyHtml;
        if(preProcessHtml != null) {
            //Route image taps to the "img" javascript interface
            preProcessHtml = preProcessHtml.replace("<img ", "<img onclick=\"img.performClick(this.src);\" ");
        }

        // The relative stylesheet path css/fc.css resolves against the asset base URL used below,
        // so it is read from the app's assets; a null body gives an empty body element.
        final String html = "<HTML>" +
                "<HEAD>" +
                "<LINK href=\"css/fc.css\" " +
                "fragment=\"text/css\" " +
                "rel=\"stylesheet\"/>" +
                "</HEAD>" +
                "<body>" +
                ((preProcessHtml == null) ? "" : preProcessHtml) +
                "</body>" +
                "</HTML>";
        // An asset base URL lets the page's relative links and resources resolve under the app's
        // assets folder; the null history URL leaves no back entry.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A URL of the asset base followed by "#" is an in-page anchor jump, so only the
                // real document load notifies, and it does so 500 ms later with the full wrapped
                // HTML.
                if(!url.startsWith("file:///android_asset/#")) {
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null) {
                                listener.onHtmlContentLoaded(html);
                            }
                        }
                    }, 500);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleHyperlinks(file, view, url, null);
            }

        });
        contentLayout.addView(webView);
    }

    /**
     * Sends a local "scroll_to" broadcast carrying the anchor name as an extra of the same key;
     * only receivers registered with LocalBroadcastManager in this process get it.
     */
    @JavascriptInterface
    private void move(String section){
        final Intent intent = new Intent("scroll_to");
        intent.putExtra("scroll_to", section);
        LocalBroadcastManager.getInstance(this.itemView.getContext()).sendBroadcast(intent);
    }

    //Scrolls to anchors inside this chapter, other links are passed to AppUtils
    public boolean handleHyperlinks(Chapter file, WebView view, String url, String titleRef){
        // When the caller passes the link text, that text rather than the URL is what gets matched
        // and opened.
        String refHref = url;
        if (titleRef != null) {
            refHref = titleRef;
        }
        boolean isDeeplink = AppUtils.getInstance().matchesDeeplinkPrefix(refHref);
        // For example, with chapterId 42 and refHref "pedrounds://lib_file/42#dosing", res is "#dosing" and
        // the anchor is "dosing".
        String id = "lib_file/" + file.chapterId;
        // A deeplink that names this chapter with nothing after the id, so res is empty, is not a
        // scroll and falls through to openUrl.
        if (isDeeplink && refHref.contains(id)) {
            String res = refHref.substring(refHref.indexOf(id) + id.length());
            if (!TextUtils.isEmpty(res)) {
                // substring(1) drops the first character after the chapter id, the "#" in the
                // example above.
                String anchorLink = res.substring(1);
                move(anchorLink);
                return true;
            }
        }
        // The boolean from openUrl is passed straight back, so it also decides whether the WebView
        // loads the URL itself.
        return AppUtils.getInstance().openUrl(refHref);
    }

    //Open image on full screen
    @JavascriptInterface
    private void onImageTap(String url) {
        // Starts the full-screen viewer for the tapped image's src through this row's context.
        Intent singleImageIntent = FullScreenImageActivity.createSingleImageIntent(getContext(), url);
        getContext().startActivity(singleImageIntent);
    }

    /**
     * Only the first thumbnail of an image block is shown; a null or empty thumbnail array adds
     * nothing.
     */
    public void createImageSlider(LinearLayout rootLayout, ContentBlock block) {
        final Image[] images = block.thumbnails;
        final LinearLayout contentLayout = rootLayout.findViewById(R.id.collapse_section_content_inner_container);
        if(images != null && images.length > 0) {
            final Image image = images[0];
            createImageHolder(contentLayout, image);
        }
    }

    /**
     * Inflates one image row into parent, sizes it to the thumbnail dimensions and defers loading
     * the picture.
     */
    public void createImageHolder(ViewGroup parent, final Image image) {
        final ViewGroup imageHolder = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.layout_poc_img_slider, parent, false);
        final PocImageViewHolder holder = new PocImageViewHolder(imageHolder);
        // A null or empty image title hides the subtitle instead of showing an empty line.
        if(TextUtils.isEmpty(image.title)) {
            holder.subtitle.setVisibility(View.GONE);
        }else {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(image.title);
        }

        final int thumbnailHeight = image.thumbnailHeight;
        final int thumbnailWidth = image.thumbnailWidth;

        // Minimum sizes from the thumbnail keep space reserved before the picture arrives, so
        // later sections do not jump when it loads.
        holder.image.setMinimumHeight(thumbnailHeight);
        holder.image.setMinimumWidth(thumbnailWidth);

        // Posted so binding runs after this method returns and the holder has been added to
        // parent.
        holder.image.post(new Runnable() {
            @Override
            public void run() {
                holder.bind(new String[] {
                        image.url
                }, image);
            }
        });

        parent.addView(imageHolder);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    /**
     * Must be set before the content finishes loading; notifications sent while it is null are
     * dropped, not replayed.
     */
    public void setContentLoadedListener(IContentLoadedListener listener) {
        this.mContentLoadedListener = listener;
    }

    /**
     * Called once the first section's last HTML block has loaded and the rest are built, or right
     * away when there is nothing to wait for.
     */
    public interface IContentLoadedListener {
        void onContentLoaded(POCViewHolder holder);
    }

}
