/*
 * Shows the email signup form, checks name, email and password locally, and sends a signup request
 * through SignupController. onClick validates the fields, splits the name and calls submitSignup.
 * submitSignup builds the request, resets the session and calls the controller's service with the
 * controller's responseCallback. That callback drives this activity through the SignupView
 * methods: on success it starts a background sync and opens ProfessionSelectionActivity, and
 * otherwise it shows a dialog. Form-open, error and success events go to the shared Analytics
 * instance.
 */
package com.rentavik.clinical.ui.activities.onboarding.signup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.analytics.ScreenName;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.services.BackGroundService;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.activities.onboarding.login.LoginActivity;
import com.rentavik.clinical.ui.activities.onboarding.onboard.OnBoardingActivity;
import com.rentavik.clinical.ui.customviews.Dismissible;
import com.rentavik.clinical.ui.customviews.MaterialDialog;
import com.rentavik.clinical.ui.customviews.RoundsButton;
import com.rentavik.clinical.ui.customviews.RoundsEditText;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.pedrounds.R;

public class SignupActivity extends BaseActivity implements SignupView {

    private static final String TAG = SignupActivity.class.getSimpleName();

    private RoundsEditText nameInput;
    private RoundsEditText emailInput;
    private RoundsEditText passwordInput;
    private RoundsButton signUpButton;
    private View noAccountText;

    private SignupController controller;

    /**
     * Stores the given email under the "extra_email" key of an intent for this activity.
     */
    public static Intent createIntent(Context context, String email) {

        Intent intent = new Intent(context, SignupActivity.class);
        intent.putExtra("extra_email", email);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_signup);
        // The data store serves as the controller's ClinicalService, and the Analytics singleton
        // as its tracker, so controller events and this activity's events reach the same object.
        controller = new SignupController(this,
                DailyRoundApplication.getInstance().getDataStore(), Analytics.instance);
        nameInput = (RoundsEditText) findViewById(R.id.etFullName);
        emailInput = (RoundsEditText) findViewById(R.id.etEmail);
        passwordInput = (RoundsEditText) findViewById(R.id.etPassword);
        signUpButton = (RoundsButton) findViewById(R.id.btnSignUp);
        noAccountText = findViewById(R.id.no_account_text);
        passwordInput.setFont(1);
        // Masks the typed password.
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());

        noAccountText.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
        Analytics analytics = Analytics.instance;
        // action and screen are assigned before each setEvent call, the same order the error paths
        // below use.
        analytics.action = ActionName.signup;
        analytics.screen = ScreenName.signupForm;
        analytics.setEvent(EventName.opened);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreenView(this, "Sign up");
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btnSignUp) {
            String name = nameInput.getText().toString();
            String email = emailInput.getText().toString();
            String password = passwordInput.getText().toString();
            // The name is trimmed, so whitespace alone counts as empty; email and password are
            // checked untrimmed.
            boolean nameEntered = !TextUtils.isEmpty(name.trim());
            boolean emailEntered = !TextUtils.isEmpty(email);
            // Validity is only checked on non-empty input, so each field gets at most one error,
            // either empty or invalid.
            boolean emailValid = emailEntered && AppUtils.getInstance().isValidEmail(email);
            boolean passwordEntered = !TextUtils.isEmpty(password);
            boolean passwordValid = passwordEntered && AppUtils.getInstance().isValidPassword(password);
            if (nameEntered && emailValid && passwordValid) {
                // First word is the first name, the last word (if any) the last name
                String[] nameParts = name.trim().split(" ");
                controller.view.submitSignup(nameParts[0],
                        nameParts.length > 1 ? nameParts[nameParts.length - 1] : null, email, password);
            } else {
                // Every failing field is flagged at once, not just the first one.
                if (!nameEntered) {
                    controller.view.showNameError();
                }
                if (!emailEntered) {
                    controller.view.showEmailEmptyError();
                } else if (!emailValid) {
                    controller.view.showInvalidEmailError();
                }
                if (!passwordEntered) {
                    controller.view.showPasswordEmptyError();
                } else if (!passwordValid) {
                    controller.view.showPasswordLengthError();
                }
            }
        } else if (i == R.id.no_account_text) {
            controller.view.openLogin();
        }
    }


    @Override
    public final void navigateHome() {
        // Called by the controller on success; finishing drops the signup form from the back
        // stack.
        startActivity(new Intent(this, ProfessionSelectionActivity.class));
        finish();
    }

    @Override
    public final void showEmailRegisteredError() {
        MaterialDialog alreadyRegisteredDialog = new MaterialDialog(this).
                setMessage(R.string.email_already_registered_message);
        // Confirming the dialog leads to the login screen, because this email already has an
        // account.
        alreadyRegisteredDialog.positiveListener = new MaterialDialog.OnButtonClickListener() {
            @Override
            public void onClick(Dismissible dialog, MaterialDialog.ButtonType which) {
                controller.view.openLoginScreen();
            }
        };
        alreadyRegisteredDialog.show();

        Analytics analytics = Analytics.instance;
        analytics.action = ActionName.signup;
        analytics.screen = ScreenName.signupForm;
        // The event name is the dialog's message text, read from resources.
        analytics.setEvent(new EventName(
                getResources().getString(R.string.email_already_registered_message)
        ));
    }

    @Override
    public final void startBackgroundSync() {
        Intent intent = new Intent();
        // The "type" extra tells BackGroundService which work to queue.
        intent.putExtra("type", 7);
        BackGroundService.enqueue(this, intent);
    }

    @Override
    public final void showSignupError() {
        new MaterialDialog(this).
                setMessage(R.string.please_try_again)
                .show();
        Analytics analytics = Analytics.instance;
        analytics.action = ActionName.signup;
        analytics.screen = ScreenName.signupForm;
        analytics.setEvent(new EventName(getString(R.string.please_try_again)));
    }

    @Override
    public final void openLoginScreen() {
        startActivity(new Intent(this, LoginActivity.class));
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        finish();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, onboarding is reopened with "move_to_last" set and this
        // screen is finished.
        super.onBackPressed();
        Intent intent = new Intent(this, OnBoardingActivity.class);
        intent.putExtra("move_to_last", true);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        finish();
    }

    @Override
    public final void submitSignup(String firstName, String lastName,
            String email, String password) {
        // A fresh request for each attempt, kept on the controller so its callback can read the
        // email for signup tracking.
        controller.request = new ProfileUpdateRequest();
        controller.request.firstName = firstName;
        controller.request.lastName = lastName;
        controller.request.email = email;
        controller.request.password = password;
        // The session is reset before the network call; the progress shown next is hidden by the
        // controller's callback.
        controller.view.resetSession();
        controller.view.showProgress("Signing up...");
        controller.service.signUp(controller.request, controller.responseCallback);
    }

    @Override
    public final void showNameError() {
        nameInput.setError("Name cannot be empty");
    }

    @Override
    public final void showEmailEmptyError() {
        emailInput.setError("Email cannot be empty");
    }

    @Override
    public final void showInvalidEmailError() {
        emailInput.setError("Please enter valid Email");
    }

    @Override
    public final void showPasswordEmptyError() {
        passwordInput.setError("Password cannot be empty");
    }

    @Override
    public final void showPasswordLengthError() {
        passwordInput.setError("Password should be 6 characters or more");
    }

    @Override
    public final void openLogin() {
        // Unlike openLoginScreen, this leaves the signup screen open beneath the login screen.
        startActivity(new Intent(this, LoginActivity.class));
    }
}
