/*
 * Shows each NotificationSnack pushed through LiveData as a long snackbar on the owning
 * NavigableActivity, one second after it arrives. The snackbar's View action navigates to the
 * notification's route, and its action text uses the app's primary color. A viewed event for the
 * toast screen goes to analytics each time the snackbar appears.
 */
package com.rentavik.clinical.kt.base;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.google.android.material.snackbar.Snackbar;
import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.analytics.ScreenName;
import com.rentavik.clinical.kt.ui.NotificationSnack;
import com.rentavik.pedrounds.R;

final class SnackbarObserver<T> implements Observer {
    final NavigableActivity activity;

    @Override
    public final void onChanged(Object value) {
        final NotificationSnack it = (NotificationSnack) value;

        // A Handler built with no arguments posts to the calling thread's looper, which for a
        // LiveData observer is the main thread. The anchor is looked up when the delay ends, not
        // when the value arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                View snackbarAnchor = SnackbarObserver.this.activity.getSnackbarAnchor();
                // With no anchor, no snackbar is shown and no analytics event is logged, so the
                // notification is dropped.
                if (snackbarAnchor != null) {
                    Snackbar.make(snackbarAnchor, (CharSequence) it.message, Snackbar.LENGTH_LONG)
                            .setAction("View", (View.OnClickListener) (new View.OnClickListener() {
                                @Override
                                public final void onClick(View view) {
                                    activity.navigate(it.route);
                                }
                            }))
                            .setActionTextColor(ContextCompat.getColor((Context) SnackbarObserver.this.activity, R.color.primary_color))
                            .addCallback((Snackbar.Callback) (new Snackbar.Callback() {
                                @Override
                                public void onDismissed(Snackbar transientBottomBar, int event) {
                                    // Only onShown logs the analytics event.
                                    super.onDismissed(transientBottomBar, event);
                                }

                                @Override
                                public void onShown(Snackbar transientBottomBar) {
                                    // Chains action, screen and event onto the instance returned
                                    // by Analytics.getInstance().
                                    Analytics.getInstance().setAction(ActionName.toast)
                                            .setScreen(ScreenName.toastText)
                                            .setEvent(EventName.viewed);
                                }
                            }))
                            .show();
                }
            }
        }, 1000L);
    }

    SnackbarObserver(NavigableActivity activity) {
        this.activity = activity;
    }
}
