/*
 * Holds the rounds tables as a lazy array: the first read of allTables runs TablesInitializer,
 * which yields a one-element array with the table given to the constructor.
 */
package com.rentavik.clinical.kt.config;

import com.rentavik.clinical.database.table.RoundsTable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * Rounds Table List
 */
public final class RoundsTables {
    static final KProperty[] delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(
            Reflection.getOrCreateKotlinClass(RoundsTables.class), "allTables",
            "getAllTables()[Lcom/rentavik/clinical/database/tables/RoundsTable;"))};
    public final Lazy allTables;

    public RoundsTables(RoundsTable roundsTable) {
        Function0 initializer = new TablesInitializer(roundsTable);
        // LazyKt.lazy defaults to synchronized mode, so the initializer runs at most once even
        // when threads read allTables concurrently.
        allTables = LazyKt.lazy(initializer);
    }
}
