/*
 * Builds a HomeViewModel on demand by pulling a router, home data repository, notification holder,
 * topic repository and analytics object from their providers and handing them to
 * ViewModelModule.provideAnalyticsViewModel. The module method rearranges these for the
 * HomeViewModel constructor, so this factory only has to match the module's parameter order. A
 * null result is not returned: Preconditions.checkNotNull turns it into a NullPointerException.
 */
package com.rentavik.clinical.kt.viewmodel;

import androidx.lifecycle.ViewModel;

import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.kt.ui.NotificationViewModel;
import com.rentavik.clinical.kt.g.home.menu.HomeDataRepository;
import com.rentavik.clinical.kt.topics.TopicRepository;
import com.rentavik.clinical.kt.navigation.ScreenRouter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AnalyticsViewModelFactory
        implements Factory<ViewModel> {
   private final Provider<ScreenRouter> routerProvider;
   private final Provider<HomeDataRepository> repositoryProvider;
   private final Provider<NotificationViewModel> environmentVariableProvider;
   private final Provider<TopicRepository> topicChooseProvider;
   private final Provider<Analytics> analyticsProvider;

   public AnalyticsViewModelFactory(Provider<ScreenRouter> routerProvider,
                                    Provider<HomeDataRepository> repositoryProvider,
                                    Provider<NotificationViewModel> environmentVariableProvider,
                                    Provider<TopicRepository> topicChooseProvider,
                                    Provider<Analytics> analyticsProvider) {
      this.routerProvider = routerProvider;
      this.repositoryProvider = repositoryProvider;
      this.environmentVariableProvider = environmentVariableProvider;
      this.topicChooseProvider = topicChooseProvider;
      this.analyticsProvider = analyticsProvider;
   }

   @Override
   public ViewModel get(){
      // Each call asks all five providers once, in declaration order. Whether that yields fresh or
      // shared instances depends on how each provider is bound.
      return Preconditions.checkNotNull(ViewModelModule.provideAnalyticsViewModel(routerProvider.get(),
              repositoryProvider.get(),
              environmentVariableProvider.get(),
              topicChooseProvider.get(),
              analyticsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
   }
}
