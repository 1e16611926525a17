/*
 * Dagger factory that builds a new AsyncClinicalGateway on every get(), reading the Context and
 * ApiResponseHandler from their providers at that moment. The raw Factory type makes get() return
 * Object, and no instance is cached here.
 */
package com.rentavik.clinical.sync;

import android.content.Context;

import com.rentavik.clinical.network.ApiResponseHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GatewayFactory implements Factory {
    private final Provider<Context> contextProvider;
    private final Provider<ApiResponseHandler> repositoryProvider;

    public GatewayFactory(Provider<Context> contextProvider, Provider<ApiResponseHandler> repositoryProvider) {
        this.contextProvider = contextProvider;
        this.repositoryProvider = repositoryProvider;
    }

    @Override // javax.inject.Provider
    public final Object get() {
        Context context = this.contextProvider.get();
        ApiResponseHandler handler = this.repositoryProvider.get();
        return new AsyncClinicalGateway(context, handler);
    }
}
