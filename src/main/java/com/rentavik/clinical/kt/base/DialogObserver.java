/*
 * Turns each NotificationDialog pushed through LiveData into a MaterialDialog shown over the
 * owning NavigableActivity. The title, message and cancellable flag come from the notification,
 * and the buttons use the app's OK and Cancel strings. Only the positive button gets a listener,
 * and that listener hands the notification's route to the activity's navigate method.
 */
package com.rentavik.clinical.kt.base;

import android.content.Context;

import androidx.lifecycle.Observer;

import com.rentavik.clinical.kt.ui.NotificationDialog;
import com.rentavik.clinical.ui.customviews.Dismissible;
import com.rentavik.clinical.ui.customviews.MaterialDialog;
import com.rentavik.pedrounds.R;

import kotlin.jvm.internal.Intrinsics;

final class DialogObserver<T> implements Observer {
    final NavigableActivity activity;

    @Override
    public final void onChanged(Object value) {
        // The raw Observer receives an Object, so the value is cast here; a value of any other
        // type throws ClassCastException.
        final NotificationDialog dialog = (NotificationDialog) value;
        new MaterialDialog((Context) activity)
                .setTitle((CharSequence) dialog.title)
                .setMessage((CharSequence) dialog.message)
                .setCancelable(dialog.cancellable)
                .setPositiveButton(activity.getString(R.string.sfc_ok))
                .setNegativeButton(activity.getString(R.string.sfc_cancel))
                .setPositiveButtonListener(new MaterialDialog.OnButtonClickListener() {
                    @Override
                    public final void onClick(Dismissible dismissible, MaterialDialog.ButtonType buttonType) {
                        Intrinsics.checkParameterIsNotNull(dismissible, "<anonymous parameter 0>");
                        Intrinsics.checkParameterIsNotNull(buttonType, "<anonymous parameter 1>");
                        DialogObserver.this.activity.navigate(dialog.route);
                    }
                }).show();
    }

    DialogObserver(NavigableActivity activity) {
        this.activity = activity;
    }
}
