/*
 * Holds the home screen's dependencies and LiveData channels for notification count and
 * visibility, navigation, fragment state, messages and logout. The only behavior is
 * ShowErrorCallback, a Function0 that pushes the background-service route into navigationEvent
 * when invoked. It can therefore be handed to code that expects a no-argument action.
 */
package com.rentavik.clinical.kt.g.home.menu;

import androidx.lifecycle.MutableLiveData;

import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.kt.base.NavigationViewModel;
import com.rentavik.clinical.kt.ui.NotificationRoute;
import com.rentavik.clinical.kt.ui.NotificationViewModel;
import com.rentavik.clinical.kt.topics.TopicRepository;
import com.rentavik.clinical.kt.navigation.ScreenRouter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class HomeViewModel extends NavigationViewModel {
  /**
   * An empty holder built through its byte-marker constructor; callers must refer to it by the
   * name Companion2.
   */
  public static final HomeViewModel.Companion Companion2 = new HomeViewModel.Companion((byte)0);
  @NotNull private final ScreenRouter router;
  @NotNull public final HomeDataRepository repository;
  private final TopicRepository topicRepository;
  public final NotificationViewModel environmentVariables;
  @NotNull public final Analytics analytics;

  @NotNull public final MutableLiveData<Integer> notificationCount;
  @NotNull public final MutableLiveData<NotificationRoute> navigationEvent;
  @NotNull public final MutableLiveData<Integer> fragmentState;

  @NotNull
  public final MutableLiveData<Boolean> notificationVisible;
  /**
   * Private, and this class gives it no accessor, so only code inside HomeViewModel can set or
   * observe it.
   */
  @NotNull private final MutableLiveData<String> messageLiveData;

  /**
   * logoutState, like the other channels, has no value until one is set.
   */
  @NotNull public final MutableLiveData<Integer> logoutState;

  public HomeViewModel(@NotNull ScreenRouter router, @NotNull HomeDataRepository repository,
      @NotNull TopicRepository topicChooseRepository,
      @NotNull NotificationViewModel environmentVariableDataHolder, @NotNull Analytics analytics) {
    this.router = router;
    this.repository = repository;
    this.topicRepository = topicChooseRepository;
    this.environmentVariables = environmentVariableDataHolder;
    this.analytics = analytics;
    this.notificationCount = new MutableLiveData();
    this.navigationEvent = new MutableLiveData();
    this.fragmentState = new MutableLiveData();
    this.notificationVisible = new MutableLiveData();
    this.messageLiveData = new MutableLiveData();
    this.logoutState = new MutableLiveData();
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(byte marker) {
      this();
    }
  }

  /**
   * Takes no argument and passes ScreenRouter.backgroundServiceScreen() to navigationEvent. It shows
   * no error text.
   */
  public static final class ShowErrorCallback extends Lambda implements Function0 {
    final HomeViewModel viewModel;

    @Override
    public final Object invoke() {
      // Each call sets the same route again. LiveData still notifies active observers every time,
      // and setValue must run on the main thread.
      this.viewModel.navigationEvent.setValue(ScreenRouter.backgroundServiceScreen());
      return Unit.INSTANCE;
    }

    public ShowErrorCallback(HomeViewModel viewModel) {
      super(0);
      this.viewModel = viewModel;
    }
  }
}
