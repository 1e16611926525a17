/*
 * Builds a TopicChooseViewModel as a ViewModel by reading a router, a string resolver, a
 * RoundsHolder and a topic repository from providers and passing them to
 * ViewModelModule.provideUserViewModel.
 */
package com.rentavik.clinical.kt.viewmodel;

import androidx.lifecycle.ViewModel;

import com.rentavik.clinical.kt.topics.TopicRepository;
import com.rentavik.clinical.kt.rounds.RoundsHolder;
import com.rentavik.clinical.kt.navigation.ScreenRouter;
import com.rentavik.clinical.kt.config.StringResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserViewModelFactory implements Factory<ViewModel> {
  private final Provider<ScreenRouter> routerProvider;
  private final Provider<StringResolver> resourceProvider;
  private final Provider<RoundsHolder> userDataRepositoryProvider;
  private final Provider<TopicRepository> topicChooseProvider;

  public UserViewModelFactory(Provider<ScreenRouter> routerProvider,
      Provider<StringResolver> resourceProvider, Provider<RoundsHolder> userDataRepositoryProvider,
      Provider<TopicRepository> topicChooseProvider) {
    this.routerProvider = routerProvider;
    this.resourceProvider = resourceProvider;
    this.userDataRepositoryProvider = userDataRepositoryProvider;
    this.topicChooseProvider = topicChooseProvider;
  }

  @Override
  public ViewModel get() {
    // Arguments follow the module's order: router, resolver, RoundsHolder, topic repository. The
    // module rearranges them for the constructor, and checkNotNull rejects a null result with a
    // NullPointerException.
    return Preconditions
        .checkNotNull(ViewModelModule.provideUserViewModel(routerProvider.get(), resourceProvider.get(),
            userDataRepositoryProvider.get(), topicChooseProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
