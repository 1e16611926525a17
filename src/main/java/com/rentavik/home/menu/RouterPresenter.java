/*
 * Exposes MenuViewModel as a final class whose constructor passes the connectivity gate, the home
 * data repository and the screen router straight to the superclass, adding no behaviour of its
 * own.
 */
package com.rentavik.home.menu;

import com.rentavik.clinical.kt.g.home.menu.HomeDataRepository;
import com.rentavik.clinical.kt.g.home.menu.MenuViewModel;
import com.rentavik.clinical.kt.inject.FeatureGate;
import com.rentavik.clinical.kt.navigation.ScreenRouter;

public final class RouterPresenter extends MenuViewModel {

    public RouterPresenter(FeatureGate connectivity, HomeDataRepository repository, ScreenRouter router) {

        super(connectivity, repository, router);
    }
}
