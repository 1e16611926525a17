/*
 * Factory that builds a RemoteConfigSync from a FirebaseRemoteConfig and a Preferences provider,
 * returning a new object on every get().
 */
package com.rentavik.clinical.kt.config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.rentavik.clinical.sync.Preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Creates {@link RemoteConfigSync} instances.
 */
public final class RemoteConfigSyncFactory implements Factory {
    private final Provider<FirebaseRemoteConfig> remoteConfigProvider;
    private final Provider<Preferences> preferencesProvider;

    public RemoteConfigSyncFactory(Provider<FirebaseRemoteConfig> remoteConfigProvider,
                                   Provider<Preferences> preferencesProvider) {
        this.remoteConfigProvider = remoteConfigProvider;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public final Object get() {
        // Both providers are queried on each call; in DaggerAppComponent both are DoubleCheck
        // singletons, so every RemoteConfigSync built here shares one FirebaseRemoteConfig and one
        // Preferences.
        FirebaseRemoteConfig remoteConfig = remoteConfigProvider.get();
        Preferences preferences = preferencesProvider.get();
        return new RemoteConfigSync(remoteConfig, preferences);
    }
}
