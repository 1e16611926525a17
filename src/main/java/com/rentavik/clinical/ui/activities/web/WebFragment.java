/*
 * Shows a single URL in a WebView with JavaScript enabled. newInstance stores the URL in the
 * fragment arguments and onCreate reads it back. onViewCreated wires a progress client and a
 * navigation client and then loads the page. The progress bar tracks loading and is hidden once it
 * reaches 100.
 */
package com.rentavik.clinical.ui.activities.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.rentavik.clinical.ui.activities.base.BaseFragment;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.pedrounds.R;

public final class WebFragment extends BaseFragment {
    private ProgressBar progressBar;
    private String url;
    private WebView webView;

    public static WebFragment newInstance(String str) {
        WebFragment webViewFragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("web_view_url", str);
        // the url travels in the fragment's arguments
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without arguments, url stays null and is still passed to loadUrl in onViewCreated.
        if (getArguments() != null) {
            this.url = getArguments().getString("web_view_url");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_web_view, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.webView = (WebView) view.findViewById(R.id.free_web_view);
        this.progressBar = view.findViewById(R.id.progressBar);
        this.webView.setWebChromeClient(new ProgressChromeClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        // WebChromeClient reports progress from 0 to 100, so a maximum of 100 maps it directly.
        this.progressBar.setMax(100);
        this.progressBar.setProgress(0);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
                // When openUrl returns false for a deeplink, the WebView handles the URL itself.
                // Any other URL is loaded in this view and consumed.
                if (AppUtils.getInstance().matchesDeeplinkPrefix(str)) {
                    return AppUtils.getInstance().openUrl(str);
                }
                webView.loadUrl(str);
                return true;
            }
        });
        this.webView.loadUrl(this.url);
    }

    final class ProgressChromeClient extends WebChromeClient {
        private ProgressChromeClient() {
        }

        @Override
        public final void onProgressChanged(WebView webView, int i) {
            WebFragment.this.progressBar.setProgress(i);
            // Nothing in this class makes the bar visible again, so later navigations show no
            // progress.
            if (i >= 100) {
                WebFragment.this.progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(webView, i);
        }
    }
}
