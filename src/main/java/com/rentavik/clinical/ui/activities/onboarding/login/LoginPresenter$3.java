package com.rentavik.clinical.ui.activities.onboarding.login;

import android.text.TextUtils;

import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.util.AppLogger;
import com.rentavik.clinical.util.AppUtils;

/**
 * Result of sending the Facebook token. Success wipes the local folder and session, then routes by
 * profession.
 */
final class LoginPresenter$3 implements ResultCallback {
    final LoginPresenter presenter;
    final String token;

    LoginPresenter$3(LoginPresenter presenter, String token) {
        this.presenter = presenter;
        this.token = token;
    }

    @Override
    public final void onResult(Object result) {
        ProfileUpdateRequest response = (ProfileUpdateRequest) result;
        presenter.view.hideProgress();
        if (response.success) {
            AppLogger.debugTagged(LoginPresenter.TAG, "Result successfull ");
            AppUtils.deleteLocalFolder();
            presenter.view.clearSession();
            // TextUtils.isEmpty treats null and "" alike, and both send the user to profession
            // selection.
            if (TextUtils.isEmpty(presenter.session.getProfile().userTypeCode)) {
                presenter.view.navigateToProfessionSelection();
            } else {
                presenter.view.navigateToHomeAfterSignup();
            }
        } else if (response.statusCode == 412) {
            presenter.view.showEmailRegisterDialog(token);
        }
    }
}
