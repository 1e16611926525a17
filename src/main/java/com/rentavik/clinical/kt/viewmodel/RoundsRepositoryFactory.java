/*
 * Builds the HomeDataRepository by collecting the clinical service, data store, Play Services
 * check, user session manager, preferences and profile repository from providers. It passes them
 * to ViewModelModule.provideRoundsRepository. The module swaps the last two when it calls the
 * HomeDataRepository constructor, placing the profile repository before preferences. Any change to
 * the constructor or to the module signature must keep these two orders aligned.
 */
package com.rentavik.clinical.kt.viewmodel;

import com.rentavik.clinical.profile.UserSessionManager;
import com.rentavik.clinical.media.ProfileRepository;
import com.rentavik.clinical.sync.ClinicalDataStore;
import com.rentavik.clinical.sync.ClinicalService;
import com.rentavik.clinical.sync.Preferences;
import com.rentavik.clinical.kt.g.home.menu.HomeDataRepository;
import com.rentavik.clinical.util.PlayServicesCheck;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RoundsRepositoryFactory implements Factory<HomeDataRepository> {
  private final Provider<ClinicalService> roundsApiProvider;
  private final Provider<ClinicalDataStore> databaseProvider;
  private final Provider<PlayServicesCheck> contextUtilsProvider;
  private final Provider<UserSessionManager> accountDetailsProvider;
  private final Provider<Preferences> preferenceProvider;
  private final Provider<ProfileRepository> userInfoCacheProvider;

  public RoundsRepositoryFactory(Provider<ClinicalService> roundsApiProvider,
      Provider<ClinicalDataStore> databaseProvider, Provider<PlayServicesCheck> contextUtilsProvider,
      Provider<UserSessionManager> accountDetailsProvider, Provider<Preferences> preferenceProvider,
      Provider<ProfileRepository> userInfoCacheProvider) {
    this.roundsApiProvider = roundsApiProvider;
    this.databaseProvider = databaseProvider;
    this.contextUtilsProvider = contextUtilsProvider;
    this.accountDetailsProvider = accountDetailsProvider;
    this.preferenceProvider = preferenceProvider;
    this.userInfoCacheProvider = userInfoCacheProvider;
  }

  @Override
  public HomeDataRepository get() {
    // All six providers are queried on each call. If the module returns null, checkNotNull throws
    // instead of handing a null repository to the view models that depend on it.
    return Preconditions
        .checkNotNull(ViewModelModule.provideRoundsRepository(roundsApiProvider.get(), databaseProvider.get(),
            contextUtilsProvider.get(), accountDetailsProvider.get(), preferenceProvider.get(),
            userInfoCacheProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }


}
