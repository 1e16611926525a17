/*
 * Factory that builds a new ContextStringResolver around the provided Context on each get(); one
 * shared instance comes only from wrapping it, as DaggerAppComponent does with DoubleCheck.
 */
package com.rentavik.clinical.kt.config;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Creates {@link ContextStringResolver} instances.
 */
public final class ContextStringResolverFactory implements Factory {
    private final Provider<Context> contextProvider;

    public ContextStringResolverFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        Context context = contextProvider.get();
        return new ContextStringResolver(context);
    }
}
