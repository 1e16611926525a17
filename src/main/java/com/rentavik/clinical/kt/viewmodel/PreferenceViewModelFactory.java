/*
 * Creates an AccountViewModel as a ViewModel. It takes preferences, the clinical data store, a
 * string resolver and a router from their providers and passes them to
 * ViewModelModule.providePreferenceViewModel, which forwards them to the constructor in the same
 * order.
 */
package com.rentavik.clinical.kt.viewmodel;

import androidx.lifecycle.ViewModel;

import com.rentavik.clinical.sync.ClinicalDataStore;
import com.rentavik.clinical.sync.Preferences;
import com.rentavik.clinical.kt.navigation.ScreenRouter;
import com.rentavik.clinical.kt.config.StringResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PreferenceViewModelFactory implements Factory<ViewModel> {
  private final Provider<Preferences> preferenceProvider;
  private final Provider<ClinicalDataStore> databaseProvider;
  private final Provider<StringResolver> resourceProvider;
  private final Provider<ScreenRouter> routerProvider;

  public PreferenceViewModelFactory(Provider<Preferences> preferenceProvider,
      Provider<ClinicalDataStore> databaseProvider, Provider<StringResolver> resourceProvider, Provider<ScreenRouter> routerProvider) {
    this.preferenceProvider = preferenceProvider;
    this.databaseProvider = databaseProvider;
    this.resourceProvider = resourceProvider;
    this.routerProvider = routerProvider;
  }

  @Override
  public ViewModel get() {
    // The four providers are read in declaration order on every call. A null result from the
    // module becomes a NullPointerException carrying the message below.
    return Preconditions
        .checkNotNull(ViewModelModule.providePreferenceViewModel(preferenceProvider.get(), databaseProvider.get(),
            resourceProvider.get(), routerProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }




}
