package com.rentavik.clinical.ui.activities.onboarding.signup;

import com.rentavik.clinical.ui.activities.base.BaseView;

/**
 * Operations SignupPresenter drives on the profession step. In ProfessionSelectionActivity,
 * navigateHome asks for the image permissions and opens the image source dialog.
 */
public interface ProfessionView extends BaseView {

    void navigateHome();

    void openSpecialitySelection(int profession, String speciality);

    void showMciRegFields();

    void hideMciRegFields();

    void showSpecialityFields();

    void hideSpecialityFields();

    void setSpecialityText(String speciality);

    void resetSpecialityText();

    void setupImagePicker();

    void openPhoneNumber(int source);

    void encodeSelectedImage();
}
