/*
 * Supplies the Analytics object from AppModule.provideAnalytics, failing with NullPointerException
 * and the given message if that returns null.
 */
package com.rentavik.clinical.kt.modules;

import com.rentavik.clinical.analytics.Analytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideAnalyticsFactory implements Factory {
    @Override
    public Analytics get() {
        return Preconditions.checkNotNull(AppModule.provideAnalytics(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Holder idiom: the shared factory is created when InstanceHolder is first used, and create()
     * returns that same object every time.
     */
    public static final class InstanceHolder {
        private static final ProvideAnalyticsFactory INSTANCE = new ProvideAnalyticsFactory();

        public static ProvideAnalyticsFactory create() {
            return INSTANCE;
        }
    }

}
