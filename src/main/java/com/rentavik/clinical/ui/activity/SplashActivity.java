/*
 * Routes the user out of the splash screen once a runnable posted with a 100 ms delay runs,
 * choosing one of three paths from stored preferences and session state. If an email and a
 * non-empty password are stored, it logs in through the data store. If an email is stored but the
 * password is empty or missing, it starts a Facebook login whose success triggers a Graph request
 * and then a sign-up with the Facebook token. Otherwise it uses the session profile, cached rounds
 * rows or a first-page talk fetch. The callbackManager links the callback registered in onCreate
 * to the results forwarded by onActivityResult, and both login flows share the progressDialog
 * field.
 */
package com.rentavik.clinical.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginResult;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.database.ContentUris;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.network.request.talk.TalkListRequest;
import com.rentavik.clinical.model.ApiResult;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.activities.home.HomeActivity;
import com.rentavik.clinical.ui.activities.onboarding.onboard.OnBoardingActivity;
import com.rentavik.clinical.ui.activities.onboarding.signup.ProfessionSelectionActivity;
import com.rentavik.clinical.util.AppLogger;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.clinical.util.DebugLog;
import com.rentavik.clinical.util.NetworkUtils;
import com.rentavik.pedrounds.R;

import java.util.Arrays;

public class SplashActivity extends BaseActivity {
    /**
     * Log tag used by the callbacks and the routing runnable.
     */
    public final String tag = SplashActivity.class.getSimpleName();

    /**
     * Milliseconds passed to postDelayed, so routing starts about 0.1 s after onCreate rather than
     * inside it.
     */
    private final int splashDelayMs = 100;

    /**
     * Set to this in onCreate; the login and talk-fetch callbacks use it as the source context for
     * onboarding intents.
     */
    Context context;

    /**
     * Receives the login callback registration in onCreate; onActivityResult must keep forwarding
     * to it, or the Facebook success, cancel and error callbacks never fire.
     */
    private CallbackManager callbackManager;
    /**
     * Shared by the Facebook sign-up flow and the stored-credential login; each flow creates a
     * fresh dialog before its request and dismisses it first thing in its result callback.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.activity_splash);

        // The SDK is initialized before LoginManager is used below, so this call has to stay ahead
        // of the callback registration.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = new CallbackManagerImpl();
        com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The callback is raw-typed, so the result arrives as Object and is cast
                        // back to the login result.
                        final LoginResult loginResult = (LoginResult) result;

                        AppLogger.debugTagged(tag, " Inside facebook success call back ");
                        Log.d(tag, " Inside getFacebookEmailId ");

                        // Builds a Graph "me" request for the new access token; its callback only
                        // reads the token again, so the returned JSON object and response are not
                        // used.
                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(org.json.JSONObject object, GraphResponse graphResponse) {
                                        // Any exception thrown while building the dialog or
                                        // sign-up request is caught and printed, leaving the user
                                        // on the splash screen.
                                        try {
                                            Log.d(tag, " inside oncompleted ");

                                            String facebookToken = loginResult.getAccessToken().getToken();
                                            Log.d(tag, " Inside login with fb ");

                                            // The dialog blocks the screen while sign-up runs;
                                            // touches outside it do not dismiss it.
                                            progressDialog = new ProgressDialog(SplashActivity.this);
                                            progressDialog.setMessage(getResources().getString(R.string.welcome_message_for_new_user));
                                            progressDialog.setCanceledOnTouchOutside(false);
                                            progressDialog.show();

                                            ProfileUpdateRequest apiRequest = new ProfileUpdateRequest();
                                            apiRequest.facebookToken = facebookToken;
                                            AppLogger.debugTagged("face book token ", " token received ");
                                            // Only facebookToken is set on the sign-up request;
                                            // the callback then handles one of three outcomes.
                                            DailyRoundApplication.getInstance().getDataStore().signUp(apiRequest,
                                                    new ResultCallback() {
                                                        @Override
                                                        public void onResult(Object obj) {
                                                            ProfileUpdateRequest response=(ProfileUpdateRequest)obj;
                                                            progressDialog.dismiss();
                                                            // On success, local files and preferences are wiped
                                                            // before moving to profession selection; the extras
                                                            // tell that screen this is a sign-up started from
                                                            // Facebook.
                                                            if (response.success) {

                                                                AppLogger.debugTagged("face book token ", " Inside result success ");
                                                                AppUtils.deleteLocalFolder();
                                                                AppUtils.getInstance().clearPreferences();
                                                                Intent intent = new Intent(SplashActivity.this,ProfessionSelectionActivity.class);
                                                                intent.putExtra("is_sign_up", true);
                                                                intent.putExtra("started_from", "facebook");
                                                                startActivity(intent);
                                                                // Finishing removes the splash from the back stack,
                                                                // so back from profession selection does not return
                                                                // here.
                                                                finish();
                                                            } else if (response.errorCode == 412){
                                                                View view = LayoutInflater.from(SplashActivity.this).inflate(R.layout.dlg_forgot_email, null);
                                                                view.findViewById(R.id.etForgotEmailPassword);
                                                                AppCompatDialog facebookPrefilledAlert = new AppCompatDialog(SplashActivity.this,R.style.Theme_AppCompat_Light_Dialog_Alert);
                                                                facebookPrefilledAlert.setContentView(view);
                                                                facebookPrefilledAlert.setCanceledOnTouchOutside(true);
                                                                facebookPrefilledAlert.show();
                                                            } else {
                                                                // Any other failure logs the custom message but
                                                                // toasts errorMessage, and no navigation happens.
                                                                AppLogger.debugTagged("face book token ", " Inside custom error message =  " + response.customErrorMessage);
                                                                Toast.makeText(SplashActivity.this, response.errorMessage, Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    });


                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }
                                    }
                                });

                        // Request the following params in the graph request.
                        Bundle parameters = new Bundle();
                        // Comma-separated Graph fields sent as the "fields" parameter of the
                        // request.
                        parameters.putString("fields", "id,name,email,gender, birthday");
                        request.setParameters(parameters);
                        // executeAsync returns at once; onCompleted above runs later with the
                        // response.
                        request.executeAsync();

                    }

                    @Override
                    public void onCancel() {
                        AppLogger.debugTagged(tag, " Facebook Login got canceled ");
                    }

                    @Override
                    public void onError(com.facebook.FacebookException exception) {
                        AppLogger.debugTagged(tag, " Error in the facebook login with exception is =  " + exception);
                        // Only authorization failures act further: if an access token is still
                        // current, LoginManager logs out, which clears it.
                        if (exception instanceof FacebookAuthorizationException) {
                            if (com.facebook.AccessToken.getCurrentAccessToken() != null) {
                                com.facebook.login.LoginManager.getInstance().logOut();
                            }

                        }
                    }
                });


        ((DailyRoundApplication) getApplicationContext()).mainHandler.postDelayed(new Runnable() {
            // Runs once on the application's main handler after splashDelayMs and picks exactly
            // one of the three branches below.
            public void run() {
                // This method will be executed once the timer is over

                final SharedPreferences sharedPreferences = getSharedPreferences("MEDENGAGELOG", Context.MODE_PRIVATE);
                if (sharedPreferences.contains("myemail") && sharedPreferences.contains("pswd") && sharedPreferences.getString("pswd", null).length() > 0) {

                    final String userEmail = sharedPreferences.getString("myemail", null);
                    final String userPassword = sharedPreferences.getString("pswd", null);
                    // When offline, only a toast is shown and no navigation happens, so the user
                    // stays on the splash screen.
                    if (NetworkUtils.isOnline(getApplicationContext())) {
                        AppLogger.debugTagged(" migration green app ", " inside is internet available ");
                        progressDialog = new ProgressDialog(SplashActivity.this);
                        progressDialog.setMessage(getResources().getString(R.string.welcome_message_for_new_user));
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();

                        ProfileUpdateRequest apiRequest = new ProfileUpdateRequest();
                        apiRequest.email = userEmail;
                        apiRequest.password = userPassword;
                        // Login sends the stored email and password; the response arrives as
                        // Object and is cast to the same request type.
                        DailyRoundApplication.getInstance().getDataStore().login(apiRequest, new ResultCallback() {
                            @Override
                            public void onResult(Object obj) {
                                ProfileUpdateRequest response=(ProfileUpdateRequest)obj;
                                progressDialog.dismiss();
                                // Success clears the local folder and preferences and opens
                                // HomeActivity; failure opens onboarding, then toasts errorMessage
                                // through the application context after finish.
                                if (response.success) {
                                    AppUtils.deleteLocalFolder();
                                    AppUtils.getInstance().clearPreferences();
                                    Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                                    startActivity(intent);
                                    finish();

                                } else {
                                    Intent intent = new Intent(context, OnBoardingActivity.class);
                                    startActivity(intent);
                                    AppLogger.debugTagged(tag, " Starting On Boarding Activity  ");
                                    finish();


                                    Log.d(tag, " Custome error message is = " + response.customErrorMessage);
                                    Toast.makeText(getApplicationContext(), response.errorMessage, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    } else
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_check_internet_settings), Toast.LENGTH_LONG).show();


                } else if (sharedPreferences.contains("myemail") && sharedPreferences.getString("pswd", "").length() <= 0) {
                    // Reached when myemail exists but pswd is missing or empty, because getString
                    // falls back to "" here; for example a stored email with pswd "" lands here.
                    if (NetworkUtils.isOnline(getApplicationContext())) {

                        // Starts Facebook login with three read permissions; the outcome returns
                        // through onActivityResult to the callback registered above.
                        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(SplashActivity.this, Arrays.asList("public_profile", "user_friends", "email"));
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_check_internet_settings), Toast.LENGTH_LONG).show();
                    }

                } else {
                    // Third branch, with no stored email: when the current session has no profile,
                    // the user goes straight to onboarding.
                    if (((DailyRoundApplication) getApplicationContext()).getCurrentSession().getProfile() == null) {
                        startActivity(new Intent(SplashActivity.this, OnBoardingActivity.class));
                        finish();

                    } else {

                        // Queries rounds rows whose type is 1, newest last_updated first; only
                        // whether at least one row exists is checked.
                        Cursor cursor = getContentResolver().query(
                                ContentUris.RoundsUris.notifyOnUri,
                                new String[]{"last_updated", "rounds_id", "type"},
                                "type = ? ",
                                new String[]{String.valueOf(1)},
                                "last_updated DESC");

                        if (cursor != null && cursor.moveToFirst()) {
                            // A cached row is enough to go home.
                            navigateHome();
                            // navigateHome only starts an activity and finishes, so the cursor is
                            // still closed here afterwards.
                            cursor.close();
                        } else {
                            // The query may return a cursor with no rows; it is closed before the
                            // network fallback.
                            if (cursor != null) {
                                cursor.close();
                            }
                            // The network is used when the query returns null or no rows. Page 0 of
                            // talks is fetched; success goes home, failure shows the error and
                            // goes to onboarding.
                            TalkListRequest request = new TalkListRequest();
                            request.fetchPage(0);

                            DailyRoundApplication.getInstance().getDataStore().submit(request, new ResultCallback() {
                                @Override
                                public void onResult(Object obj) {
                                    ApiResult response = (ApiResult) obj;
                                    if (response.isSuccess()) {
                                        navigateHome();
                                    } else {
                                        showShortToast(response.errorMessage);
                                        Intent intent = new Intent(context, OnBoardingActivity.class);
                                        startActivity(intent);
                                        DebugLog.debugWithTag(tag, " Starting On Boarding Activity  ");
                                        finish();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }, splashDelayMs);
    }

    /**
     * onStart, onResume and onPause only call super and add no behavior.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        // super runs first, then callbackManager gets the result so the Facebook login callback
        // can fire.
        callbackManager.onActivityResult(requestCode, responseCode, intent);
    }

    /**
     * Opens HomeActivity and finishes the splash; both the cached-row path and the successful talk
     * fetch use it.
     */
    final void navigateHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }
}
