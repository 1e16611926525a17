/*
 * Holds the state for a topic-choosing screen as LiveData fields that a view observes, plus the
 * chosen index and name kept as plain mutable fields. Dependencies arrive through the constructor
 * and are stored without further work. The nested ResultHandler is the only logic: it turns a
 * ProfileUpdateRequest reply into either a topicNames update or an errorText update.
 */
package com.rentavik.clinical.kt.g.home;

import androidx.lifecycle.MutableLiveData;

import com.rentavik.clinical.kt.base.NavigationViewModel;
import com.rentavik.clinical.kt.config.StringResolver;
import com.rentavik.clinical.kt.rounds.RoundsHolder;
import com.rentavik.clinical.kt.topics.TopicRepository;
import com.rentavik.clinical.kt.navigation.ScreenRouter;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.ui.activities.home.drawer.HomeActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class TopicChooseViewModel extends NavigationViewModel {
  /**
   * These are plain fields, not LiveData, so changing them notifies no observer; callers read and
   * write them directly.
   */
  public int topicIndex;
  public String topicName;

  @NotNull private final ScreenRouter router;
  @NotNull public final TopicRepository topicRepository;
  @NotNull public final RoundsHolder userDataRepository;
  @NotNull private final StringResolver resourceDataProvider;

  /**
   * Each MutableLiveData is created with no initial value, so getValue() returns null until
   * something is set.
   */
  @NotNull public final MutableLiveData<Boolean> loadingState;
  @NotNull public final MutableLiveData<HomeActivity.TabItem[]> topicsResult;
  @NotNull public final MutableLiveData<Integer> errorCode;
  @NotNull public final MutableLiveData<String> errorText;
  @NotNull public final MutableLiveData<List<String>> topicNames;

  public TopicChooseViewModel(@NotNull ScreenRouter router,
      @NotNull TopicRepository topicChooseRepository, @NotNull RoundsHolder userDataRepository,
      @NotNull StringResolver resourceDataProvider) {
    this.router = router;
    this.topicRepository = topicChooseRepository;
    this.userDataRepository = userDataRepository;
    this.resourceDataProvider = resourceDataProvider;
    this.loadingState = new MutableLiveData();
    this.topicsResult = new MutableLiveData();
    this.errorCode = new MutableLiveData();
    this.errorText = new MutableLiveData();
    this.topicNames = new MutableLiveData();
  }

  // Publishes the topic names on success, otherwise a readable error text.
  public static final class ResultHandler extends Lambda implements Function1 {
    final TopicChooseViewModel viewModel;

    @Override
    public final Object invoke(Object result) {
      // The cast assumes the handler is only fed ProfileUpdateRequest objects. Any other type
      // throws ClassCastException, and a null result throws NullPointerException at the success
      // check.
      ProfileUpdateRequest it = (ProfileUpdateRequest) result;
      if (it.success) {
        // setValue must run on the main thread, so the caller must deliver results there.
        // errorCode and loadingState are left untouched on both paths.
        viewModel.topicNames.setValue(it.topics);
      } else {
        viewModel.errorText.setValue(viewModel.resourceDataProvider.resolve(it));
      }
      return Unit.INSTANCE;
    }

    public ResultHandler(TopicChooseViewModel viewModel) {
      super(1);
      this.viewModel = viewModel;
    }
  }
}
