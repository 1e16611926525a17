/*
 * Supplies a RouterPresenter as a ViewModel by fetching a feature gate, a home data repository and
 * a router from providers and passing them, in that order, to
 * ViewModelModule.provideConnectivityViewModel.
 */
package com.rentavik.clinical.kt.viewmodel;

import androidx.lifecycle.ViewModel;

import com.rentavik.clinical.kt.inject.FeatureGate;
import com.rentavik.clinical.kt.g.home.menu.HomeDataRepository;
import com.rentavik.clinical.kt.navigation.ScreenRouter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConnectivityViewModelFactory implements Factory<ViewModel> {
  private final Provider<FeatureGate> connectivityProvider;
  private final Provider<HomeDataRepository> repositoryProvider;
  private final Provider<ScreenRouter> routerProvider;

  public ConnectivityViewModelFactory(Provider<FeatureGate> connectivityProvider,
                                      Provider<HomeDataRepository> repositoryProvider,
      Provider<ScreenRouter> routerProvider) {
    this.connectivityProvider = connectivityProvider;
    this.repositoryProvider = repositoryProvider;
    this.routerProvider = routerProvider;
  }

  @Override
  public ViewModel get() {
    // The argument order must match provideConnectivityViewModel's signature. checkNotNull throws
    // a NullPointerException with the given message if the module returns null.
    return Preconditions
        .checkNotNull(ViewModelModule.provideConnectivityViewModel(connectivityProvider.get(), repositoryProvider.get(),
            routerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
