/*
 * Holds the fragment's view and analytics tracker so click handlers can log an event and then call
 * the view.
 */
package com.rentavik.clinical.ui.activities.onboarding.onboard;

import com.rentavik.clinical.analytics.Analytics;

public final class LoginFragmentPresenter {

    Analytics tracker;
    LoginFragmentView view;

    public LoginFragmentPresenter(LoginFragmentView view, Analytics tracker){
        this.view = view;
        this.tracker = tracker;
    }
}
