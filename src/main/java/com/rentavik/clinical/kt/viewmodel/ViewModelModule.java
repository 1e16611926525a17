/*
 * Holds the static methods that the factory classes in this package call to construct routers,
 * repositories, the Play Services check, an app string and each ViewModel. Each method takes
 * dependencies that are already resolved and calls one constructor. Often it passes them in a
 * different order from its own parameters, so the factories must follow these signatures while the
 * constructors follow theirs. Being abstract with only static members, it needs no instance to be
 * used.
 */
package com.rentavik.clinical.kt.viewmodel;

import androidx.lifecycle.ViewModel;

import com.rentavik.clinical.profile.UserSessionManager;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.media.ProfileRepository;
import com.rentavik.clinical.sync.ClinicalDataStore;
import com.rentavik.clinical.sync.ClinicalService;
import com.rentavik.clinical.sync.Preferences;
import com.rentavik.clinical.kt.inject.FeatureGate;
import com.rentavik.clinical.kt.ui.NotificationViewModel;
import com.rentavik.clinical.kt.g.home.TopicChooseViewModel;
import com.rentavik.clinical.kt.g.home.menu.AccountViewModel;
import com.rentavik.clinical.kt.g.home.menu.ChoiceViewModel;
import com.rentavik.clinical.kt.g.home.menu.LoadingViewModel;
import com.rentavik.clinical.kt.g.home.menu.HomeDataRepository;
import com.rentavik.clinical.kt.g.home.menu.HomeViewModel;
import com.rentavik.clinical.kt.topics.ChooserViewModel;
import com.rentavik.clinical.kt.topics.TopicRepository;
import com.rentavik.clinical.kt.rounds.RoundsHolder;
import com.rentavik.clinical.kt.navigation.ScreenRouter;
import com.rentavik.clinical.kt.config.StringResolver;
import com.rentavik.clinical.ui.activities.home.drawer.HomeActivity;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.clinical.util.PlayServicesCheck;
import com.rentavik.clinical.util.PlayServicesChecker;
import com.rentavik.home.menu.RouterPresenter;

public abstract class ViewModelModule {

	/**
	 * Factory methods
	 * @return view model instance
	 */
	public static ViewModel provideTopicViewModel(StringResolver resourceDataProvider,
	                                     TopicRepository topicChooseRepository) {
		// Parameters arrive resolver first, but the ChooserViewModel constructor takes the
		// repository first.
		return new ChooserViewModel(topicChooseRepository, resourceDataProvider);
	}

	public static ScreenRouter provideRouter(StringResolver resourceDataProvider) {
		// Each call builds a new ScreenRouter around the given resolver.
		return new ScreenRouter(resourceDataProvider);
	}

	public static ViewModel provideEmptyViewModel() {
		// Needs no dependencies, which is why EmptyViewModelFactory can be one shared instance
		// with no state.
		return new LoadingViewModel();
	}

	public static ViewModel provideRouterViewModel(ScreenRouter router) {
		// Fully qualified because the imported menu-package ChoiceViewModel is a different class,
		// used by provideStringViewModel.
		return new com.rentavik.clinical.kt.choice.view.ChoiceViewModel(router);
	}

	public static TopicRepository provideTopicChooseRepository(ClinicalService roundsAPI) {
		return new TopicRepository(roundsAPI);
	}

	public static HomeDataRepository provideRoundsRepository(ClinicalService roundsAPI,
	                                                  ClinicalDataStore db,
	                                                  PlayServicesCheck contextUtils,
	                                                  UserSessionManager accountDetails,
	                                                  Preferences preferenceGeneral,
	                                                  ProfileRepository userInfoCache) {
		// The profile repository is passed before preferences here, the reverse of this method's
		// parameter order.
		return new HomeDataRepository(roundsAPI, db, contextUtils, accountDetails,
				userInfoCache, preferenceGeneral);
	}

	public static ViewModel provideUserViewModel(ScreenRouter router,
	                                            StringResolver resourceDataProvider,
	                                            RoundsHolder userDataRepository,
	                                            TopicRepository topicChooseRepository) {
		// The constructor order is router, topic repository, RoundsHolder, resolver, unlike the
		// parameter list.
		return new TopicChooseViewModel(router, topicChooseRepository, userDataRepository,
				resourceDataProvider);
	}

	public static ViewModel provideStringViewModel(String name) {
		return new ChoiceViewModel(name);
	}

	public static ViewModel provideConnectivityViewModel(FeatureGate connectivity,
	                                                  HomeDataRepository datarepo,
	                                                  ScreenRouter router) {
		// The concrete type is RouterPresenter from the separate home.menu package, returned under
		// the ViewModel type.
		return new RouterPresenter(connectivity, datarepo, router);
	}

	public static ViewModel providePreferenceViewModel(Preferences preferenceGeneral,
	                                                ClinicalDataStore db,
	                                                StringResolver resourceDataProvider,
	                                                ScreenRouter router) {
		// Arguments are forwarded in the same order they arrive.
		return new AccountViewModel(preferenceGeneral, db, resourceDataProvider, router);
	}

	public static ViewModel provideAnalyticsViewModel(ScreenRouter router, HomeDataRepository repository,
	                                   NotificationViewModel environmentVariableDataHolder,
	                                   TopicRepository topicChooseRepository,
	                                   Analytics analytics) {
		// The topic repository goes before the notification holder in the HomeViewModel
		// constructor, which swaps the third and fourth parameters.
		return new HomeViewModel(router, repository, topicChooseRepository,
				environmentVariableDataHolder, analytics);
	}

	public static PlayServicesCheck provideContextUtils(HomeActivity activity) {
		// Wraps the activity in PlayServicesChecker and returns it under the PlayServicesCheck
		// interface.
		return new PlayServicesChecker(activity);
	}

	public static String provideAppString() {
		// Reads from the shared AppUtils instance at call time, so the string reflects whatever
		// state AppUtils holds when the factory's get() runs.
		AppUtils utils = AppUtils.getInstance();
		return utils.getFirstTopicOrDefault();
	}

}
