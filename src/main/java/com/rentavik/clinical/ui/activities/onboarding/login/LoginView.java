package com.rentavik.clinical.ui.activities.onboarding.login;

import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.ui.activities.base.BaseView;

/**
 * Operations LoginPresenter drives on the login screen. navigateHome goes back to onboarding,
 * navigateToHome opens the home screen.
 */
public interface LoginView extends BaseView {

    void navigateHome();

    void showEmailError();

    void showPasswordError();

    void navigateToHome();

    void showEmailNotFound(String email);

    void showError(String msg);

    String getErrorMessage(ProfileUpdateRequest response);

    void showInternetError();

    void navigateToSignup();

    void showNameDialog(String firstName, String lastName, String imageurl);

    void navigateToProfessionSelection();

    void navigateToHomeAfterSignup();

    void showForgotPasswordDialog();

    void showForgotPasswordSuccess();

    void showEmailRegisterDialog(String token);

    void showEmailAlreadyRegistered();

    void clearSession();
}
