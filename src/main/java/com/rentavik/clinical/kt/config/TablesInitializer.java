/*
 * Lazy initializer for RoundsTables: each invoke() returns a new one-element array holding the
 * RoundsTable captured at construction.
 */
package com.rentavik.clinical.kt.config;

import com.rentavik.clinical.database.table.RoundsTable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class TablesInitializer extends Lambda<RoundsTable[]> implements Function0<RoundsTable[]> {
    final RoundsTable roundsTable;

    TablesInitializer(RoundsTable roundsTable) {
        // The argument 0 is the lambda's arity, matching an invoke() with no parameters.
        super(0);
        this.roundsTable = roundsTable;
    }

    @Override
    public final RoundsTable[] invoke() {
        return new RoundsTable[]{roundsTable};
    }
}
