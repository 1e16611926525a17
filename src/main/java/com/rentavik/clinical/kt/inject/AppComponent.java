/*
 * Root injector for the application; its Builder takes the application instance, then builds the
 * component.
 */
package com.rentavik.clinical.kt.inject;

import com.rentavik.clinical.DailyRoundApplication;

import dagger.android.AndroidInjector;

public interface AppComponent extends AndroidInjector<DailyRoundApplication> {

    interface Builder {

        Builder application(DailyRoundApplication application);

        AppComponent build();
    }
}
