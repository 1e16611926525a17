/*
 * Runnable posted after a retry that starts a refresh of the rounds fragment which showed the
 * dialog.
 */
package com.rentavik.clinical.ui.activities.home.share;

final class RoundsRefreshRetryTask implements Runnable {

    final RoundsRefreshDismissListener listener;

    RoundsRefreshRetryTask(RoundsRefreshDismissListener roundsRefreshDismissListener) {
        this.listener = roundsRefreshDismissListener;
    }

    @Override
    public final void run() {
        // false makes refreshData turn the spinner on itself, since no swipe gesture started it.
        this.listener.callback.fragment.refreshData(false);
    }
}
