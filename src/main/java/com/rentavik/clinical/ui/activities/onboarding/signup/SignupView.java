package com.rentavik.clinical.ui.activities.onboarding.signup;

import com.rentavik.clinical.ui.activities.base.BaseView;

/**
 * Operations SignupController drives on the email sign-up screen.
 */
public interface SignupView extends BaseView {

    void navigateHome();

    void showEmailRegisteredError();

    void startBackgroundSync();

    void showSignupError();

    void openLoginScreen();

    void submitSignup(String firstName, String lastName, String email, String password);

    void showNameError();

    void showEmailEmptyError();

    void showInvalidEmailError();

    void showPasswordEmptyError();

    void showPasswordLengthError();

    void openLogin();
}
