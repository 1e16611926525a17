/*
 * Operations a screen exposes, implemented by BaseActivity: enter-transition control, progress and
 * toasts, a message dialog, closing, and resetSession.
 */
package com.rentavik.clinical.ui.activities.base;

public interface BaseView {

    void postponeTransition();

    void startTransition();

    void resetSession();

    void hideProgress();

    boolean supportsTransitions();

    void finishScreen();

    void showShortToast(String message);

    void showLongToast(String message);

    void showProgress(String msg);

    void showMessageDialog(String msg);
}
