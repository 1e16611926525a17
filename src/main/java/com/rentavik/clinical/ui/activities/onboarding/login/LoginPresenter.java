package com.rentavik.clinical.ui.activities.onboarding.login;

import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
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
 * LoginPresenter$N use them directly.
 */
public class LoginPresenter implements FacebookCallback<LoginResult> {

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
     * Result of email and password login. Progress is hidden first in every case.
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
                String errorMsg = view.getErrorMessage ( response );
                view.showError ( errorMsg );
                analytics.action = ActionName.signup;
                analytics.screen = ScreenName.loginForm;
                // The error message text itself becomes the event name.
                analytics.setEvent ( new EventName ( errorMsg ) );
            }

        }
    };

    @Override
    public void onSuccess(LoginResult loginResult) {
        AppLogger.debugTagged ( " Facebook ", " Facebook token is inside on success =  " + loginResult.getAccessToken().toString () );
        // Hidden by LoginPresenter$2 once the profile returns.
        view.showProgress ( "One moment please ..." );
        // The callback keeps loginResult so its token is still available after the profile
        // arrives.
        GraphRequest request = GraphRequest.newMeRequest ( loginResult.getAccessToken(), new LoginPresenter$2 ( this, loginResult ) );
        // Fields requested from the Graph profile.
        facebookClient.requestProfile ( request, "id", "name", "email" );
        AppUtils.getInstance ().selectedTopic = "login";
        analytics.action = ActionName.success;
        analytics.screen = ScreenName.emailAlreadyRegistered;
        analytics.setEvent ( EventName.signup );
        analytics.action = ActionName.success;
        analytics.screen = ScreenName.facebookSignIn;
        analytics.setEvent ( EventName.login );
    }

    /**
     * Cancel only logs and records analytics.
     */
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
        // On authorization errors, any current Facebook session is logged out.
        if(error instanceof FacebookAuthorizationException){
            if(AccessToken.getCurrentAccessToken() != null){
                LoginManager.getInstance().logOut();
            }
        }
        analytics.action = ActionName.error;
        analytics.screen = ScreenName.facebookSignIn;
        analytics.setEvent ( EventName.loginFailed );
    }
}
