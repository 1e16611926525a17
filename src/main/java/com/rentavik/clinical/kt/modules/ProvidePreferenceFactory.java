/*
 * Supplies Preferences by passing a fresh Context from its provider to
 * AppModule.providePreferenceGeneral on every get().
 */
package com.rentavik.clinical.kt.modules;

import android.content.Context;

import com.rentavik.clinical.sync.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvidePreferenceFactory implements Factory {
    private final Provider<Context> contextProvider;

    public ProvidePreferenceFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public Preferences get() {
        // Throws NullPointerException with the message rather than returning null, so callers of
        // get() never receive a null Preferences.
        return Preconditions.checkNotNull(AppModule.providePreferenceGeneral(contextProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

}
