/*
 * Turns the provided Context into a FeatureGate through the casts in AppModule.provideApplication;
 * a null result throws NullPointerException with the given message.
 */
package com.rentavik.clinical.kt.modules;

import android.content.Context;

import com.rentavik.clinical.kt.inject.FeatureGate;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideApplicationFactory implements Factory {
  private final Provider<Context> contextProvider;

  public ProvideApplicationFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public FeatureGate get() {
      // The context is fetched anew from the provider on each get(), so the casts run on every
      // call.
      return Preconditions.checkNotNull(AppModule.provideApplication(contextProvider.get()),
              "Cannot return null from a non-@Nullable @Provides method");
  }

}
