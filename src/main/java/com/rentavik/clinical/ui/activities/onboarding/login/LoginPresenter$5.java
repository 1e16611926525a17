package com.rentavik.clinical.ui.activities.onboarding.login;

import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.util.AppUtils;

/**
 * Result of registering an email with a Facebook token. Local folder and session are cleared even
 * when it fails.
 */
final class LoginPresenter$5 implements ResultCallback {
    final LoginPresenter presenter;

    LoginPresenter$5(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResult(Object result) {
        ProfileUpdateRequest response = (ProfileUpdateRequest) result;
        AppUtils.deleteLocalFolder();
        presenter.view.clearSession();
        if (response.success) {
            presenter.view.navigateToProfessionSelection();
        } else if (response.statusCode == 405) {
            presenter.view.showEmailAlreadyRegistered();
        }
    }
}
