/*
 * Contract for closing a dialog; passed to MaterialDialog button listeners.
 */
package com.rentavik.clinical.ui.customviews;

public interface Dismissible {
    void dismiss();
}
