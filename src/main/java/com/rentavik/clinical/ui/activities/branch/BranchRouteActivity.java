/*
 * Routes a launch from a Branch link or from createIntent while a full-screen splash layout is
 * shown. For a signed-in user, onCreate starts a Branch session whose callback opens the screen
 * named by the link's contentID and contentType. onStart runs next. Unless the intent carries
 * direct_launch, it sends a signed-in user to HomeActivity. For a signed-out user it starts a
 * session whose callback handles password-reset links, or goes to onboarding or home. onNewIntent
 * stores each newer intent because both steps read getIntent().
 */
package com.rentavik.clinical.ui.activities.branch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activities.home.HomeActivity;
import com.rentavik.clinical.ui.activities.onboarding.onboard.OnBoardingActivity;
import com.rentavik.clinical.ui.activities.talk.TalkDetailActivity;
import com.rentavik.clinical.ui.activity.CaseDetailsActivity;
import com.rentavik.clinical.ui.activity.FlipCaseActivity;
import com.rentavik.clinical.ui.discussion.PointOfCareFragment;
import com.rentavik.clinical.ui.pharma.activities.MoleculeDetailActivity;
import com.rentavik.clinical.util.AppLogger;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.pedrounds.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BranchRouteActivity extends BaseActivity {

	/**
	 * With direct_launch set to true, onStart returns before its home or onboarding navigation,
	 * which leaves routing to the session callback started in onCreate.
	 */
	public static Intent createIntent(Context context, String contentType, String contentId) {
		Intent intent = new Intent(context, BranchRouteActivity.class);
		intent.putExtra("content_id", contentId);
		intent.putExtra("content_type", contentType);
		intent.putExtra("direct_launch", true);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialize and retrieve the singleton for the Branch object. Signed out, onStart starts the
		// session: the link service refuses a second start while one is running.
		if (AppUtils.getInstance().getUserInfo() != null)
		Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
			@Override
			public final void onInitFinished(JSONObject referringParams, BranchError error) {
				// Content links are followed only when the session has a user and the link service
				// answered without error (its params are null on error). Otherwise this callback
				// opens nothing.
				if (error == null && getApp().getCurrentSession().getProfile() != null) {
					AppLogger.debugTagged("BRANCH init session ", "Json object received");
					// A link without contentID opens nothing. If contentType is missing, getString
					// throws JSONException, which is caught and printed, so no screen opens.
					if (referringParams.has("contentID")) {
						try {
							String contentID = referringParams.getString("contentID");
							String contentType = referringParams.getString("contentType");
							// Type matching ignores case, so "CASE" and "case" both open
							// CaseDetailsActivity. An unknown type opens nothing. This activity is
							// not finished on any of these paths.
							if (contentType.equalsIgnoreCase("case_flip")) {
								startActivity(FlipCaseActivity.createIntent(BranchRouteActivity.this, contentID, false));
							} else if (contentType.equalsIgnoreCase("case")) {
								Intent intent = new Intent(BranchRouteActivity.this, CaseDetailsActivity.class);
								intent.putExtra("case_id", contentID);
								startActivity(intent);
							} else if (contentType.equalsIgnoreCase("talk")) {
								startActivity(TalkDetailActivity.createIntentForTalk(BranchRouteActivity.this, contentID));
							} else if (contentType.equalsIgnoreCase("file")) {
								startActivity(SingleFragmentActivity.createIntent(BranchRouteActivity.this, 115, "Library", PointOfCareFragment.forFile(contentID)));
							} else if (contentType.equalsIgnoreCase("pharma")) {
								startActivity(MoleculeDetailActivity.createIntent(BranchRouteActivity.this, contentID));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}, this.getIntent().getData(), this);

		// The no-title feature must be requested before setContentView; Android throws an
		// exception if it is requested later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		final boolean goForward = getIntent().getBooleanExtra("direct_launch", false);
	}

	/**
	 * Finishing after starting HomeActivity keeps Back from returning to the splash screen.
	 */
	public final void navigateHome() {
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}

	@Override
	public void onStart() {
		super.onStart();

		Branch branch = Branch.getInstance();
		// Launches built by createIntent skip all navigation here, so the splash stays up until
		// the onCreate callback opens a screen.
		if (getIntent().getBooleanExtra("direct_launch", false))
			return;

		// A signed-out user gets the session here. A signed-in user already got one in onCreate
		// and goes straight home.
		if (AppUtils.getInstance().getUserInfo() == null) {
			branch.initSession(new Branch.BranchReferralInitListener() {
				@Override
				public final void onInitFinished(JSONObject referringParams, BranchError error) {
					if (error == null) {
						Log.d("Branch", "Referring params received");
						// optString returns an empty string for a missing key, so a link without
						// content_type fails the isEmpty check and this callback opens nothing.
						String contentType = referringParams.optString("content_type");
						String contentID = referringParams.optString("content_id");
						if (!TextUtils.isEmpty(contentType)) {
							if (TextFormatter.equalsNonNull(contentType, "signin")) {
								String token = referringParams.optString("reset_token");
								showProgress("Loading");
								ProfileUpdateRequest request = new ProfileUpdateRequest();
								request.resetToken = token;
								request.passwordReset = true;
								// Sends the link's reset_token with passwordReset set. The
								// progress shown above is hidden when the result arrives. A null
								// response or success of false leads to onboarding; success leads
								// home.
								DailyRoundApplication.getInstance().getDataStore().resetPassword(request, new ResultCallback() {
									@Override
									public final void onResult(Object object) {
										ProfileUpdateRequest response = (ProfileUpdateRequest) object;
										hideProgress();
										if (response == null || !response.success) {
											startActivity(new Intent(BranchRouteActivity.this, OnBoardingActivity.class));
											finish();
										} else {
											navigateHome();
										}
									}
								});
							} else {
								// Any other non-empty content type goes to onboarding when no user
								// info is stored, and home otherwise.
								boolean loginStatus = AppUtils.getInstance().getUserInfo() == null ? false : true;
								if (!loginStatus) {
									startActivity(new Intent(BranchRouteActivity.this, OnBoardingActivity.class));
									finish();
								} else {
									navigateHome();
								}
							}
						}
					} else {
						// A session error sends the user to onboarding and then logs the error's
						// message.
						startActivity(new Intent(BranchRouteActivity.this, OnBoardingActivity.class));
						finish();
						Log.i("MyApp", error.getMessage());
					}
				}
			}, this.getIntent().getData(), this);
		} else {
			navigateHome();
		}
	}

	@Override
	public void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes the next onStart read the new link's data and
		// direct_launch flag, not the first launch's.
		this.setIntent(intent);
	}

}
