/*
 * Handles the Facebook signup flow for the onboarding screen. As the callback registered with the
 * login helper, onSuccess stores the access token, requests the user's profile, shows the name
 * confirmation and sends a token-only signUp to the server, whose reply reaches signupCallback. A
 * 412 reply makes the view ask for an email; that email is sent with the stored token, and the
 * reply reaches loginCallback. Both replies clear local data and the session before the view
 * navigates. onCancel and onError only log, track and, for authorization errors, log out of
 * Facebook.
 */
package com.rentavik.clinical.ui.activities.onboarding.onboard;

import android.text.TextUtils;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.analytics.ScreenName;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.profile.UserSessionManager;
import com.rentavik.clinical.sync.ClinicalService;
import com.rentavik.clinical.sync.FacebookLoginHelper;
import com.rentavik.clinical.sync.LogCleaner;
import com.rentavik.clinical.util.AppLogger;
import com.rentavik.clinical.util.AppUtils;

/**
 * The raw FacebookCallback type is why onSuccess receives an Object and casts it.
 */
public class OnBoardingPresenter implements FacebookCallback {


    // Reply to the Facebook token login; 412 means an email address is still needed.
    final ResultCallback<ProfileUpdateRequest> signupCallback = new ResultCallback<ProfileUpdateRequest>() {
        @Override
        public final void onResult(ProfileUpdateRequest response) {
            // This hides the progress shown in onSuccess, whatever the reply.
            view.hideProgress();
            if (response.success) {
                AppLogger.debugTagged(TAG," Result successfull ");
                // Local files and the session are cleared only on success, before the screen
                // changes.
                AppUtils.deleteLocalFolder();
                session.clear();
                // An empty or null user type code sends the user to profession selection first.
                if (TextUtils.isEmpty(userSession.getProfile().userTypeCode)){
                    view.navigateToProfessionSelection();
                }else{
                    view.navigateToHome();
                }


            } else {
                // Any other failure stops here, with progress already hidden. The 412 path relies
                // on accessToken having been set in onSuccess.
                if (response.statusCode == 412) {
                    view.promptForEmail(accessToken.getToken());
                }
            }
        }
    };

    // Reply to the login with the email entered by the user; 405 means it is already registered.
    final ResultCallback<ProfileUpdateRequest> loginCallback = new ResultCallback<ProfileUpdateRequest>() {
        @Override
        public final void onResult(ProfileUpdateRequest response) {
            // Unlike signupCallback, local data and the session are cleared before success is
            // checked, so a failed reply clears them too.
            AppUtils.deleteLocalFolder();
            session.clear();
            if (response.success) {
                view.navigateToProfessionSelection();
            } else {
                // Failures other than 405 leave the user on the onboarding screen.
                if (response.statusCode == 405) {
                    Analytics analytics = Analytics.instance;
                    analytics.action = ActionName.error;
                    analytics.screen = ScreenName.emailAlreadyRegistered;
                    analytics.setEvent(EventName.signup);
                    view.navigateHome();
                }
            }
        }
    };

    FacebookLoginHelper graphRequester;

    static final String TAG = OnBoardingPresenter.class.getSimpleName();

    OnBoardingView view;

    Analytics tracker;

    ClinicalService api;

    private LogCleaner session;

    /**
     * Written in onSuccess and read later by signupCallback for the email prompt, so it belongs to
     * the most recent successful login.
     */
    com.facebook.AccessToken accessToken;

    private UserSessionManager userSession;

    public OnBoardingPresenter(OnBoardingView view,
            ClinicalService webClient,
            LogCleaner session,
            UserSessionManager userSession,
            Analytics tracker,
                               final FacebookLoginHelper graphRequester
    ) {
        this.view = view;
        this.api = webClient;
        this.session = session;
        this.tracker = tracker;
        this.userSession = userSession;
        this.graphRequester = graphRequester;
    }


    @Override
    public final void onCancel() {
        AppLogger.debugTagged(" Facebook ", " Login got canceled ");
        Analytics analytics = Analytics.instance;
        analytics.action = ActionName.cancel;
        analytics.screen = ScreenName.facebookSignIn;
        analytics.setEvent(EventName.signup);
    }

    @Override
    public final void onError(FacebookException exception) {
        AppLogger.debugTagged(" Facebook ", " Error in the login with exception is =  " + exception);
        // Logout happens only for authorization failures with a current token; every error is
        // tracked as signupFailed.
        if (exception instanceof FacebookAuthorizationException) {
            if (com.facebook.AccessToken.getCurrentAccessToken() != null) {
                view.logoutFacebook();
            }
        }
        Analytics analytics = Analytics.instance;
        analytics.action = ActionName.error;
        analytics.screen = ScreenName.facebookSignIn;
        analytics.setEvent(EventName.signupFailed);


    }

    @Override
    public final void onSuccess(Object result) {
        // The registered callback is untyped, so the result is cast to the login result that the
        // Facebook login delivers.
        com.facebook.login.LoginResult loginResult = (com.facebook.login.LoginResult) result;

        AppLogger.debugTagged(" Facebook ", " Facebook token is inside on success =  " + loginResult.getAccessToken().toString());

        tracker.setEventName("Signup Success");
        Analytics analytics = Analytics.instance;
        analytics.action = ActionName.success;
        analytics.screen = ScreenName.facebookSignIn;
        analytics.setEvent(EventName.signup);
        // The matching hideProgress comes in the graph callback, or in its catch block on failure.
        view.showProgress("One moment please...");
        accessToken =  loginResult.getAccessToken();
        GraphRequest mGraphRequest = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public final void onCompleted(org.json.JSONObject object, GraphResponse graphResponse) {
                try {
                    AppLogger.debugTagged(TAG,
                            "Face book response from server is = " + graphResponse);
                    // A missing JSON body becomes an empty name rather than null, so the split
                    // below still works.
                    String fullName = graphResponse.getJSONObject() != null
                            ? graphResponse.getJSONObject().optString("name") : "";

                    // For example, "Ana Maria Lopez" gives first name "Ana" and last name "Lopez".
                    // An empty name splits to one empty element, which gives an empty first and
                    // last name.
                    String[] nameArray = fullName.split(" ");

                    if (Profile.getCurrentProfile() != null) {
                        AppLogger.infoTagged("Link", String.valueOf(Profile.getCurrentProfile().getLinkUri()));
                    }

                    String profileImageUrl = "";
                    if (Profile.getCurrentProfile() != null) {
                        // A 200 by 200 picture URI is used only when a current Facebook profile
                        // exists; otherwise the URL stays empty.
                        profileImageUrl = Profile.getCurrentProfile().getProfilePictureUri(200, 200).toString();
                    }

                    view.hideProgress();

                    // The confirmation dialog opens while the signUp request below is already on
                    // its way, so both run at once.
                    view.showProfileConfirmation(
                            nameArray[0],
                            nameArray.length > 1 ? nameArray[nameArray.length - 1] : "",
                            profileImageUrl);

                    ProfileUpdateRequest loginRequest =
                            new ProfileUpdateRequest();

                    // Only the token is sent at this point; the email is added only on the 412
                    // path through promptForEmail.
                    loginRequest.facebookToken = accessToken.getToken();

                    AppLogger.debugTagged(TAG, " Facebook token received ");
                    api.signUp(loginRequest, signupCallback);

                } catch (Exception exception) {
                    exception.printStackTrace();
                    view.hideProgress();
                }
            }
        });
        // The helper runs the graph request with the id, name and email fields, and onCompleted
        // above receives the result.
        graphRequester.requestProfile(mGraphRequest, "id", "name", "email");

    }
}
