/*
 * Holds the profession screen's selection state and decides which form sections show for each
 * profession. The activity reads and writes these package fields directly, calls setProfession
 * when a radio changes, and hands submitCallback to the profile service.
 */
package com.rentavik.clinical.ui.activities.onboarding.signup;

import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.profile.UserSessionManager;
import com.rentavik.clinical.sync.ClinicalDataStore;
import com.rentavik.clinical.sync.ClinicalService;
import com.rentavik.clinical.sync.Preferences;

public final class SignupPresenter {

    ProfessionView view;

    /**
     * Copied from the launch intent and passed on to the phone number screen.
     */
    int source;

    /**
     * -1 means no profession has been chosen yet, which blocks submission.
     */
    int profession = -1;

    ClinicalService profileService;

    ClinicalDataStore profileRepository;

    // Current user session
    UserSessionManager tracker;

    // Preferences
    Preferences preferences;

    /**
     * Base64 photo written by ImageEncodingTask, or null when no photo was picked.
     */
    String imageData;

    /**
     * Speciality selected for the professional. Required for doctors, students and healthcare professionals.
     */
    String speciality;

    // MCI Input
    String mciRegNumber;

    /**
     * Opens the phone number screen for any result; the result itself is not inspected.
     */
    final ResultCallback<ProfileUpdateRequest> submitCallback = new ResultCallback<ProfileUpdateRequest>() {
        @Override
        public final void onResult(ProfileUpdateRequest result) {
            view.openPhoneNumber(source);
        }
    };


    public SignupPresenter(ProfessionView view, ClinicalService profileService
            , ClinicalDataStore profileRepository, UserSessionManager tracker
            , Preferences preferences) {
        this.view = view;
        this.profileService = profileService;
        this.profileRepository = profileRepository;
        this.tracker = tracker;
        this.preferences = preferences;
    }


    // Profession codes: 1 doctor, 2 student, 4 healthcare professional, 5 not a healthcare professional
    public final void setProfession(int profession) {
        // A speciality is kept only when the same profession is chosen again. Switching, for
        // example from doctor (1) to student (2), clears it, resets the label and hides the MCI
        // fields that only doctors see.
        switch (profession) {
            case 2: {
                if (this.profession != 2) {
                    speciality = "";
                    view.resetSpecialityText();
                }
                view.hideMciRegFields();
                view.showSpecialityFields();
                break;
            }

            case 4 : {
                if (this.profession != 4) {
                    speciality = "";
                    view.resetSpecialityText();
                }
                view.hideMciRegFields();
                view.showSpecialityFields();
                break;
            }

            case 1 : {
                if (this.profession != 1) {
                    speciality = "";
                    view.resetSpecialityText();
                }
                view.showMciRegFields();
                view.showSpecialityFields();
                break;
            }

            case 5: {
                // Code 5 always clears the speciality and hides both sections, so submission skips
                // the speciality check.
                speciality = "";
                view.hideMciRegFields();
                view.hideSpecialityFields();
                break;
            }

            default: {
                view.hideMciRegFields();
                view.hideSpecialityFields();
                this.profession = -1;
                break;
            }
        }
        this.profession = profession;
    }

}
