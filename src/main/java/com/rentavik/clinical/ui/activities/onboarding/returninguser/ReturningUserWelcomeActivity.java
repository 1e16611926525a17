/*
 * Welcome screen for a user who already has an account, built from a profile JSON passed in the
 * launch intent. onCreate parses that profile and fills the name, specialty and two button labels,
 * or closes the screen when it cannot be parsed. Continue sends a named request with the passed
 * token and the profile's user id. The presenter's callback then opens home on a successful
 * response with a body, and onboarding otherwise. Skip goes straight to onboarding.
 */
package com.rentavik.clinical.ui.activities.onboarding.returninguser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.activities.home.HomeActivity;
import com.rentavik.clinical.ui.activities.onboarding.onboard.OnBoardingActivity;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.util.ProfileParser;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.pedrounds.R;

public class ReturningUserWelcomeActivity extends BaseActivity implements ReturningUserView {

    /**
     * The extra keys here must match those read in onCreate; version may be null, which onCreate
     * replaces with a default.
     */
    public static Intent createIntent(Context context, String userId, String json, String token, String version) {
        Intent i = new Intent(context, ReturningUserWelcomeActivity.class);
        i.putExtra("user_json", json);
        i.putExtra("user_id", userId);
        i.putExtra("token", token);
        i.putExtra("api_version", version);
        return i;
    }

    private ReturningUserPresenter presenter;

    private TextView nameView, specialtyView, continueView, skipView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_returning_user_welcome);

        String json = getIntent().getStringExtra("user_json");
        String userId = getIntent().getStringExtra("user_id");
        String token = getIntent().getStringExtra("token");
        String version = getIntent().getStringExtra("api_version");

        presenter = new ReturningUserPresenter(
                this,
                DailyRoundApplication.getInstance().getDataStore(),
                DailyRoundApplication.getInstance().getUserRepository());

        presenter.userId = userId;
        presenter.userJson = json;
        presenter.token = token;
        // Falls back to "v3.1" when no API version was passed; the value is handed to submitNamed
        // on continue.
        presenter.apiVersion = version == null ? "v3.1" : version;

        nameView = (RoundsTextView) findViewById(R.id.activity_returning_user_welcome_name);
        specialtyView = (RoundsTextView) findViewById(R.id.activity_returning_user_welcome_specialty);

        continueView = (RoundsTextView) findViewById(R.id.activity_returning_user_continue);
        skipView = (RoundsTextView) findViewById(R.id.activity_returning_user_skip);

        continueView.setOnClickListener(this);
        skipView.setOnClickListener(this);

        // A null profile shows a toast and calls finishScreen; the click listeners are already
        // attached by then.
        presenter.profile = ProfileParser.parseUserProfile(presenter.userId, presenter.userJson);
        if (presenter.profile == null) {
            presenter.view.showShortToast("No user info found to welcome");
            presenter.view.finishScreen();
        } else {
            presenter.view.setName(TextFormatter.getDisplayName(presenter.profile));
            presenter.view.setSpecialty(presenter.profile.getDisplayTitle());
            // Both labels take the username and format it into their own string resource.
            presenter.view.setContinueLabel(presenter.profile.username);
            presenter.view.setSkipLabel(presenter.profile.username);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_returning_user_continue:
                // The request carries only the token and the parsed profile's user id;
                // updateCallback picks the next screen from the reply.
                ProfileUpdateRequest request = new ProfileUpdateRequest();
                request.token = presenter.token;
                request.userId = presenter.profile.userId;
                presenter.service.submitNamed(presenter.apiVersion, request, presenter.updateCallback);
                break;

            case R.id.activity_returning_user_skip:
                // Skip sends no request.
                presenter.view.navigateHome();
                break;
        }
    }

    @Override
    public final void navigateHome() {
        // Despite the name this starts onboarding, not home; skip and an unsuccessful continue
        // both end here.
        startActivity(new Intent(this, OnBoardingActivity.class));
        finish();
    }

    @Override
    public final void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    public final void setName(String name) {
        nameView.setText(name);
    }

    @Override
    public final void setSpecialty(String specialy) {
        specialtyView.setText(specialy);
    }

    @Override
    public final void setContinueLabel(String labelText) {
        continueView.setText(getString(R.string.text_onboarding_continue, labelText));
    }

    @Override
    public final void setSkipLabel(String labelText) {
        skipView.setText(getString(R.string.text_onboarding_skip, labelText));
    }
}
