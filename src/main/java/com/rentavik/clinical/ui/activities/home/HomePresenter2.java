/*
 * Home presenter that adds no behaviour of its own and only builds its parent from the same
 * dependencies. Its constructor takes the component third, and the super call moves it to after
 * the play-services check, as HomePresenter expects.
 */
package com.rentavik.clinical.ui.activities.home;

import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.profile.UserSessionManager;
import com.rentavik.clinical.sync.ClinicalDataStore;
import com.rentavik.clinical.sync.ClinicalService;
import com.rentavik.clinical.sync.Component;
import com.rentavik.clinical.sync.Preferences;
import com.rentavik.clinical.util.PlayServicesCheck;

public final class HomePresenter2 extends HomePresenter {

    public HomePresenter2(HomeView homeView, ClinicalService clinicalService, Component component, ClinicalDataStore dataStore, Preferences pref, UserSessionManager userSessionManager, PlayServicesCheck playServicesCheck, String userToken, Analytics analytics) {
        // Argument order differs from this constructor's parameter order, so reordering either
        // list must keep each value matched to the parent's parameter.
        super(homeView, clinicalService, dataStore, pref, userSessionManager, playServicesCheck, component, userToken, analytics);

    }
}
