/*
 * Turns login outcomes into view calls and analytics events, for both email login and Facebook
 * login. For email login, the activity calls userRepository.login with authCallback, which goes
 * home, offers sign-up on status 409 or shows the error text. Facebook login runs as a chain:
 * onSuccess requests the profile, FacebookProfileCallback shows the name dialog and sends signUp
 * with the token, and FacebookSignUpCallback either moves on or, on status 412, asks for an email.
 * That email request is then handled by EmailRegisterCallback. Before each analytics setEvent, the
 * callbacks set the shared action and screen fields.
 */
package com.rentavik.clinical.ui.activities.onboarding.login;

import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.analytics.ScreenName;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.profile.UserSessionManager;
import com.rentavik.clinical.sync.ClinicalService;
import com.rentavik.clinical.sync.FacebookLoginHelper;
import com.rentavik.clinical.util.AppLogger;
import com.rentavik.clinical.util.AppUtils;

/**
 * Login logic and Facebook login callback. Fields are package-private so LoginActivity and
 * the nested callbacks use them directly.
 */
public class LoginPresenter implements FacebookCallback<LoginResult> {

    /**
     * Log tag used by the nested callbacks.
     */
    static final String TAG = LoginPresenter.class.getSimpleName ();
    LoginView view;
    ClinicalService userRepository;
    Analytics analytics;
    FacebookLoginHelper facebookClient;
    UserSessionManager session;

    public LoginPresenter(LoginView view, ClinicalService dataStore,
                          Analytics analytics, UserSessionManager session, FacebookLoginHelper facebookLoginHelper) {
        this.view = view;
        this.userRepository = dataStore;
        this.analytics = analytics;
        this.session = session;
        this.facebookClient = facebookLoginHelper;
    }

    /**
     * Hides the progress from the login click first, then branches on success, on status 409, or
     * on any other failure.
     */
    ResultCallback<ProfileUpdateRequest> authCallback = new ResultCallback<ProfileUpdateRequest> () {
        @Override
        public void onResult(ProfileUpdateRequest response) {
            view.hideProgress ();
            if (response.success) {
                Analytics.instance.trackSignup ( response.email );
                analytics.action = ActionName.login;
                analytics.screen = ScreenName.loginSuccess;
                analytics.setEvent ( EventName.login );
                view.navigateToHome ();
            } else if (response.statusCode == 409) {
                view.showEmailNotFound(response.email);
                analytics.action = ActionName.signup;
                analytics.screen = ScreenName.loginForm;
                analytics.setEvent(EventName.noAccountMatch);
                analytics.action = ActionName.error;
                analytics.screen = ScreenName.emailNotExist;
                analytics.setEvent(EventName.login);
            } else {
                analytics.action = ActionName.error;
                analytics.screen = ScreenName.wrongPassword;
                analytics.setEvent ( EventName.login );
                // The server's error text is shown to the user and is also used as the name of a
                // second analytics event.
                String errorMsg = view.getErrorMessage ( response );
                view.showError ( errorMsg );
                analytics.action = ActionName.signup;
                analytics.screen = ScreenName.loginForm;
                analytics.setEvent ( new EventName ( errorMsg ) );
            }

        }
    };

    @Override
    public void onSuccess(LoginResult loginResult) {
        AppLogger.debugTagged ( " Facebook ", " Facebook token is inside on success =  " + loginResult.getAccessToken().toString () );
        // Hidden by FacebookProfileCallback once the profile returns.
        view.showProgress ( "One moment please ..." );
        // Fetches the profile fields id, name and email with the login's access token. The flow
        // continues in FacebookProfileCallback.
        GraphRequest request = GraphRequest.newMeRequest ( loginResult.getAccessToken(), new FacebookProfileCallback ( this, loginResult ) );
        facebookClient.requestProfile ( request, "id", "name", "email" );
        AppUtils.getInstance ().selectedTopic = "login";
        analytics.action = ActionName.success;
        analytics.screen = ScreenName.emailAlreadyRegistered;
        analytics.setEvent ( EventName.signup );
        analytics.action = ActionName.success;
        analytics.screen = ScreenName.facebookSignIn;
        analytics.setEvent ( EventName.login );
    }

    @Override
    public void onCancel() {
        AppLogger.debugTagged ( " Facebook ", " Login got canceled " );
        analytics.action = ActionName.cancel;
        analytics.screen = ScreenName.facebookSignIn;
        analytics.setEvent ( EventName.login );
    }

    @Override
    public void onError(FacebookException error) {
        AppLogger.debugTagged ( " Facebook ", " Error in the login with exception is =  "+ error );
        // For an authorization error, any current Facebook access token is cleared through
        // LoginManager.logOut.
        if(error instanceof FacebookAuthorizationException){
            if(AccessToken.getCurrentAccessToken() != null){
                LoginManager.getInstance().logOut();
            }
        }
        analytics.action = ActionName.error;
        analytics.screen = ScreenName.facebookSignIn;
        analytics.setEvent ( EventName.loginFailed );
    }

    /**
     * Keeps the presenter and the LoginResult so that, once the profile arrives, the access token
     * can be sent to signUp.
     */
    private static final class FacebookProfileCallback implements GraphRequest.GraphJSONObjectCallback {
        final LoginPresenter presenter;
        final LoginResult loginResult;

        FacebookProfileCallback(LoginPresenter presenter, LoginResult loginResult) {
            this.presenter = presenter;
            this.loginResult = loginResult;
        }

        @Override
        public final void onCompleted(org.json.JSONObject object, GraphResponse response) {
            try {
                AppLogger.debugTagged(LoginPresenter.TAG, "Face book response from server is = " + response);
                // A missing JSON body gives an empty name, so names[0] is "" and the last name is
                // "". The name "A B C" gives first "A" and last "C", and middle parts are dropped.
                String name = response.getJSONObject() != null ? response.getJSONObject().optString("name") : "";
                String names[] = name.split(" ");
                String drawableUri = "";
                // The picture URI stays empty when no current Facebook Profile exists, and
                // otherwise points to a 200 by 200 picture.
                if (Profile.getCurrentProfile() != null) {
                    AppLogger.infoTagged("Link", String.valueOf(Profile.getCurrentProfile().getLinkUri()));
                    drawableUri = Profile.getCurrentProfile().getProfilePictureUri(200, 200).toString();
                }
                // The name dialog is shown before the signUp request is sent, so both run at the
                // same time.
                presenter.view.hideProgress();
                presenter.view.showNameDialog(names[0], names.length > 1 ?
                        names[names.length - 1] : "", drawableUri);
                String token = loginResult.getAccessToken().getToken();
                ProfileUpdateRequest mobileUser = new ProfileUpdateRequest();
                mobileUser.facebookToken = token;
                AppLogger.debugTagged(LoginPresenter.TAG, " Facebook token received");
                // FacebookSignUpCallback keeps the token for the 412 case.
                presenter.userRepository.signUp(mobileUser, new FacebookSignUpCallback(presenter, token));
            } catch (Exception e) {
                e.printStackTrace();
                presenter.view.hideProgress();
            }
        }
    }

    /**
     * Keeps the token so that a 412 response can reopen sign-up with an email. Any other failure
     * only hides the progress.
     */
    private static final class FacebookSignUpCallback implements ResultCallback {
        final LoginPresenter presenter;
        final String token;

        FacebookSignUpCallback(LoginPresenter presenter, String token) {
            this.presenter = presenter;
            this.token = token;
        }

        @Override
        public final void onResult(Object result) {
            ProfileUpdateRequest response = (ProfileUpdateRequest) result;
            presenter.view.hideProgress();
            if (response.success) {
                AppLogger.debugTagged(LoginPresenter.TAG, "Result successfull ");
                // On success, the local folder and stored preferences are wiped before the next
                // screen is chosen.
                AppUtils.deleteLocalFolder();
                presenter.view.clearSession();
                // A null or empty userTypeCode sends the user to profession selection, and any
                // other value goes straight home.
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

    /**
     * Package-private so that LoginActivity's forgot-password dialog can construct it.
     */
    static final class ForgotPasswordCallback implements ResultCallback {
        final LoginPresenter presenter;

        ForgotPasswordCallback(LoginPresenter presenter) {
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

    /**
     * Handles the second signUp, which carries the email typed into the email-register dialog.
     */
    static final class EmailRegisterCallback implements ResultCallback {
        final LoginPresenter presenter;

        EmailRegisterCallback(LoginPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public final void onResult(Object result) {
            ProfileUpdateRequest response = (ProfileUpdateRequest) result;
            AppUtils.deleteLocalFolder();
            presenter.view.clearSession();
            // Success always leads to profession selection without checking userTypeCode, and
            // statuses other than 405 show nothing.
            if (response.success) {
                presenter.view.navigateToProfessionSelection();
            } else if (response.statusCode == 405) {
                presenter.view.showEmailAlreadyRegistered();
            }
        }
    }
}
