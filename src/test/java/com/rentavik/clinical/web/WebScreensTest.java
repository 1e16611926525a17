package com.rentavik.clinical.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.rentavik.clinical.AppTestSupport;
import com.rentavik.clinical.ui.activities.web.InternalWebActivity;
import com.rentavik.clinical.ui.activity.WebViewActivity;
import com.rentavik.clinical.ui.helper.CachingWebViewClient;
import com.rentavik.pedrounds.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The in-app web screens show the app's own pages, a URL or HTML; cached assets are served. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aboutPageOpensInTheWebScreen() throws Exception {
        String url = AppTestSupport.app().getString(R.string.about_us_url);
        AppCompatActivity screen = Robolectric.buildActivity(WebViewActivity.class, WebViewActivity.createIntent(
                AppTestSupport.app(), url, AppTestSupport.app().getString(R.string.about_us_action_bar_text))).setup().get();
        assertEquals("About us", screen.getSupportActionBar().getTitle().toString());
        WebView web = screen.findViewById(R.id.free_web_view);
        assertEquals("file:///android_asset/about_us.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The page it names is one of the app's assets.
        assertTrue(AppTestSupport.app().getAssets().open("about_us.html").read() > 0);
    }

    @Test
    public void internalScreenShowsUrlOrHtmlAndRefusesNone() {
        Intent url = InternalWebActivity.createIntent(AppTestSupport.app(), "file:///android_asset/terms.html", "Terms");
        InternalWebActivity screen = Robolectric.buildActivity(InternalWebActivity.class, url).setup().get();
        assertEquals("Terms", screen.getSupportActionBar().getTitle().toString());
        assertEquals("file:///android_asset/terms.html", shadowOf((WebView) screen.findViewById(R.id.internal_act_web_view)).getLastLoadedUrl());

        Intent html = new Intent(AppTestSupport.app(), InternalWebActivity.class)
                .putExtra("extra_web_type", 2).putExtra("extra_web_content", "<p>Dose</p><img src=\"a.png\">");
        screen = Robolectric.buildActivity(InternalWebActivity.class, html).setup().get();
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) screen.findViewById(R.id.internal_act_web_view)).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data, page.data.startsWith("<HTML><HEAD><LINK href=\"css/fc.css\""));
        assertTrue(page.data, page.data.contains("<img onclick=\"img.performClick(this.src);\" src=\"a.png\">"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.internal_web_loading_bar).getVisibility());

        Intent none = new Intent(AppTestSupport.app(), InternalWebActivity.class).putExtra("extra_web_type", 0);
        screen = Robolectric.buildActivity(InternalWebActivity.class, none).setup().get();
        assertEquals("Unknown link", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cachingClientServesCachedAssetsOnly() throws Exception {
        String saved = CachingWebViewClient.cacheDirectory;
        assertTrue(saved, saved.startsWith(AppTestSupport.app().getCacheDir().getPath()));
        CachingWebViewClient.cacheDirectory = folder.getRoot().getPath() + "/";
        try {
            File css = new File(folder.newFolder("css"), "fc.css");
            Files.write(css.toPath(), "p{color:red}".getBytes(StandardCharsets.UTF_8));
            WebView web = new WebView(AppTestSupport.app());
            CachingWebViewClient client = new CachingWebViewClient();
            String base = CachingWebViewClient.cdnBaseUrls[0];

            WebResourceResponse served = client.shouldInterceptRequest(web, base + "css/fc.css");
            assertEquals("text/css", served.getMimeType());
            assertEquals("p{color:red}", new String(served.getData().readAllBytes(), StandardCharsets.UTF_8));
            // Pages and assets of other hosts go to the network as usual.
            assertNull(client.shouldInterceptRequest(web, base + "page.html"));
            assertNull(client.shouldInterceptRequest(web, "http://127.0.0.1:1/css/fc.css"));
        } finally {
            CachingWebViewClient.cacheDirectory = saved;
        }
    }
}
