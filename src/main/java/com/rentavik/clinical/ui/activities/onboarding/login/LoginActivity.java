/*
 * Sign-in screen offering email and password login, Facebook login, a forgot-password dialog and a
 * link to sign-up. onCreate builds a LoginPresenter with this activity as its LoginView, and
 * onClick then works through the presenter's fields directly: it sets analytics, registers
 * Facebook callbacks and starts repository calls. The presenter's callbacks call back into the
 * LoginView methods implemented here to show dialogs, show errors and move to the next screen.
 * Facebook results get in through onActivityResult, which forwards them to the CallbackManager
 * shared with the Facebook helper. Before any login or password-reset request,
 * DailyRoundApplication.isEnabled is checked, and an internet error dialog is shown when it is
 * false.
 */
package com.rentavik.clinical.ui.activities.onboarding.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.CallbackManager;
import com.facebook.internal.CallbackManagerImpl;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.analytics.ScreenName;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.sync.FacebookLoginHelper;
import com.rentavik.clinical.sync.FacebookLoginHelperImpl;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.activities.home.HomeActivity;
import com.rentavik.clinical.ui.activities.onboarding.onboard.OnBoardingActivity;
import com.rentavik.clinical.ui.activities.onboarding.signup.ProfessionSelectionActivity;
import com.rentavik.clinical.ui.activities.onboarding.signup.SignupActivity;
import com.rentavik.clinical.ui.customviews.Dismissible;
import com.rentavik.clinical.ui.customviews.MaterialDialog;
import com.rentavik.clinical.ui.customviews.RoundsButton;
import com.rentavik.clinical.ui.customviews.RoundsEditText;
import com.rentavik.clinical.ui.customviews.RoundsInputView;
import com.rentavik.clinical.ui.dialogs.NameConfirmDialog;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.pedrounds.R;

public class LoginActivity extends BaseActivity implements LoginView {

    private static final String TAG = LoginActivity.class.getSimpleName ();

    /**
     * The same instance is handed to the Facebook helper, and onActivityResult forwards to it, so
     * both must refer to this one manager.
     */
    private CallbackManager callbackManager;
    private RoundsButton loginButton;
    private RoundsButton forgotPasswordButton;
    private RoundsEditText emailField;
    private RoundsEditText passwordField;
    private LinearLayout signupLayout;
    private View facebookLoginButton;
    /**
     * Created in onCreate. onClick and the dialog listeners reach its view, analytics,
     * userRepository and facebookClient fields directly.
     */
    private LoginPresenter presenter;
    private FacebookLoginHelper facebookLoginClient;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_login );
        // The callback manager is created before the helper because the helper receives it in its
        // constructor.
        this.callbackManager = new CallbackManagerImpl ();
        this.facebookLoginClient = new FacebookLoginHelperImpl (this, (CallbackManagerImpl) callbackManager );
        // Passing this activity as the view makes every presenter callback land on the LoginView
        // methods below.
        this.presenter = new LoginPresenter (
                this,
                DailyRoundApplication.getInstance ().getDataStore (),
                Analytics.instance,
                DailyRoundApplication.getInstance().getCurrentSession(),
                facebookLoginClient
                );
        initToolbar (getString(R.string.login_action_bar_text));
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled (true);

        facebookLoginButton = findViewById (R.id.btnFbLogin);
        emailField = (RoundsEditText) findViewById ( R.id.etEmail );
        passwordField = (RoundsEditText) findViewById ( R.id.etPassword );
        forgotPasswordButton = (RoundsButton) findViewById ( R.id.btnForgotPassword );
        loginButton = (RoundsButton) findViewById ( R.id.btnLogin );
        signupLayout = (LinearLayout) findViewById ( R.id.loginSignup );

        // All four click targets share onClick, which tells them apart by view id.
        loginButton.setOnClickListener ( this );
        forgotPasswordButton.setOnClickListener ( this );
        signupLayout.setOnClickListener ( this );
        facebookLoginButton.setOnClickListener (this);

    }

    @Override
    public void onResume() {
        super.onResume ();
        // Runs on every resume, so returning to this screen records another screen view.
        Analytics.trackScreenView ( this, "Sign in" );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult ( requestCode, resultCode, data );
        // The Facebook login result reaches the presenter registered in the btnFbLogin branch only
        // through this forwarding to the callback manager.
        callbackManager.onActivityResult ( requestCode, resultCode, data );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow is treated as back, and the item is still passed on to super.
        if (item.getItemId () == android.R.id.home) {
            onBackPressed ();
        }
        return super.onOptionsItemSelected ( item );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId ()) {
            // The presenter is registered as the Facebook callback on each press, before logIn
            // asks for the public_profile, user_friends and email permissions.
            case R.id.btnFbLogin:
                presenter.analytics.action = ActionName.login;
                presenter.analytics.screen = ScreenName.facebookSignIn;
                presenter.analytics.action = ActionName.login;
                presenter.facebookClient.registerCallback ( presenter );
                presenter.analytics.action = ActionName.app;
                presenter.analytics.screen = ScreenName.facebookSignup;
                presenter.analytics.setEvent ( EventName.signup );
                // When isEnabled is false, no Facebook login is started and only the internet
                // error dialog appears.
                if (DailyRoundApplication.getInstance ().isEnabled ()) {
                    presenter.facebookClient.logIn ( "public_profile", "user_friends", "email" );
                } else {
                    presenter.view.showInternetError ();
                }
                break;
            case R.id.btnForgotPassword:
                presenter.view.resetSession ();
                presenter.view.showForgotPasswordDialog ();
                presenter.analytics.action = ActionName.login;
                presenter.analytics.screen = ScreenName.forgotPassword;
                presenter.analytics.setEvent ( EventName.opened );
                break;
            case R.id.loginSignup:
                presenter.view.navigateToSignup ();
                break;
            // Email and password are validated separately, and a request is made only when both
            // pass. For example, a valid email with an invalid password shows just the password
            // error and sends nothing.
            case R.id.btnLogin: {
                String email = emailField.getText ().toString ();
                String password = passwordField.getText ().toString ();
                boolean isEmailValid = AppUtils.getInstance ().isValidEmail ( email );
                boolean isPasswordValid = AppUtils.getInstance ().isValidPassword ( password );
                if (isEmailValid && isPasswordValid) {
                    // Being offline after passing validation records an offline error event
                    // instead of sending a request.
                    if (DailyRoundApplication.getInstance ().isEnabled ()) {
                        presenter.view.showProgress ( "Starting your Daily Rounds !" );
                        ProfileUpdateRequest user = new ProfileUpdateRequest ();
                        user.email = email;
                        user.password = password;
                        // The progress shown here is hidden by the presenter's authCallback when
                        // the login result arrives.
                        presenter.userRepository.login ( user, presenter.authCallback );
                    } else {
                        presenter.analytics.action = ActionName.error;
                        presenter.analytics.screen = ScreenName.offline;
                        presenter.analytics.setEvent ( EventName.login );
                        presenter.view.showInternetError ();
                    }
                } else {
                    // Both field errors can be shown at once when both inputs fail.
                    if (!isEmailValid) {
                        presenter.view.showEmailError ();
                    }
                    if (!isPasswordValid) {
                        presenter.view.showPasswordError ();
                    }
                }
                // These analytics fields are set after every outcome of the click, including a
                // failed validation.
                presenter.analytics.action = ActionName.login;
                presenter.analytics.screen = ScreenName.loginForm;
                presenter.analytics.screen = ScreenName.loginForm;
                break;
            }
        }

    }

    @Override
    public void onBackPressed() {
        // After the default back handling, navigateHome opens the onboarding screen.
        super.onBackPressed();
        presenter.view.navigateHome ();
    }

    @Override
    public void navigateHome() {
        // Back from login returns to OnBoardingActivity and closes this screen. The move_to_last
        // extra is passed to the onboarding screen.
        Intent intent = new Intent(LoginActivity.this,OnBoardingActivity.class);
        intent.putExtra("move_to_last",true);
        startActivity(intent);
        overridePendingTransition ( R.anim.trans_left_in, R.anim.trans_left_out );
        finish();
    }

    @Override
    public void showEmailError() {
        emailField.setError ( "Please enter valid Email" );
    }

    @Override
    public void showPasswordError() {
        passwordField.setError ( "Please enter valid Password" );
    }

    @Override
    public void navigateToHome() {
        // Finishing removes login from the back stack, so back from home does not return here.
        startActivity ( new Intent ( this, HomeActivity.class ) );
        overridePendingTransition ( R.anim.trans_left_in, R.anim.trans_left_out );
        finish ();
    }

    @Override
    public void showEmailNotFound(final String  email) {
        MaterialDialog dialog = new MaterialDialog (this)
                .setMessage(getString(R.string.email_not_found));
        dialog.positiveText = "Sign Up";
        dialog.negativeText = "Try Again";
        dialog.positiveListener = new MaterialDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(final Dismissible dialogInterface, MaterialDialog.ButtonType type) {
                        Intent intent = SignupActivity.createIntent(LoginActivity.this, email);
                        startActivity(intent);
                        finish();
                    }
                };
        dialog.show();
    }

    @Override
    public void showError(String msg) {
        new MaterialDialog (this)
                .setMessage (msg).show();

    }

    @Override
    public String getErrorMessage(ProfileUpdateRequest response) {
        return response.getErrorMessage (this);
    }

    @Override
    public void showInternetError() {
        new MaterialDialog ( LoginActivity.this )
                .setMessage ( getString ( R.string.please_check_internet_settings ) )
                .show ();
    }

    @Override
    public void navigateToSignup() {
        // Unlike the sign-up path in showEmailNotFound, no email is carried over here.
        startActivity ( new Intent ( this, SignupActivity.class ) );
        finish ();
    }

    @Override
    public void showNameDialog(String firstName, String lastName, String imageurl) {
        NameConfirmDialog dialog = new NameConfirmDialog (this);
        dialog.setUserDetails ( firstName, lastName, imageurl );
        dialog.setCanceledOnTouchOutside ( false );
        dialog.show ();
    }

    @Override
    public void navigateToProfessionSelection() {
        // The extras mark this as a sign-up that started from Facebook.
        Intent intent = new Intent ( this, ProfessionSelectionActivity.class );
        intent.putExtra ( "is_sign_up", true );
        intent.putExtra ( "started_from", "facebook" );
        startActivity ( intent );
        overridePendingTransition ( R.anim.trans_left_in, R.anim.trans_left_out );
        finish ();
    }

    @Override
    public void navigateToHomeAfterSignup() {
        // Used after a Facebook sign-up whose profile already has a user type code.
        Intent intent = new Intent ( this, HomeActivity.class );
        intent.putExtra ( "is_sign_up", true );
        startActivity ( intent );
        overridePendingTransition ( R.anim.trans_left_in, R.anim.trans_left_out );
        finish ();
    }

    @Override
    public void showForgotPasswordDialog() {
        View layout = LayoutInflater.from ( this ).inflate ( R.layout.forgot_password_dialog, null );
        // This local field reads the dialog's own input and hides the activity's emailField inside
        // this method.
        final RoundsEditText emailField = (RoundsEditText) layout.findViewById ( R.id.etForgotEmailPassword );
        MaterialDialog dialog = new MaterialDialog ( this )
                .setTitle ( "Forgot password" )
                .setMessageContent ( layout );
        dialog.positiveText = "SEND";
        dialog.negativeText = "CANCEL";
        dialog.positiveListener = new MaterialDialog.OnButtonClickListener () {
                    @Override
                    public void onClick(final Dismissible dialogInterface, MaterialDialog.ButtonType type) {
                        LoginPresenter loginPresenter = presenter;
                        String email = emailField.getText ().toString ();
                        // The email is validated as typed and trimmed only afterwards. An invalid
                        // email does nothing, and the dialog stays open.
                        if (AppUtils.getInstance ().isValidEmail ( email )) {
                            String finalEmail = email.trim ();
                            if (DailyRoundApplication.getInstance ().isEnabled ()) {
                                loginPresenter.view.showProgress ( "Please wait..." );
                                ProfileUpdateRequest request = new ProfileUpdateRequest ();
                                request.email = finalEmail;
                                // LoginPresenter.ForgotPasswordCallback hides progress, then shows
                                // success or the server message.
                                loginPresenter.userRepository.forgotPassword ( request, new LoginPresenter.ForgotPasswordCallback ( loginPresenter ) );
                                // The dialog is dismissed only once the request is sent. Offline,
                                // the dialog stays open and the internet error is shown.
                                dialogInterface.dismiss ();
                                return;
                            }
                            loginPresenter.view.showInternetError ();
                        }
                    }
                };
        dialog.negativeListener = new MaterialDialog.OnButtonClickListener () {
                    @Override
                    public void onClick(Dismissible dialogInterface, MaterialDialog.ButtonType type) {
                        // CANCEL only dismisses the dialog and sends nothing.
                        dialogInterface.dismiss ();
                    }
           };
        dialog.show ();

    }

    @Override
    public void showForgotPasswordSuccess() {
        new MaterialDialog ( this )
                .setMessage ( getString ( R.string.forgot_password_success_text ) ).show ();

    }

    /**
     * Opened from LoginPresenter.FacebookSignUpCallback on status 412, to ask for an email to
     * send with the Facebook token.
     */
    @Override
    public final void showEmailRegisterDialog(final String token) {
        // Uses the dlg_forgot_email layout, and the lookup again uses the etForgotEmailPassword
        // id.
        View layout = LayoutInflater.from ( this ).inflate ( R.layout.dlg_forgot_email, null );
        final RoundsEditText emailField = (RoundsEditText) layout.findViewById ( R.id.etForgotEmailPassword );
        MaterialDialog dialog = new MaterialDialog ( this );
        dialog.customView = layout;
        // With a controller present, the dialog's contentView children are replaced by the custom
        // layout, which gets a soft-input focus listener. Without one, only customView is set.
        if (dialog.controller != null) {
            MaterialDialog.DialogController controller = dialog.controller;
            LinearLayout contentView = (LinearLayout) controller.window.findViewById ( R.id.contentView );
            contentView.removeAllViews ();
            layout.setLayoutParams ( new ViewGroup.LayoutParams ( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
            layout.setOnFocusChangeListener ( new MaterialDialog.DialogController.SoftInputFocusListener ( controller ) );
            contentView.addView ( layout );
            // Make the input fields of the custom content focusable and focused
            if (layout instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) layout;
                // Only direct children are scanned, and each matching EditText requests focus in
                // turn, so the last one holds it.
                for (int i = 0; i < group.getChildCount (); i++) {
                    if (group.getChildAt ( i ) instanceof EditText) {
                        EditText child = (EditText) group.getChildAt ( i );
                        child.setFocusable ( true );
                        child.requestFocus ();
                        child.setFocusableInTouchMode ( true );
                    }
                }
                // This loop runs after the EditText loop, so with one EditText and one
                // RoundsInputView child, the RoundsInputView is the last to request focus.
                for (int i = 0; i < group.getChildCount (); i++) {
                    if (group.getChildAt ( i ) instanceof RoundsInputView) {
                        RoundsInputView child = (RoundsInputView) group.getChildAt ( i );
                        child.setFocusable ( true );
                        child.requestFocus ();
                        child.setFocusableInTouchMode ( true );
                    }
                }
            }
        }
        dialog.positiveText = "SEND";
        dialog.negativeText = "CANCEL";
        dialog.positiveListener = new MaterialDialog.OnButtonClickListener () {
                    @Override
                    public void onClick(final Dismissible dialogInterface, MaterialDialog.ButtonType type) {
                        LoginPresenter loginPresenter = presenter;
                        String email = emailField.getText ().toString ();
                        // An invalid email leaves the dialog open with nothing sent.
                        if (AppUtils.getInstance ().isValidEmail ( email )) {
                            String finalEmail = email.trim ();
                            loginPresenter.view.showProgress ( "Building your clinical case database. Please wait !" );
                            ProfileUpdateRequest user = new ProfileUpdateRequest ();
                            user.email = finalEmail;
                            // The email and the Facebook token go to the server together in one
                            // signUp request.
                            user.facebookToken = token;
                            // LoginPresenter.EmailRegisterCallback clears local data and session
                            // before checking the result.
                            loginPresenter.userRepository.signUp ( user, new LoginPresenter.EmailRegisterCallback ( loginPresenter ) );
                            dialogInterface.dismiss ();
                        }
                    }
                };
        dialog.negativeListener = new MaterialDialog.OnButtonClickListener () {
                    @Override
                    public void onClick(Dismissible dialogInterface, MaterialDialog.ButtonType type) {
                        dialogInterface.dismiss ();
                    }
           };
        // Being non-cancelable, the dialog closes only through SEND with a valid email or through
        // CANCEL.
        dialog.setCancelable ( false )
                .show ();

    }

    @Override
    public void showEmailAlreadyRegistered() {
        new MaterialDialog ( this )
                .setMessage ( getString ( R.string.email_already_registered_message ) )
                .show ();
    }

    @Override
    public void clearSession() {
        // Clears the app preferences through AppUtils. The presenter's Facebook sign-up callbacks
        // call this after deleting the local folder.
        AppUtils.getInstance ().clearPreferences ();
    }
}
