/*
 * Wraps the RoundsTable from its provider in a new RoundsTables object on each get(), by way of
 * DatabaseModule.provideRoundsUseCase.
 */
package com.rentavik.clinical.kt.modules;

import com.rentavik.clinical.database.table.RoundsTable;
import com.rentavik.clinical.kt.config.RoundsTables;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideRoundsUseCaseFactory implements Factory {
  private final Provider<RoundsTable> roundsTableProvider;

  public ProvideRoundsUseCaseFactory(Provider<RoundsTable> roundsTableProvider) {
    this.roundsTableProvider = roundsTableProvider;
  }

  @Override
  public RoundsTables get() {
      // The table is requested only when get() runs, so constructing this factory does not build a
      // RoundsTable; a null result throws NullPointerException.
      return Preconditions.checkNotNull(DatabaseModule.INSTANCE.provideRoundsUseCase(roundsTableProvider.get()),
              "Cannot return null from a non-@Nullable @Provides method");
  }

}
