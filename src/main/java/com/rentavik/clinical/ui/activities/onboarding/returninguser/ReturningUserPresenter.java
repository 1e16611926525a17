package com.rentavik.clinical.ui.activities.onboarding.returninguser;

import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.sync.ClinicalDataStore;
import com.rentavik.clinical.sync.ClinicalService;

/**
 * Holds the intent data and parsed profile. The activity fills these fields after construction.
 */
public final class ReturningUserPresenter {

    private ClinicalDataStore dataStore;
    ReturningUserView view;

    ClinicalService service;

    UserProfile profile;

    String userId, userJson, token, apiVersion;

    public ReturningUserPresenter(ReturningUserView view, ClinicalService service,
                                  ClinicalDataStore dataStore) {
        this.service = service;
        this.view = view;
        this.dataStore = dataStore;
    }

    ResultCallback<ProfileUpdateRequest> updateCallback = new ResultCallback<ProfileUpdateRequest>() {
        @Override
        public void onResult(ProfileUpdateRequest response) {
            // A null response, a failed one, or one without a profile body (the gateway stores
            // the profile only from a body) all lead to onboarding rather than home.
            if (response != null && response.success && response.json != null) {
                view.openHome();
            } else {
                view.navigateHome();
            }
        }
    };
}
