/*
 * Builds a RoundsTable from a context and wraps such a table in a RoundsTables object, creating a
 * new instance of each per call.
 */
package com.rentavik.clinical.kt.modules;

import android.content.Context;

import com.rentavik.clinical.database.table.RoundsTable;
import com.rentavik.clinical.kt.config.RoundsTables;

public final class DatabaseModule {
   /**
    * Single instance created in the static initializer; the provider methods are static, so calls
    * made through it do not depend on it.
    */
   public static final DatabaseModule INSTANCE;

    public static RoundsTable provideRoundsTable(Context context) {
        return new RoundsTable(context);
    }

    public static RoundsTables provideRoundsUseCase(RoundsTable roundsTable) {
        RoundsTables roundsUseCase = new RoundsTables(roundsTable);
        return roundsUseCase;
    }

    private DatabaseModule() {
   }

   static {
      DatabaseModule module = new DatabaseModule();
      INSTANCE = module;
   }
}
