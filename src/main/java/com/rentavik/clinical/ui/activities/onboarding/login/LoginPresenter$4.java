package com.rentavik.clinical.ui.activities.onboarding.login;

import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;

/**
 * Result of forgot password. Hides progress, then shows success or the server's message.
 */
final class LoginPresenter$4 implements ResultCallback {
    final LoginPresenter presenter;

    LoginPresenter$4(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResult(Object result) {
        ProfileUpdateRequest response = (ProfileUpdateRequest) result;
        presenter.view.hideProgress();
        if (response.success) {
            presenter.view.showForgotPasswordSuccess();
        } else {
            presenter.view.showError(presenter.view.getErrorMessage(response));
        }
    }
}
