/*
 * Actions the onboarding login screen can trigger; the onboarding login fragment implements each
 * by opening the matching screen.
 */
package com.rentavik.clinical.ui.activities.onboarding.onboard;

import com.rentavik.clinical.ui.activities.base.SessionRefreshable;

public interface LoginFragmentView extends SessionRefreshable {

    void openLogin();


    void openPrivacyPolicy();


    void openSignup();


    void startFacebookLogin();
}
