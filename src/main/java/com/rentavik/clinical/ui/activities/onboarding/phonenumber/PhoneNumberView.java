/*
 * Operations PhoneNumberPresenter calls on its screen, on top of the base view's toast and
 * progress calls.
 */
package com.rentavik.clinical.ui.activities.onboarding.phonenumber;

import com.rentavik.clinical.ui.activities.base.BaseView;

public interface PhoneNumberView extends BaseView {
    void setCountryCode(String countryCode);

    void navigateHome();

    void restartPhoneEntry();

    void detectCountryCode();

    void focusPhoneNumber();

    void showSkipDialog();
}
