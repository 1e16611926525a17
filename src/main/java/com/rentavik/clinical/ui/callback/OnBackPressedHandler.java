/*
 * Declares a single callback, handleBackPressed, that answers a back press with a boolean result.
 */
package com.rentavik.clinical.ui.callback;

public interface OnBackPressedHandler {
    boolean handleBackPressed();
}
