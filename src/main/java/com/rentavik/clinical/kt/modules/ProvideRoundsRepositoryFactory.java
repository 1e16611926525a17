/*
 * Builds a new RoundsHolder around the ClinicalService supplied by its provider each time get() is
 * called.
 */
package com.rentavik.clinical.kt.modules;

import com.rentavik.clinical.kt.rounds.RoundsHolder;
import com.rentavik.clinical.sync.ClinicalService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideRoundsRepositoryFactory implements Factory {
  private final Provider<ClinicalService> roundsAPIProvider;

  public ProvideRoundsRepositoryFactory(Provider<ClinicalService> roundsAPIProvider) {
    this.roundsAPIProvider = roundsAPIProvider;
  }

  @Override
  public RoundsHolder get() {
    // The provider is read inside get(), not in the constructor, so the service is only requested
    // when a RoundsHolder is actually asked for.
    return Preconditions.checkNotNull(AppModule.provideRoundsRepository(roundsAPIProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

}
