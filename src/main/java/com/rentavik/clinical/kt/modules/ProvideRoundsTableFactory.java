/*
 * Creates a RoundsTable from the provided Context through DatabaseModule, one new table object per
 * get().
 */
package com.rentavik.clinical.kt.modules;

import android.content.Context;

import com.rentavik.clinical.database.table.RoundsTable;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideRoundsTableFactory implements Factory {
  private final Provider<Context> contextProvider;

  public ProvideRoundsTableFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RoundsTable get() {
      // A static method reached through INSTANCE, which serves only as a qualifier here; a null
      // table throws NullPointerException with the message.
      return Preconditions.checkNotNull(DatabaseModule.INSTANCE.provideRoundsTable(contextProvider.get()),
              "Cannot return null from a non-@Nullable @Provides method");
  }

}
