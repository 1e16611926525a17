/*
 * Hosts onboarding. onCreate builds a Facebook callback manager, a login helper that wraps it, and
 * an OnBoardingPresenter that holds this activity as its view, then shows the login fragment. The
 * fragment's Facebook button reaches loginWithFacebook through the listener, which registers the
 * presenter with the helper and starts login. onActivityResult must forward results to the
 * callback manager for the presenter's callbacks to fire. The presenter then drives the screen
 * back through the OnBoardingView methods here: progress, the name confirmation dialog, the email
 * prompt, and three navigation methods that each finish this activity.
 */
package com.rentavik.clinical.ui.activities.onboarding.onboard;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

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
import com.rentavik.clinical.ui.activities.onboarding.login.LoginActivity;
import com.rentavik.clinical.ui.activities.onboarding.signup.ProfessionSelectionActivity;
import com.rentavik.clinical.ui.customviews.Dismissible;
import com.rentavik.clinical.ui.customviews.MaterialDialog;
import com.rentavik.clinical.ui.customviews.RoundsEditText;
import com.rentavik.clinical.ui.dialogs.NameConfirmDialog;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.pedrounds.R;

public class OnBoardingActivity
        extends BaseActivity
        implements OnBoardingLoginFragment.FacebookLoginListener, OnBoardingView {

    private static final String TAG = OnBoardingActivity.class.getSimpleName();

    /**
     * Created in onCreate; every later handler reaches the tracker, API and helper through it, so
     * nothing here may run before onCreate.
     */
    private OnBoardingPresenter presenter;


    /**
     * The same helper is handed to the presenter, which uses it to request the Facebook profile
     * after login succeeds.
     */
    private FacebookLoginHelper graphRequester;

    /**
     * Receives the results of the Facebook login activity through onActivityResult and passes them
     * to callbacks registered on the helper.
     */
    private com.facebook.CallbackManager callbackManager;



    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreenView(this,
                "On boarding");
    }

    /**
     * Window features are requested before setContentView, because Android rejects
     * requestWindowFeature once content has been set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_onboarding);

        // The helper's constructor takes the concrete implementation type, so the same instance is
        // cast rather than building a second manager.
        callbackManager = new com.facebook.internal.CallbackManagerImpl();
        com.facebook.internal.CallbackManagerImpl _callbackManager = (com.facebook.internal.CallbackManagerImpl) callbackManager;


        graphRequester = new FacebookLoginHelperImpl(this, _callbackManager);

        presenter =
                new OnBoardingPresenter(this,
                        DailyRoundApplication.getInstance().getDataStore(),
                        DailyRoundApplication.getInstance().profileProvider.get(),
                        DailyRoundApplication.getInstance().getCurrentSession(),
                        Analytics.instance,
                        graphRequester);

        // The action and screen are assigned before setEvent, the same pattern every tracking call
        // in these files follows.
        presenter.tracker.action = ActionName.signup;
        presenter.tracker.screen = ScreenName.firstScreen;
        presenter.tracker.setEvent(EventName.opened);
        // presenter.view is this activity, so this call places the login fragment in the frame
        // layout.
        presenter.view.showLoginFragment();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook SDK never delivers onSuccess, onCancel or onError
        // to the presenter.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }






    /**
     * Asks for an email address when the Facebook signup reply says one is needed. The address is
     * sent together with the same token, and the reply goes to the presenter's loginCallback.
     */
    @Override
    public final void promptForEmail(final String token) {

        View customLayout = LayoutInflater.from(this).inflate(R.layout.dlg_forgot_email,
                null);

        final RoundsEditText emailInput =
                (RoundsEditText) customLayout.findViewById(R.id.etForgotEmailPassword);

        MaterialDialog enterEmailDialog =
                new MaterialDialog(this)
                        .setMessageContent(customLayout)
                        .setTitle("Enter Email");
        enterEmailDialog.positiveText = getString(R.string.text_submit);
        enterEmailDialog.negativeText = getString(R.string.text_submit_cancel);

        enterEmailDialog.negativeListener = new MaterialDialog.OnButtonClickListener() {
            @Override
            public final void onClick(Dismissible dismiss, MaterialDialog.ButtonType buttonType) {
                dismiss.dismiss();
            }
        };

        // Runs only for a non-empty address that passes isValidEmail; otherwise the click does
        // nothing and the dialog stays open.
        enterEmailDialog.positiveListener = new MaterialDialog.OnButtonClickListener() {
            @Override
            public final void onClick(Dismissible dismiss, MaterialDialog.ButtonType buttonType) {
                OnBoardingPresenter onBoardingPresenter = presenter;
                String emailId = emailInput.getText().toString();
                // Empty or invalid addresses are silently ignored.
                if (!TextUtils.isEmpty(emailId)) {
                    AppUtils.getInstance();
                    if (AppUtils.isValidEmail(emailId)) {
                        onBoardingPresenter.view.showProgress("Building your clinical case database. Please wait !");

                        ProfileUpdateRequest profileUpdateRequest =
                                new ProfileUpdateRequest();
                        profileUpdateRequest.email = emailId;
                        profileUpdateRequest.facebookToken = token;
                        // The request carries both the typed email and the Facebook token;
                        // loginCallback clears local data and then routes on success or on status
                        // 405.
                        onBoardingPresenter.api.signUp(profileUpdateRequest, onBoardingPresenter.loginCallback);
                    }
                }
            }
        };

        enterEmailDialog.show();
    }

    /**
     * Opens LoginActivity, not HomeActivity. loginCallback calls it when the email is already
     * registered (status 405).
     */
    @Override
    public final void navigateHome() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        finish();
    }

    /**
     * Shown from loginWithFacebook when the application is not enabled. It only displays the
     * internet-settings message.
     */
    @Override
    public final void onContentReady() {
        new MaterialDialog(this).
                setMessage(getString(R.string.please_check_internet_settings)).
                show();
    }

    /**
     * The presenter calls this from onError when authorization fails while a Facebook token is
     * still current.
     */
    @Override
    public final void logoutFacebook() {
        com.facebook.login.LoginManager.getInstance().logOut();
    }

    /**
     * No view ids are handled; every click falls to the default branch.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    /**
     * Reached from the login fragment's Facebook button through FacebookLoginListener. The tracker
     * is overwritten with the signup event before the enabled check.
     */
    @Override
    public final void loginWithFacebook() {
        presenter.tracker.action = ActionName.app;
        presenter.tracker.screen = ScreenName.facebookSignup;
        presenter.tracker.setEvent(EventName.signup);

        if (DailyRoundApplication.getInstance().isEnabled()) {
            // The presenter must be registered before logIn, so the result forwarded in
            // onActivityResult reaches its onSuccess, onCancel or onError.
            presenter.graphRequester.registerCallback(presenter);
            presenter.graphRequester.logIn("public_profile", "user_friends", "email");
            // The return skips the offline error tracking below.
            return;
        }

        // Offline: record the error and ask the user to check the connection.
        presenter.tracker.action = ActionName.error;
        presenter.tracker.screen = ScreenName.offline;
        presenter.tracker.setEvent(EventName.signup);
        presenter.view.onContentReady();
    }

    /**
     * The listener is assigned before the transaction commits, so the Facebook button can reach
     * loginWithFacebook.
     */
    @Override
    public final void showLoginFragment() {
        OnBoardingLoginFragment onBoardingLoginFragment = new OnBoardingLoginFragment();
        onBoardingLoginFragment.listener = this;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, onBoardingLoginFragment)
                .commit();
    }

    /**
     * Touching outside the dialog does not close it, so the user has to use the dialog itself.
     */
    @Override
    public final void showProfileConfirmation(String firstName, String lastName, String url) {
        NameConfirmDialog nameConfirmDialog = new NameConfirmDialog(this);
        nameConfirmDialog.setUserDetails(firstName, lastName, url);
        nameConfirmDialog.setCanceledOnTouchOutside(false);
        nameConfirmDialog.show();
    }

    /**
     * The extras mark this start as a signup that came from Facebook. The presenter calls this
     * when the profile already has a user type code.
     */
    @Override
    public final void navigateToHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("is_sign_up", true);
        intent.putExtra("started_from", "facebook");
        startActivity(intent);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        finish();
    }

    /**
     * Used when the profile has no user type code, and after a successful email submission. It
     * passes the same signup extras as navigateToHome.
     */
    @Override
    public final void navigateToProfessionSelection() {
        Intent intent = new Intent(this, ProfessionSelectionActivity.class);
        intent.putExtra("is_sign_up", true);
        intent.putExtra("started_from", "facebook");
        startActivity(intent);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        finish();
    }
}
