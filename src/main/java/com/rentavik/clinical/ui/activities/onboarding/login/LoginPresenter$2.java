package com.rentavik.clinical.ui.activities.onboarding.login;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.util.AppLogger;

/**
 * Gets the Graph profile, shows the name dialog, then sends the Facebook token to the server.
 */
final class LoginPresenter$2 implements GraphRequest.GraphJSONObjectCallback {
    final LoginPresenter presenter;
    final LoginResult loginResult;

    LoginPresenter$2(LoginPresenter presenter, LoginResult loginResult) {
        this.presenter = presenter;
        this.loginResult = loginResult;
    }

    @Override
    public final void onCompleted(org.json.JSONObject object, GraphResponse response) {
        try {
            AppLogger.debugTagged(LoginPresenter.TAG, "Face book response from server is = " + response);
            // optString yields "" when absent, so names[0] always exists.
            String name = response.getJSONObject() != null ? response.getJSONObject().optString("name") : "";
            // "First Middle Last" gives first "First" and last "Last". The middle part is dropped,
            // and a single word leaves last as "".
            String names[] = name.split(" ");
            String drawableUri = "";
            // With no current profile, the image uri stays "".
            if (Profile.getCurrentProfile() != null) {
                AppLogger.infoTagged("Link", String.valueOf(Profile.getCurrentProfile().getLinkUri()));
                drawableUri = Profile.getCurrentProfile().getProfilePictureUri(200, 200).toString();
            }
            presenter.view.hideProgress();
            presenter.view.showNameDialog(names[0], names.length > 1 ?
                    names[names.length - 1] : "", drawableUri);
            String token = loginResult.getAccessToken().getToken();
            ProfileUpdateRequest mobileUser = new ProfileUpdateRequest();
            mobileUser.facebookToken = token;
            AppLogger.debugTagged(LoginPresenter.TAG, " Facebook token received");
            // LoginPresenter$3 keeps the token for the 412 case.
            presenter.userRepository.signUp(mobileUser, new LoginPresenter$3(presenter, token));
        } catch (Exception e) {
            e.printStackTrace();
            presenter.view.hideProgress();
        }
    }
}
