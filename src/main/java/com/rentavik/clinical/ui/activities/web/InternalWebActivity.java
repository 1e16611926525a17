/*
 * Shows web content in a WebView. Content type 0 loads a URL directly, while types 1 and 2 render
 * HTML text against the app's asset folder. For HTML, loadHtmlContent enables JavaScript,
 * registers two bridge objects named "img" and "a", and makes every "<img " tag open the
 * full-screen image screen when tapped. It wraps fragments in a skeleton document and installs a
 * client that handles navigation and reports when loading ends. The volatile localPageShown flag
 * is set by loadHtmlContent and onPageStarted and read by the bridge methods, so the bridges act
 * only while an asset-based page is showing.
 */
package com.rentavik.clinical.ui.activities.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.activity.FullScreenImageActivity;
import com.rentavik.clinical.ui.helper.CachingWebViewClient;
import com.rentavik.clinical.ui.helper.HtmlContentListener;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.pedrounds.R;

public class InternalWebActivity extends BaseActivity {

    protected ProgressBar progressBar;
    private WebView webView;
    private volatile boolean localPageShown;

    /**
     * Type 0 means the content extra is a URL that onCreate passes straight to loadUrl.
     */
    public static Intent createIntent(Context context, String url, String title)
    {
        Intent intent = new Intent(context, InternalWebActivity.class);
        intent.putExtra("extra_web_type", 0);
        intent.putExtra("extra_web_content", url);

        return withAppTitle(intent, title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        webView = findViewById(R.id.internal_act_web_view);
        progressBar = findViewById(R.id.internal_web_loading_bar);
        int num = getIntent().getIntExtra("extra_web_type", 0);
        String title = getIntent().getStringExtra("app_title");
        String content = getIntent().getStringExtra("extra_web_content");
        initToolbar(title);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Type 3 is the only type allowed to have null or empty content. Any other type without
        // content shows a toast and closes. Type 3 and unknown types then reach the default branch
        // and load nothing.
        if (num != 3 && TextUtils.isEmpty(content)) {
            showShortToast(getString(R.string.unknown_url));
            finish();
            return;
        }
        switch (num) {
            case 0:
                webView.loadUrl(content);
                return;
            case 1:
            case 2:
                showProgress();
                // Cache mode 2 is WebSettings.LOAD_NO_CACHE. Type 1 passes fullDocument true and
                // type 2 passes false, so only type 2 gets the wrapper document.
                webView.getSettings().setCacheMode(2);
                webView.getSettings().setAppCacheEnabled(false);
                loadHtmlContent(content, num == 1, new HtmlContentListener() {
                    @Override
                    public final void onHtmlContentLoaded(String content) {
                        hideProgress2();
                    }
                });
                return;
            default:
                return;
        }
    }

    protected final void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public final void hideProgress2() {
        progressBar.setVisibility(View.GONE);
    }

    public final void loadHtmlContent(final String html, boolean fullDocument, final HtmlContentListener listener) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public final void performClick(String str) {
                // Clicks are ignored once the WebView has moved to a page outside the asset base,
                // so only the locally rendered page can start the image screen.
                if (!localPageShown) {
                    return;
                }
                startActivity(FullScreenImageActivity.createSingleImageIntent(InternalWebActivity.this, str));
            }
        }, "img");
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public final boolean hyperlink(String url, String preferredUrl) {
                // Returns true while no local page is showing. Otherwise it returns false only
                // when shouldOpenExternally reports that the app opened the link itself.
                if (!localPageShown) {
                    return true;
                }
                return !InternalWebActivity.shouldOpenExternally(url, preferredUrl);
            }
        }, "a");
        // The match is literal and case-sensitive, so a tag written "<IMG " or "<img" followed by
        // a newline is left unchanged.
        String page = html.replace("<img ", "<img onclick=\"img.performClick(this.src);\" ");
        if (!fullDocument) {
            page = String.format("<HTML><HEAD>%s</HEAD><BODY>%s</BODY></HTML>", "<LINK href=\"css/fc.css\" fragment=\"text/css\" rel=\"stylesheet\"/>", page);
        }
        final String loadedPage = page;
        // The flag is set before loading so bridge calls made during the first render are not
        // dropped. onPageStarted then recomputes it on every later navigation.
        localPageShown = true;
        webView.loadDataWithBaseURL("file:///android_asset/", page, "text/html", "utf-8", null);
        webView.setWebViewClient(new CachingWebViewClient() {
            @Override
            public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
                localPageShown = str != null && str.startsWith("file:///android_asset/");
                super.onPageStarted(webView, str, bitmap);
            }
            @Override
            public final void onPageFinished(final WebView webView, String str) {
                super.onPageFinished(webView, str);
                // In-page anchors under the asset base do not notify. Every other finished page
                // schedules the listener 500 ms later with the original HTML, so it can fire more
                // than once.
                if (!str.startsWith("file:///android_asset/#")) {
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onHtmlContentLoaded(loadedPage);
                            }
                        }
                    }, 500);
                }
            }

            @Override
            public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
                // Always returns true so the WebView never navigates on its own. Deeplinks go to
                // AppUtils, and any other URL is loaded here explicitly.
                if (!InternalWebActivity.shouldOpenExternally(str, null)) {
                    webView.loadUrl(str);
                }
                return true;
            }
        });
    }

    public static boolean shouldOpenExternally(String url, String preferredUrl) {
        // the second link, when given, takes precedence
        if (preferredUrl != null) {
            // For example, url "x" with preferredUrl "y" checks and opens "y".
            url = preferredUrl;
        }
        // Only URLs matching the deeplink prefix can return true, with openUrl's result.
        // Everything else returns false so the caller keeps it in the WebView.
        if (AppUtils.getInstance().matchesDeeplinkPrefix(url)) {
            return AppUtils.getInstance().openUrl(url);
        }
        return false;
    }


    /**
     * Subclasses may supply another layout, which must still contain internal_act_web_view and
     * internal_web_loading_bar.
     */
    protected int getLayoutResource() {
        return R.layout.activity_internal_web_view;
    }
}
