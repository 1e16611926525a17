/*
 * Builds a TopicRepository by passing the clinical service from its provider to
 * ViewModelModule.provideTopicChooseRepository.
 */
package com.rentavik.clinical.kt.viewmodel;

import com.rentavik.clinical.sync.ClinicalService;
import com.rentavik.clinical.kt.topics.TopicRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TopicRepositoryFactory implements Factory<TopicRepository> {
	private final Provider<ClinicalService> roundsApiProvider;

	public TopicRepositoryFactory(Provider<ClinicalService> roundsApiProvider) {
		this.roundsApiProvider = roundsApiProvider;
	}

	@Override
	public TopicRepository get() {
		// The service is fetched from the provider on each call, and a null repository from the
		// module raises a NullPointerException.
		return Preconditions.checkNotNull(ViewModelModule.provideTopicChooseRepository(roundsApiProvider.get()),
				"Cannot return null from a non-@Nullable @Provides method");
	}
}
