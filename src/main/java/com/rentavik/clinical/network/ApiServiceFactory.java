/*
 * Dagger factory that builds a new ApiResponseHandler on every get call. It asks its providers for
 * a Context and a ClinicalDataStore at that moment rather than at construction, and caches no
 * instance itself.
 */
package com.rentavik.clinical.network;

import android.content.Context;

import com.rentavik.clinical.sync.ClinicalDataStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final
class ApiServiceFactory implements Factory<ApiResponseHandler> {
	private final Provider<Context> contextProvider;
	private final Provider<ClinicalDataStore> clientProvider;

	public
	ApiServiceFactory(final Provider<Context> contextProvider, final Provider<ClinicalDataStore> clientProvider) {
		this.contextProvider = contextProvider;
		this.clientProvider = clientProvider;
	}

	@Override
	public final
	ApiResponseHandler get() {
		final Context context = contextProvider.get();
		final ClinicalDataStore client = clientProvider.get();

		return new ApiResponseHandler(context, client);
	}
}
