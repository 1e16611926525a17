/*
 * Produces a ChooserViewModel as a ViewModel from a string resolver and a topic repository. Each
 * is taken from its provider and handed to ViewModelModule.provideTopicViewModel.
 */
package com.rentavik.clinical.kt.viewmodel;

import androidx.lifecycle.ViewModel;

import com.rentavik.clinical.kt.topics.TopicRepository;
import com.rentavik.clinical.kt.config.StringResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TopicViewModelFactory implements Factory<ViewModel> {
  private final Provider<StringResolver> resourceProvider;
  private final Provider<TopicRepository> topicChooseProvider;

  public TopicViewModelFactory(Provider<StringResolver> resourceProvider,
      Provider<TopicRepository> topicChooseProvider) {
    this.resourceProvider = resourceProvider;
    this.topicChooseProvider = topicChooseProvider;
  }

  @Override
  public ViewModel get() {
    // The resolver goes first here to match the module signature. The module itself passes the
    // repository first to the ChooserViewModel constructor.
    return Preconditions.checkNotNull(ViewModelModule.provideTopicViewModel(resourceProvider.get(),
            topicChooseProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
