package com.rentavik.clinical.sync;

import android.content.Context;

public final class ContextBoundFactory implements a.b.c_2 {
    private final javax.a.a_2<Context> contextProvider;

    public ContextBoundFactory(final javax.a.a_2<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    /**
     * Builds a new ClinicalSyncHandler on every call, using the Context the provider returns at
     * that moment.
     */
    @Override
    public final Object b() {
        Context context = this.contextProvider.b();
        return new ClinicalSyncHandler(context);
    }
}
