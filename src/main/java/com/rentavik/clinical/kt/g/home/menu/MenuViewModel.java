/*
 * Turns drawer row taps into LiveData events. onRowClicked marks that a row was clicked, logs an
 * analytics event for most rows, and then publishes a navigation route, a toast text or a logout
 * signal. ResultObserver lets a profile loaded elsewhere, for example through
 * HomeDataRepository.UserInfoCallback, reach userLiveData.
 */
package com.rentavik.clinical.kt.g.home.menu;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.rentavik.DrawerItem;
import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.analytics.ScreenName;
import com.rentavik.clinical.kt.ui.NotificationRoute;
import com.rentavik.clinical.kt.inject.FeatureGate;
import com.rentavik.clinical.kt.navigation.ScreenRouter;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.ui.activity.WebViewActivity;
import com.rentavik.pedrounds.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public class MenuViewModel extends ViewModel {
  @NotNull public final MutableLiveData<String> toastMessage;
  @NotNull public final MutableLiveData<Boolean> menuItemClicked;
  @NotNull public final MutableLiveData<UserProfile> userLiveData;
  @NotNull public final MutableLiveData<Integer> logoutEvent;
  public final MutableLiveData<NotificationRoute> navigationEvent;

  /**
   * Only the RATE_US row consults this gate, to choose between navigating and showing the offline
   * toast.
   */
  @NotNull private final FeatureGate connectivity;
  @NotNull public final HomeDataRepository homeDataRepository;
  @NotNull private final ScreenRouter router;

  public MenuViewModel(@NotNull FeatureGate connectivity, @NotNull HomeDataRepository homeDataRepository,
      @NotNull ScreenRouter router) {
    this.connectivity = connectivity;
    this.homeDataRepository = homeDataRepository;
    this.router = router;
    this.toastMessage = new MutableLiveData();
    this.menuItemClicked = new MutableLiveData();
    this.userLiveData = new MutableLiveData();
    this.logoutEvent = new MutableLiveData();
    this.navigationEvent = new MutableLiveData<>();
  }

  public static final class ResultObserver extends Lambda implements Function1 {
    final MenuViewModel viewModel;

    @Override
    public final Object invoke(Object it) {
      UserProfile user = (UserProfile) it;
      // The cast expects a UserProfile; null passes through and is published as is. setValue must
      // run on the main thread.
      viewModel.userLiveData.setValue(user);
      return Unit.INSTANCE;
    }

    public ResultObserver(MenuViewModel viewModel) {
      super(1);
      this.viewModel = viewModel;
    }
  }

  public final void onRowClicked(@NotNull DrawerItem row) {
    // Set before the switch for every row, including rows with no case below, which then publish
    // nothing else.
    this.menuItemClicked.setValue(true);
    switch (row) {
      case CONSENT_FORM:
        // CONSENT_FORM and SAVED navigate without logging analytics. The consent page uses a fixed
        // address instead of a string resource.
        this.navigationEvent.setValue(WebViewActivity.buildRoute("https://medapp.example/consent.html", this.router.resources.getString(R.string.consent_form)));
        break;
      case SAVED:
        this.navigationEvent.setValue(ScreenRouter.savedScreen());
        break;
      case USER_STORIES: {
        // Analytics is recorded before the route is published, so the tap is logged even if no
        // observer handles the navigation.
        Analytics.getInstance().setAction(ActionName.hamburger).setScreen(ScreenName.userStory).setEvent(EventName.tapped);
        MutableLiveData<NotificationRoute> navigationEvent = this.navigationEvent;
        ScreenRouter screenRouter = this.router;
        navigationEvent.setValue(WebViewActivity.buildRoute(screenRouter.resources.getString(R.string.user_story_url), screenRouter.resources.getString(R.string.user_story)));
      }
        break;
      case ABOUT: {
        Analytics.getInstance().setAction(ActionName.hamburger).setScreen(ScreenName.aboutUs).setEvent(EventName.tapped);
        MutableLiveData<NotificationRoute> navigationEvent = this.navigationEvent;
        ScreenRouter screenRouter = this.router;
        navigationEvent.setValue(WebViewActivity.buildRoute(screenRouter.resources.getString(R.string.about_us_url), screenRouter.resources.getString(R.string.about_us_action_bar_text)));
      }
        break;
      case RATE_US:
        Analytics.getInstance().setAction(ActionName.hamburger).setScreen(ScreenName.rateUs.withDetail("Menu Item")).setEvent(EventName.tapped);
        // When the gate is disabled, no route is published, only the toast text. The analytics
        // event is logged either way.
        if (this.connectivity.isEnabled()) {
          this.navigationEvent.setValue(ScreenRouter.utilsScreen());
        } else {
          this.toastMessage.setValue("You seem to be offline");
        }
        break;
      case PRIVACY_TERMS: {
        Analytics.getInstance().setAction(ActionName.hamburger).setScreen(ScreenName.termsOfService).setEvent(EventName.tapped);
        MutableLiveData<NotificationRoute> navigationEvent = this.navigationEvent;
        ScreenRouter screenRouter = this.router;
        navigationEvent.setValue(WebViewActivity.buildRoute(screenRouter.resources.getString(R.string.terms_and_conditions_urls), screenRouter.resources.getString(R.string.terms_and_conditions_action_bar_text)));
        break;
      }
      case CONTACT_US:
      case COPYRIGHT_ERROR:
        Analytics.getInstance().setAction(ActionName.hamburger).setScreen(ScreenName.contactUs).setEvent(EventName.tapped);
        this.navigationEvent.setValue(ScreenRouter.reportErrorScreen());
        break;
      case INVITE_FRIENDS:
        Analytics.getInstance().setAction(ActionName.hamburger).setScreen(ScreenName.invite).setEvent(EventName.tapped);
        this.navigationEvent.setValue(ScreenRouter.inviteFriendsScreen());
        break;
      case LOGOUT:
        Analytics.getInstance().setAction(ActionName.hamburger).setScreen(ScreenName.signOut).setEvent(EventName.tapped);
        // Logout only signals observers with the value 1; this method clears no session or data.
        // The case is last, so it needs no break.
        this.logoutEvent.setValue(1);
    }
  }
}
