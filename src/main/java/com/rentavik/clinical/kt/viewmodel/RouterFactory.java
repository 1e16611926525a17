/*
 * Creates the ScreenRouter by passing the StringResolver from its provider to
 * ViewModelModule.provideRouter, which builds the router around it.
 */
package com.rentavik.clinical.kt.viewmodel;

import com.rentavik.clinical.kt.navigation.ScreenRouter;
import com.rentavik.clinical.kt.config.StringResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RouterFactory implements Factory<ScreenRouter> {
  private final Provider<StringResolver> resourceProvider;

  public RouterFactory(Provider<StringResolver> resourceProvider) {
    this.resourceProvider = resourceProvider;
  }

  @Override
  public ScreenRouter get() {
    // checkNotNull turns a null router from the module into a NullPointerException.
    return Preconditions.checkNotNull(ViewModelModule.provideRouter(resourceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
