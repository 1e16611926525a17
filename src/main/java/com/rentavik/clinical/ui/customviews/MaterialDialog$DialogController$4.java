package com.rentavik.clinical.ui.customviews;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * On any focus change, gained or lost, forces the window's soft input mode and toggles the
 * keyboard through the input method service.
 */
public final class MaterialDialog$DialogController$4 implements android.view.View.OnFocusChangeListener {
    final MaterialDialog.DialogController dialogController;

    public MaterialDialog$DialogController$4(MaterialDialog.DialogController dialogController2) {
        this.dialogController = dialogController2;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        System.out.println("-->" + String.valueOf(z));
        this.dialogController.window.setSoftInputMode(5);
        ((InputMethodManager) this.dialogController.owner.context.getSystemService("input_method")).toggleSoftInput(2, 1);
    }
}
