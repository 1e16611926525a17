/*
 * Handles the result of a signup call and steers the signup screen through SignupView. On success
 * it records the signup in analytics, starts a background sync and moves on. A 409 status reports
 * an already registered email, and any other failure shows a generic error. The view fills in
 * request and calls service with responseCallback, so request is set before the callback runs.
 */
package com.rentavik.clinical.ui.activities.onboarding.signup;

import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.analytics.ScreenName;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.sync.ClinicalService;
import com.rentavik.clinical.util.AppUtils;

public final class SignupController {

    SignupView view;

    ClinicalService service;

    ProfileUpdateRequest request;

    // Tracker
    Analytics tracker;

    final ResultCallback<ProfileUpdateRequest> responseCallback = new ResultCallback<ProfileUpdateRequest>() {
        @Override
        public final void onResult(ProfileUpdateRequest response) {
            // Progress is hidden inside a try block, so a failure there still lets the outcome
            // below be handled.
            try {
                view.hideProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (response.success) {
                AppUtils.getInstance().selectedTopic = "signup";

                // The null check keeps the callback from failing if the view did not store the
                // request.
                if (request != null)
                    Analytics.instance.trackSignup(request.email);
                tracker.action = ActionName.success;
                tracker.screen = ScreenName.emailSignUp;
                tracker.setEvent(EventName.signup);
                tracker.setEventName("Signup Success");
                view.startBackgroundSync();
                view.navigateHome();
            } else if (response.statusCode == 409) {
                view.showEmailRegisteredError();
                // Track email already registered error
                Analytics analytics = Analytics.instance;
                analytics.action = ActionName.error;
                analytics.screen = ScreenName.emailAlreadyRegistered;
                analytics.setEvent(EventName.signup);

            } else {
                view.showSignupError();
                Analytics analytics = Analytics.instance;
                analytics.action = ActionName.error;
                analytics.screen = ScreenName.emailSignUp;
                analytics.setEvent(EventName.signupFailed);
            }

        }
    };


    public SignupController(SignupView view
            , ClinicalService service, Analytics tracker) {
        this.view = view;
        this.service = service;
        this.tracker = tracker;
    }


}
