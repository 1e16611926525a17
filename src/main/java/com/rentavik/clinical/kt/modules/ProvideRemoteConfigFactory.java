/*
 * Produces the configured remote config by giving AppModule.provideRemoteConfig the Preferences
 * from its provider, whose stored interval decides fetch throttling.
 */
package com.rentavik.clinical.kt.modules;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.rentavik.clinical.sync.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideRemoteConfigFactory implements Factory {
  private final Provider<Preferences> preferenceProvider;

  public ProvideRemoteConfigFactory(Provider<Preferences> preferenceProvider) {
    this.preferenceProvider = preferenceProvider;
  }

  @Override
  public FirebaseRemoteConfig get() {
    // An IllegalArgumentException from a negative stored interval propagates out of get()
    // unchanged; checkNotNull is never reached in that case.
    return Preconditions.checkNotNull(AppModule.provideRemoteConfig(preferenceProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

}
