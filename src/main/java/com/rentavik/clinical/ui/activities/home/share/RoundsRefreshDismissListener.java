/*
 * Handles the no-network dialog shown after a failed refresh. Retry schedules
 * RoundsRefreshRetryTask 500 ms later on the current thread's Handler, but only while the activity
 * is not finishing and the fragment is still added; dismissing the dialog finishes the host
 * activity.
 */
package com.rentavik.clinical.ui.activities.home.share;

import android.content.DialogInterface;
import android.os.Handler;

import com.rentavik.clinical.ui.assist.DialogHelper;

final class RoundsRefreshDismissListener implements DialogHelper.RetryListener {

    final RoundsRefreshCallback callback;

    RoundsRefreshDismissListener(RoundsRefreshCallback roundsRefreshCallback) {
        this.callback = roundsRefreshCallback;
    }

    @Override
    public final void onRetry() {
        if (!callback.fragment.getActivity().isFinishing() && callback.fragment.isAdded()) {
            new Handler().postDelayed(new RoundsRefreshRetryTask(this), 500);
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        callback.fragment.getActivity().finish();
    }
}
