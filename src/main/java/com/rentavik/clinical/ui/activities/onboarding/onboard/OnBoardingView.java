/*
 * Screen operations the onboarding presenter calls: prompts, dialogs, Facebook logout, and three
 * navigation targets, all implemented by the onboarding activity.
 */
package com.rentavik.clinical.ui.activities.onboarding.onboard;

import com.rentavik.clinical.ui.activities.base.BaseView;

public interface OnBoardingView extends BaseView {
    void promptForEmail(String token);

    void logoutFacebook();

    void showLoginFragment();

    void showProfileConfirmation(String firstName, String lastName, String url);

    void navigateHome();

    void navigateToHome();

    void navigateToProfessionSelection();

    void onContentReady();
}
