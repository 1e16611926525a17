/*
 * Creates a new NotificationViewModel on each get() from the Preferences its provider returns, by
 * way of AppModule.provideRepository.
 */
package com.rentavik.clinical.kt.modules;

import com.rentavik.clinical.kt.ui.NotificationViewModel;
import com.rentavik.clinical.sync.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideRepositoryFactory implements Factory {
    private final Provider<Preferences> preferenceProvider;

    public ProvideRepositoryFactory(Provider<Preferences> preferenceProvider) {
        this.preferenceProvider = preferenceProvider;
    }

    @Override
    public NotificationViewModel get() {
        // The Preferences provider is consulted on every call, so each view model gets whatever
        // the provider hands out at that moment; a null result throws NullPointerException.
        return Preconditions.checkNotNull(AppModule.provideRepository(preferenceProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
