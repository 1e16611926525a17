/*
 * Shows a URL in a WebFragment under a toolbar titled from an extra. createIntent builds the
 * launching intent, and buildRoute packs the same two keys into a NotificationRoute named
 * "WebViewAct". onCreate reads both extras and adds the fragment only on first creation.
 */
package com.rentavik.clinical.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.kt.ui.NotificationRoute;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.activities.web.WebFragment;
import com.rentavik.pedrounds.R;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity {

    /**
     * The URL is always put in the intent, but the title only when non-empty, so a null or ""
     * title leaves the extra absent.
     */
    public static Intent createIntent(Context context, String url, String title){
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("web_view_url", url);
        if(!TextUtils.isEmpty(title)){
            intent.putExtra("web_view_title", title);
        }
        return intent;
    }

    /**
     * Unlike createIntent, the title is always put in the map, even when null or empty.
     */
    public static NotificationRoute buildRoute(String url, String title){
        Map<String, String> params = new HashMap<>();
        params.put("web_view_url", url);
        params.put("web_view_title", title);

        NotificationRoute route = new NotificationRoute("WebViewAct", params);
        return route;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreenView(this, "Web view");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // All setup, including the toolbar, runs only when an intent is present.
        if(getIntent() != null){
            String url = getIntent().getStringExtra("web_view_url");
            String title = getIntent().getStringExtra("web_view_title");

            // A missing title extra reaches initToolbar as null.
            initToolbar(title);
            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // On recreation the fragment manager restores the existing WebFragment, so one is
            // added only when there is no saved state; adding it every time would stack a second
            // copy.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.webViewHome, WebFragment.newInstance(url))
                        .commit();
            }
        }
    }
}
