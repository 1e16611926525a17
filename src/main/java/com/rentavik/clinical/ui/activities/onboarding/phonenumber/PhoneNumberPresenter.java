/*
 * Holds the phone number flow's state and talks to the server for PhoneNumberActivity.
 * setCountryCode either shows a detected code or starts a server lookup whose callback shows the
 * code it finds. Continue leads either through a status check, verifyCallback, to
 * submitPhoneNumber, or straight to submitPhoneNumber. That method stores the update locally and
 * sends it, and updateCallback then sends the view home. The activity sets sourceType and the
 * number fields directly before they are used.
 */
package com.rentavik.clinical.ui.activities.onboarding.phonenumber;

import android.text.TextUtils;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.analytics.ScreenName;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.profile.model.PhoneNumber;
import com.rentavik.clinical.network.ApiResponse;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.profile.UserSessionManager;
import com.rentavik.clinical.sync.ClinicalDataStore;
import com.rentavik.clinical.sync.ClinicalService;
import com.rentavik.clinical.util.ProfileParser;

import org.json.JSONObject;

public final class PhoneNumberPresenter {

    public static final String EXTRA_SOURCE_TYPE = "extra_source_type";

    public static final int SOURCE_TYPE_ONBOARDING = 1;

    /**
     * Set by the activity after construction; compared with SOURCE_TYPE_ONBOARDING to choose the
     * progress message.
     */
    int sourceType;

    PhoneNumberView view;

    ClinicalService service;

    Analytics analytics;

    private ClinicalDataStore dataStore;

    UserSessionManager sessionManager;

    /**
     * Last values entered on continue; verifyCallback reads them when its result arrives.
     */
    String phoneNumber, countryCode;

    /**
     * invalidNumber becomes true after a failed check, and from then on continue submits without
     * checking unless skipped is true; skipped is set by the skip dialog.
     */
    boolean invalidNumber, skipped;

    public PhoneNumberPresenter(PhoneNumberView view, ClinicalService service,
                                ClinicalDataStore dataStore, UserSessionManager sessionManager,
                                Analytics analytics) {
        this.view = view;
        this.service = service;
        this.analytics = analytics;
        this.dataStore = dataStore;
        this.sessionManager = sessionManager;
        this.skipped = false;
    }

    /**
     * A non-empty code is lowercased and shown. A null or empty one starts a service lookup, whose
     * callback shows the dialing code of the country it finds.
     */
    public final void setCountryCode(String countryCode) {
        if (!TextUtils.isEmpty(countryCode)) {
            applyCountryCode(countryCode.toLowerCase());
        } else {
            lookupCountryCode();
        }
    }

    private void applyCountryCode(String countryCode) {
        // Adds a leading plus only when it is missing: "91" becomes "+91", while "+44" stays as it
        // is.
        String displayCode = countryCode.startsWith("+") ? countryCode : "+" + countryCode;
        view.setCountryCode(displayCode);
        view.focusPhoneNumber();
        view.restartPhoneEntry();
    }

    private final ResultCallback<ApiResponse> countryCodeCallback = new ResultCallback<ApiResponse>() {
        @Override
        public void onResult(ApiResponse response) {
            // Progress is hidden before parsing so it clears even when the body cannot be read.
            view.hideProgress();
            try {
                String countryCode = new JSONObject(response.json).getString("countryCode");
                applyCountryCode(ProfileParser.lookupDialingCode(DailyRoundApplication.getInstance().getResources(), countryCode));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void lookupCountryCode() {
        view.showProgress("Finding your country code");
        // An empty ApiResponse is sent as the request; the answer arrives in countryCodeCallback.
        service.submit(new ApiResponse(), countryCodeCallback);
    }

    final ResultCallback<Boolean> verifyCallback = new ResultCallback<Boolean>() {
        @Override
        public void onResult(Boolean response) {
            // true saves the number; false logs the entered number as the event detail, flags it
            // invalid and keeps the user on the screen.
            if (response.booleanValue()) {
                submitPhoneNumber(countryCode, phoneNumber);
            } else {

                Analytics uat = Analytics.instance;
                uat.action = ActionName.signup;
                uat.screen = ScreenName.phoneNumberScreen;
                uat.setEvent(new EventName("Invalid mobile number").withDetail(countryCode + phoneNumber));

                invalidNumber = true;
                view.hideProgress();
                view.showShortToast("Invalid mobile number");
            }
        }
    };

    public final void submitPhoneNumber(String countryCode, String phoneNumber) {
        ProfileUpdateRequest request = new ProfileUpdateRequest();
        request.userId = sessionManager.userId;
        request.phoneUpdated = true;
        PhoneNumber phoneNum = new PhoneNumber(countryCode, phoneNumber);
        request.phoneJson = phoneNum.toJson();

        // The same request, with phoneUpdated true, is written to the data store before the
        // network update is sent.
        dataStore.writeTask(request);

        service.update(request, updateCallback);
    }

    private final ResultCallback<ProfileUpdateRequest> updateCallback = new ResultCallback<ProfileUpdateRequest>() {
        @Override
        public void onResult(ProfileUpdateRequest response) {

            // The response is not inspected: home opens after any result, and the skipped event is
            // logged first when the skip flag is set.
            if (skipped) {

                Analytics uat = analytics;
                uat.action = ActionName.signup;
                uat.screen = ScreenName.phoneNumberScreen;
                uat.setEvent(EventName.skipped);
            }

            view.navigateHome();
        }
    };
}
