/*
 * Returns a new UserSessionManager built from the Context its provider returns, by way of
 * AppModule.provideStorage.
 */
package com.rentavik.clinical.kt.modules;

import android.content.Context;

import com.rentavik.clinical.profile.UserSessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideStorageFactory implements Factory {
  private final Provider<Context> contextProvider;

  public ProvideStorageFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UserSessionManager get() {
      // Each call constructs a separate manager, so this factory itself shares no state between
      // callers; a null result throws NullPointerException.
      return Preconditions.checkNotNull(AppModule.provideStorage(contextProvider.get()),
              "Cannot return null from a non-@Nullable @Provides method");
  }
}
