/*
 * Handles the no-network dialog's buttons by switching on the clicked view's id. One button opens
 * Wi-Fi settings and another opens mobile network settings. A third closes the dialog and calls
 * the RetryListener. Clicks from any other view are ignored.
 */
package com.rentavik.clinical.ui.assist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.rentavik.pedrounds.R;

/**
 * Handle clicks on no-network dialog
 */

public final class NoNetworkClickListener implements View.OnClickListener {

    final Dialog dialog;
    final DialogHelper.RetryListener retryListener;

    public NoNetworkClickListener(Dialog dialog, DialogHelper.RetryListener retryListener) {
        this.dialog = dialog;
        this.retryListener = retryListener;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.dialog_no_network_wifi_button:

                Context context = v.getContext();
                Intent wifiSetting = new Intent(Settings.ACTION_WIFI_SETTINGS);
                context.startActivity(wifiSetting);
                break;
            case R.id.dialog_no_network_action_button:

                // Acts only while the dialog is showing, so a second tap after dismissal does not
                // retry again.
                if (dialog.isShowing()) {
                    // Clearing the dismiss listener first means that whatever listener the dialog
                    // had, such as a RetryListener, gets no onDismiss call on this path; only
                    // onRetry runs.
                    dialog.setOnDismissListener(null);
                    dialog.dismiss();

                    if (retryListener != null) {
                        retryListener.onRetry();
                    }
                }
                break;

            case R.id.dialog_no_network_mobile_network_button:

                // API 16 and above use the public network-operator settings action; older versions
                // start the phone app's network settings activity by explicit class name.
                if (Build.VERSION.SDK_INT > 15) {
                    Intent intent = new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
                    v.getContext().startActivity(intent);
                }
                else {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName("com.android.phone", "com.android.phone.NetworkSetting");
                    v.getContext().startActivity(intent);
                }
                break;

            default:
                // do nothing
        }
    }
}
