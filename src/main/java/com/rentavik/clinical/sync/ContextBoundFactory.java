/*
 * Dagger factory that, on each get, pulls a Context from the injected provider and builds a new
 * ClinicalSyncHandler with it.
 */
package com.rentavik.clinical.sync;

import android.content.Context;

public final class ContextBoundFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<Context> contextProvider;

    public ContextBoundFactory(final javax.inject.Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        Context context = this.contextProvider.get();
        return new ClinicalSyncHandler(context);
    }
}
