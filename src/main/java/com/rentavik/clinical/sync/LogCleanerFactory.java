/*
 * Dagger factory returning a new SharedPrefsLogCleaner on each get(), built with the provider's
 * current Context; nothing is cached.
 */
package com.rentavik.clinical.sync;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LogCleanerFactory implements Factory {
    private final Provider<Context> contextProvider;

    public LogCleanerFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override // javax.inject.Provider
    public final Object get() {
        return new SharedPrefsLogCleaner(this.contextProvider.get());
    }
}
