/*
 * Declares refreshSession, which BaseFragment implements by hiding the keyboard.
 */
package com.rentavik.clinical.ui.activities.base;

public interface SessionRefreshable {

    void refreshSession();
}
