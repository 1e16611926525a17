/*
 * Asks the context provider for a Context on each get() and passes it to AppModule.provideDevice,
 * which delegates to ProfileRepository.create.
 */
package com.rentavik.clinical.kt.modules;

import android.content.Context;

import com.rentavik.clinical.media.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideDeviceFactory implements Factory {
  private final Provider<Context> contextProvider;

  public ProvideDeviceFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ProfileRepository get() {
      // checkNotNull throws NullPointerException with the message if create returns null;
      // otherwise the value passes through unchanged.
      return Preconditions.checkNotNull(AppModule.provideDevice(contextProvider.get()),
              "Cannot return null from a non-@Nullable @Provides method");
  }

}
