/*
 * Supplies the ChoiceViewModel from the choice.view package, built by
 * ViewModelModule.provideRouterViewModel around a router taken from the provider.
 */
package com.rentavik.clinical.kt.viewmodel;

import androidx.lifecycle.ViewModel;

import com.rentavik.clinical.kt.navigation.ScreenRouter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RouterViewModelFactory implements Factory<ViewModel> {
  private final Provider<ScreenRouter> routerProvider;

  public RouterViewModelFactory(Provider<ScreenRouter> routerProvider) {
    this.routerProvider = routerProvider;
  }

  @Override
  public ViewModel get() {
    // This is a different class from the menu-package ChoiceViewModel that StringViewModelFactory
    // yields.
    return Preconditions.checkNotNull(ViewModelModule.provideRouterViewModel(routerProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

}
