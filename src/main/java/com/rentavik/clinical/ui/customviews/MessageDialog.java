package com.rentavik.clinical.ui.customviews;

import android.app.Activity;

/**
 * One-button dialog that shows a message to the user. It is a MaterialDialog with only the
 * message and the default "OK" button, which closes it; a touch outside closes it too.
 */
public final class MessageDialog {

    private final Activity activity;
    private final String message;

    public MessageDialog(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    /**
     * Nothing is shown once the activity is finishing, since its window is going away.
     */
    public final void show() {
        if (activity.isFinishing()) {
            return;
        }
        new MaterialDialog(activity)
                .setMessage(message)
                .setCancelable(true)
                .show();
    }
}
