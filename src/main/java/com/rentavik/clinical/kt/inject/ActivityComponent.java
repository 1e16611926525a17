/*
 * Injector for one activity instance, created through its Builder factory.
 */
package com.rentavik.clinical.kt.inject;

import dagger.android.AndroidInjector;

public interface ActivityComponent extends AndroidInjector {

    interface Builder extends AndroidInjector.Factory {
    }
}
