/*
 * Starts a plain-text share from a dialog button after recording an analytics event. A non-null
 * view tag selects the app-specific variant, which changes the share text and event name. That
 * variant also restricts the intent to one package when that package is installed. A progress
 * dialog is shown while the share activity is started at once, and both the progress dialog and
 * the owning dialog are dismissed 2000 ms later.
 */
package com.rentavik.clinical.ui.assist;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.pedrounds.R;

/**
 * Handles share dialog button clicks
 */

public final class ShareClickListener implements View.OnClickListener {

    /**
     * Dialog initiating share
     */
    final Dialog dialog;

    public ShareClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {

        // Only whether a tag is present matters; the tag's value is never read.
        boolean appShare = view.getTag() != null;

        Analytics analytics = Analytics.instance;
        // The action is assigned on the shared Analytics instance before the screen and event
        // names are set on it.
        analytics.action = ActionName.appShare;
        analytics.setScreenName("popup").setEventName(appShare ? "WhatsAppShare" : "NormalShare");

        Context context = view.getContext();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        int resource = appShare ? R.string.share_text_from_share_screen_whatsapp : R.string.share_text_from_share_screen;
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(resource));
        shareIntent.setType("text/plain");


        if(appShare) {
            try
            {
                // If the package is not installed, NameNotFoundException leaves the intent without
                // a target package, so any app handling plain-text ACTION_SEND can receive it.
                ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.whatsapp", 0 );
                if(info != null) {
                    shareIntent.setPackage("com.whatsapp");
                }
            }
            catch( PackageManager.NameNotFoundException e )
            {
                // no whatsapp installed
            }
        }

        final ProgressDialog progressDialog = new ProgressDialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Initializing");
        progressDialog.show();
        DailyRoundApplication app = (DailyRoundApplication) context.getApplicationContext();
        // Posted to the application's main handler, so the dismissal runs on the UI thread 2000 ms
        // after this click handler returns.
        app.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    progressDialog.dismiss();
                    dialog.dismiss();
                }
                catch (Exception e) {
                    // failures while dismissing are ignored
                }
            }
        }, 2000);

        // With no activity able to handle ACTION_SEND text, startActivity throws
        // ActivityNotFoundException.
        context.startActivity(shareIntent);
    }
}
