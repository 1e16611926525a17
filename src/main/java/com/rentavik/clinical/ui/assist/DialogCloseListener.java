/*
 * Click listener that dismisses the dialog it holds, so any view can serve as that dialog's close
 * button.
 */
package com.rentavik.clinical.ui.assist;

import android.app.Dialog;
import android.view.View;

/**
 * Listener for closing given dialog
 */
public final class DialogCloseListener implements View.OnClickListener {

    /**
     * Dialog to close
     */
    final Dialog dialog;

    public DialogCloseListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
