/*
 * Builds and holds the application's object graph: build() runs initialize once to create every
 * root provider in dependency order, and inject(app) fills the application's lazy fields and maps
 * HomeActivity to ActivityComponentFactory. Each HomeActivity gets its own ActivityComponentImpl,
 * whose providers mix root singletons with objects scoped to that activity. That component creates
 * per-instance injectors for ChoiceBottomSheetFragment, TopicChooserDialog and TalkListFragment,
 * and the dialog's injector adds TopicChooserFragment. A provider wrapped by DoubleCheck.provider
 * creates its object on the first get() and returns that same object afterwards.
 */
package com.rentavik.clinical.kt.inject;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.network.ApiResponseHandler;
import com.rentavik.clinical.network.ApiServiceFactory;
import com.rentavik.clinical.database.table.RoundsTable;
import com.rentavik.clinical.kt.base.BaseSupportFragment;
import com.rentavik.clinical.kt.config.ConfigSync;
import com.rentavik.clinical.kt.config.ContextStringResolver;
import com.rentavik.clinical.kt.config.ContextStringResolverFactory;
import com.rentavik.clinical.kt.config.RemoteConfigSync;
import com.rentavik.clinical.kt.config.RemoteConfigSyncFactory;
import com.rentavik.clinical.kt.config.RoundsTables;
import com.rentavik.clinical.kt.config.StringResolver;
import com.rentavik.clinical.kt.ui.NotificationViewModel;
import com.rentavik.clinical.kt.ui.NotificationViewModelFactory;
import com.rentavik.clinical.kt.choice.view.ChoiceBottomSheetFragment;
import com.rentavik.clinical.kt.g.home.TopicChooseViewModel;
import com.rentavik.clinical.kt.g.home.menu.AccountViewModel;
import com.rentavik.clinical.kt.g.home.menu.HomeDataRepository;
import com.rentavik.clinical.kt.g.home.menu.HomeViewModel;
import com.rentavik.clinical.kt.g.home.menu.LoadingViewModel;
import com.rentavik.clinical.kt.rounds.RoundsHolder;
import com.rentavik.clinical.kt.topics.ChooserViewModel;
import com.rentavik.clinical.kt.topics.TopicRepository;
import com.rentavik.clinical.kt.talk.di.TalkPresenterFactory;
import com.rentavik.clinical.kt.talk.di.TalkComponent;
import com.rentavik.clinical.kt.viewmodel.AnalyticsViewModelFactory;
import com.rentavik.clinical.kt.viewmodel.ConnectivityViewModelFactory;
import com.rentavik.clinical.kt.viewmodel.ContextUtilsFactory;
import com.rentavik.clinical.kt.viewmodel.EmptyViewModelFactory;
import com.rentavik.clinical.kt.viewmodel.ModuleInstanceFactory;
import com.rentavik.clinical.kt.viewmodel.PreferenceViewModelFactory;
import com.rentavik.clinical.kt.viewmodel.RepositoryBinding;
import com.rentavik.clinical.kt.viewmodel.RoundsRepositoryFactory;
import com.rentavik.clinical.kt.viewmodel.RouterFactory;
import com.rentavik.clinical.kt.viewmodel.RouterViewModelFactory;
import com.rentavik.clinical.kt.viewmodel.StringViewModelFactory;
import com.rentavik.clinical.kt.viewmodel.TopicBinding;
import com.rentavik.clinical.kt.viewmodel.TopicRepositoryFactory;
import com.rentavik.clinical.kt.viewmodel.TopicViewModelFactory;
import com.rentavik.clinical.kt.viewmodel.UserViewModelFactory;
import com.rentavik.clinical.kt.viewmodel.ViewModelBinding;
import com.rentavik.clinical.kt.modules.ProvideAnalyticsFactory;
import com.rentavik.clinical.kt.modules.ProvideApplicationFactory;
import com.rentavik.clinical.kt.modules.ProvideDeviceFactory;
import com.rentavik.clinical.kt.modules.ProvideRepositoryFactory;
import com.rentavik.clinical.kt.modules.ProvidePreferenceFactory;
import com.rentavik.clinical.kt.modules.ProvideStorageFactory;
import com.rentavik.clinical.kt.modules.ProvideRoundsUseCaseFactory;
import com.rentavik.clinical.kt.modules.ProvideRemoteConfigFactory;
import com.rentavik.clinical.kt.modules.ProvideRoundsRepositoryFactory;
import com.rentavik.clinical.kt.modules.ProvideRoundsTableFactory;
import com.rentavik.clinical.kt.navigation.ScreenRouter;
import com.rentavik.clinical.media.ProfileRepository;
import com.rentavik.clinical.profile.UserSessionManager;
import com.rentavik.clinical.sync.AppComponentFactory;
import com.rentavik.clinical.sync.AsyncClinicalGateway;
import com.rentavik.clinical.sync.GatewayFactory;
import com.rentavik.clinical.sync.ClinicalDataStore;
import com.rentavik.clinical.sync.ClinicalService;
import com.rentavik.clinical.sync.ClinicalSyncHandler;
import com.rentavik.clinical.sync.ContextBoundFactory;
import com.rentavik.clinical.sync.Component;
import com.rentavik.clinical.sync.LogCleaner;
import com.rentavik.clinical.sync.LogCleanerFactory;
import com.rentavik.clinical.sync.Preferences;
import com.rentavik.clinical.sync.SharedPrefsLogCleaner;
import com.rentavik.clinical.ui.activities.home.drawer.HomeActivity;
import com.rentavik.clinical.ui.activities.talk.TalkPresenter;
import com.rentavik.clinical.ui.activities.talk.TalkView;
import com.rentavik.clinical.ui.activities.talk.feed.TalkListFragment;
import com.rentavik.clinical.ui.activities.topics2.TopicChooserFragment;
import com.rentavik.clinical.ui.dialog.topic.TopicChooserDialog;
import com.rentavik.clinical.util.PlayServicesCheck;
import com.rentavik.home.menu.RouterPresenter;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
    /**
     * Returns a new ActivityComponentFactory on each get(); it is the HomeActivity entry in every
     * dispatching injector built here, and because the factory is an inner class, each activity
     * component it creates reads this graph's root providers.
     */
    Provider<ActivityComponent.Builder> homeActivityInjectorProvider = new Provider<ActivityComponent.Builder>() {
        @Override
        public ActivityComponent.Builder get() {
            return new ActivityComponentFactory();
        }
    };

    /**
     * One shared instance: the DoubleCheck wrapper set over clinicalSyncHandlerProvider in
     * initialize.
     */
    Provider<ClinicalDataStore> preferenceGeneralProvider;

    Provider<Preferences> preferenceProvider;

    private Provider<DailyRoundApplication> applicationProvider;

    /**
     * The application itself, handed to every factory below that needs a Context, so they all
     * receive the application context rather than an activity.
     */
    private Provider<Context> contextProvider;

    /**
     * Unwrapped factory; only the DoubleCheck wrapper in preferenceGeneralProvider is passed on to
     * other factories.
     */
    private Provider<ClinicalSyncHandler> clinicalSyncHandlerProvider;

    /**
     * Not wrapped in DoubleCheck, unlike most root providers; the application receives it through
     * DoubleCheck.lazy, which caches only within that one Lazy.
     */
    private Provider<ApiResponseHandler> apiResponseHandlerProvider;

    private Provider<AsyncClinicalGateway> asyncClinicalGatewayProvider;

    /**
     * The shared ClinicalService, read by the rounds repository factories, TopicRepositoryFactory
     * and TalkPresenterFactory.
     */
    Provider<ClinicalService> fragmentRoundsProvider;

    /**
     * Holds the single UserSessionManager that ProvideStorageFactory builds from the context.
     */
    Provider<UserSessionManager> remoteConfigSyncProvider;

    private Provider<Component> componentProvider;

    Provider<RoundsTable> roundsTablesProvider;

    private Provider<SharedPrefsLogCleaner> sharedPrefsLogCleanerProvider;

    private Provider<LogCleaner> logCleanerProvider;

    /**
     * RoundsTables built from roundsTablesProvider, so both share one RoundsTable.
     */
    private Provider<RoundsTables> roundsTablesHolderProvider;

    private Provider<FirebaseRemoteConfig> remoteConfigProvider;

    /**
     * Unwrapped factory; callers go through configSyncProvider to share one RemoteConfigSync.
     */
    private Provider<RemoteConfigSync> remoteConfigSyncFactory;

    private Provider<ConfigSync> configSyncProvider;

    /**
     * Application-wide single instance, injected into every HomeActivity and into each
     * AnalyticsViewModelFactory.
     */
    Provider<NotificationViewModel> notificationViewModelProvider;

    private Provider<ContextStringResolver> contextStringResolverFactory;

    Provider<StringResolver> stringResolverProvider;

    /**
     * Read only by ConnectivityViewModelFactory in the activity component.
     */
    Provider<FeatureGate> featureGateProvider;

    /**
     * Read only by RoundsRepositoryFactory in the activity component.
     */
    Provider<ProfileRepository> profileRepositoryProvider;

    /**
     * Read only by UserViewModelFactory in the activity component.
     */
    Provider<RoundsHolder> roundsHolderProvider;

    /**
     * Shared by AnalyticsViewModelFactory and TalkPresenterFactory; its factory needs no inputs.
     */
    Provider<Analytics> analyticsProvider;

    /**
     * The DailyRoundApplication returned by injectDailyRoundApplication is dropped; injection
     * works by writing fields on the instance passed in.
     */
    @Override
    public final void inject(DailyRoundApplication instance) {
        injectDailyRoundApplication(instance);
    }

    /**
     * Entry point for the application: a new builder on every call.
     */
    public static AppComponent.Builder builder() {
        // The returned builder needs application(...) before build(), or build() throws
        // IllegalStateException from checkBuilderRequirement.
        return new AppComponentBuilder((byte) 0);
    }

    /**
     * Reached only from AppComponentBuilder.build(), after the application was checked non-null.
     */
    private DaggerAppComponent(DailyRoundApplication application) {
        initialize(application);
    }

    /**
     * Order matters. Each factory reads the provider fields passed to it when it is constructed,
     * so a field assigned later would be captured as null. For example, contextProvider must be
     * set before ContextBoundFactory and preferenceProvider before the remote config
     * factory.
     */
    private void initialize(final DailyRoundApplication application) {
        // Every get() on this provider returns the same application object.
        this.applicationProvider = InstanceFactory.create(application);
        // The raw cast lets the application provider serve as the Provider<Context> used by all
        // context-based factories below.
        this.contextProvider = DoubleCheck.provider((Provider) applicationProvider);
        // Pattern used throughout: an unwrapped factory is stored, then wrapped with
        // DoubleCheck.provider so the object is built once, on the first get(), and the wrapper is
        // what other factories receive.
        this.clinicalSyncHandlerProvider = new ContextBoundFactory(contextProvider);
        this.preferenceGeneralProvider = DoubleCheck.provider((Provider) clinicalSyncHandlerProvider);
        // Receives the shared preferenceGeneralProvider, not the unwrapped
        // clinicalSyncHandlerProvider.
        this.apiResponseHandlerProvider = new ApiServiceFactory(contextProvider, preferenceGeneralProvider);
        this.asyncClinicalGatewayProvider = new GatewayFactory(contextProvider, apiResponseHandlerProvider);
        // asyncClinicalGatewayProvider is used only here, so all consumers get the gateway through
        // this single-instance wrapper.
        this.fragmentRoundsProvider = DoubleCheck.provider((Provider) asyncClinicalGatewayProvider);
        this.remoteConfigSyncProvider =
                DoubleCheck.provider(new ProvideStorageFactory(contextProvider));
        this.preferenceProvider =
                DoubleCheck.provider(new ProvidePreferenceFactory(contextProvider));
        // This factory takes no inputs, so its position in the order does not matter.
        this.componentProvider = DoubleCheck.provider(AppComponentFactory.Holder.getInstance());
        this.roundsTablesProvider =
                DoubleCheck.provider(new ProvideRoundsTableFactory(contextProvider));
        this.sharedPrefsLogCleanerProvider = new LogCleanerFactory(contextProvider);
        this.logCleanerProvider = DoubleCheck.provider((Provider) sharedPrefsLogCleanerProvider);
        // Reads roundsTablesProvider, so it must stay after that assignment.
        this.roundsTablesHolderProvider =
                DoubleCheck.provider(new ProvideRoundsUseCaseFactory(roundsTablesProvider));
        // Built from preferenceProvider, which is assigned above; moving this line earlier would
        // capture null.
        this.remoteConfigProvider =
                DoubleCheck.provider(new ProvideRemoteConfigFactory(preferenceProvider));
        // RemoteConfigSync gets the same Preferences singleton that remote config was built from,
        // so the minimum_sync_interval its listeners write lands in the object also given to the
        // view models and TalkPresenterFactory.
        this.remoteConfigSyncFactory = new RemoteConfigSyncFactory(remoteConfigProvider, preferenceProvider);
        // The application receives this single RemoteConfigSync through its connectivityProvider
        // field.
        this.configSyncProvider = DoubleCheck.provider((Provider) remoteConfigSyncFactory);
        this.notificationViewModelProvider =
                DoubleCheck.provider(new ProvideRepositoryFactory(preferenceProvider));
        this.contextStringResolverFactory = new ContextStringResolverFactory(contextProvider);
        // One ContextStringResolver for the whole app, used by the router and several view-model
        // factories in each activity component.
        this.stringResolverProvider = DoubleCheck.provider((Provider) contextStringResolverFactory);
        this.featureGateProvider =
                DoubleCheck.provider(new ProvideApplicationFactory(contextProvider));
        this.profileRepositoryProvider =
                DoubleCheck.provider(new ProvideDeviceFactory(contextProvider));
        // Needs fragmentRoundsProvider, so it must follow that assignment.
        this.roundsHolderProvider =
                DoubleCheck.provider(new ProvideRoundsRepositoryFactory(fragmentRoundsProvider));
        this.analyticsProvider =
                DoubleCheck.provider(ProvideAnalyticsFactory.InstanceHolder.create());
    }

    /**
     * Installs a dispatching injector whose only entry is HomeActivity, then fills each lazy
     * field. DoubleCheck.lazy returns a provider that is already a DoubleCheck as is, so those
     * fields share the root singleton; for apiResponseHandlerProvider it makes a new DoubleCheck
     * that caches its own instance.
     */
    private DailyRoundApplication injectDailyRoundApplication(DailyRoundApplication instance) {
        // Only HomeActivity is mapped here; fragments are mapped in the activity component's
        // injector, and injecting an unmapped class through this one throws
        // IllegalArgumentException.
        dagger.android.DaggerApplication_MembersInjector.injectAndroidInjector(instance, DispatchingAndroidInjector_Factory.newInstance(
                ImmutableMap.of(HomeActivity.class, (Provider) homeActivityInjectorProvider), ImmutableMap.of()));
        // The application field names differ from the provider names: for example
        // connectivityProvider receives configSyncProvider and profileProvider receives
        // logCleanerProvider, so trace the wiring here before renaming either side.
        instance.localRepositoryProvider = DoubleCheck.lazy(apiResponseHandlerProvider);
        instance.commentRepositoryProvider = DoubleCheck.lazy(fragmentRoundsProvider);
        instance.userRepositoryProvider = DoubleCheck.lazy(preferenceGeneralProvider);
        instance.sessionProvider = DoubleCheck.lazy(remoteConfigSyncProvider);
        instance.dataStoreProvider = DoubleCheck.lazy(preferenceProvider);
        instance.feedRepositoryProvider = DoubleCheck.lazy(componentProvider);
        instance.databaseProvider = DoubleCheck.lazy(roundsTablesProvider);
        instance.profileProvider = DoubleCheck.lazy(logCleanerProvider);
        instance.roundsProvider = DoubleCheck.lazy(roundsTablesHolderProvider);
        instance.connectivityProvider = DoubleCheck.lazy(configSyncProvider);
        instance.feedProvider = DoubleCheck.lazy(notificationViewModelProvider);
        return instance;
    }

    final class ActivityComponentFactory implements ActivityComponent.Builder {
        private ActivityComponentFactory() {
        }

        @Override
        public final AndroidInjector create(Object seedInstance) {
            // A seed of another type fails this cast with ClassCastException; a null seed passes
            // the cast and is then rejected by checkNotNull with NullPointerException.
            HomeActivity activity = (HomeActivity) seedInstance;
            Preconditions.checkNotNull(activity);
            return new ActivityComponentImpl(activity);
        }
    }

    /**
     * One per HomeActivity. Providers wrapped in DoubleCheck here are scoped to this component, so
     * a second HomeActivity gets its own ScreenRouter, HomeDataRepository, TopicRepository and
     * view-model factories while sharing the root singletons.
     */
    final class ActivityComponentImpl implements ActivityComponent {
        /**
         * New builder on each get(); each builder's create() makes a fresh injector for a single
         * ChoiceBottomSheetFragment.
         */
        Provider<ViewModelBinding.Builder> choiceFragmentBuilderProvider = new Provider<ViewModelBinding.Builder>() {
            @Override
            public ViewModelBinding.Builder get() {
                return new ViewModelBindingBuilder();
            }
        };

        /**
         * New builder on each get(); each create() makes a fresh injector for a single
         * TopicChooserDialog.
         */
        Provider<TopicBinding.Builder> topicDialogBuilderProvider = new Provider<TopicBinding.Builder>() {
            @Override
            public TopicBinding.Builder get() {
                return new TopicBindingBuilder();
            }
        };

        /**
         * New builder on each get(); each create() makes an injector scoped to one
         * TalkListFragment.
         */
        Provider<RepositoryBinding.Builder> talkFragmentBuilderProvider = new Provider<RepositoryBinding.Builder>() {
            @Override
            public RepositoryBinding.Builder get() {
                return new TalkFragmentBuilder();
            }
        };

        private Provider<HomeDataRepository> homeDataRepositoryProvider;

        private Provider<TopicRepository> topicRepositoryProvider;

        private Provider<String> moduleInstanceProvider;

        /**
         * Set at field declaration, before the constructor runs initialize, since
         * EmptyViewModelFactory needs nothing from the activity or the root graph.
         */
        private Provider<ViewModel> emptyViewModelFactoryProvider =
                DoubleCheck.provider(EmptyViewModelFactory.InstanceHolder.getInstance());

        private Provider<ViewModel> routerViewModelFactoryProvider;

        private Provider<ViewModel> connectivityViewModelFactoryProvider;

        private Provider<ViewModel> preferenceViewModelFactoryProvider;

        private Provider<ViewModel> userViewModelFactoryProvider;

        private Provider<ViewModel> stringViewModelFactoryProvider;

        private Provider<ViewModel> analyticsViewModelFactoryProvider;

        private Provider<ViewModel> topicViewModelFactoryProvider;

        private Provider<ScreenRouter> screenRouterProvider;

        private Provider<HomeActivity> homeActivityProvider;

        private Provider<PlayServicesCheck> playServicesCheckProvider;

        private ActivityComponentImpl(HomeActivity seedInstance) {
            initialize(seedInstance);
        }

        private void initialize(final HomeActivity seedInstance) {
            // Depends only on the root stringResolverProvider, yet is scoped to this activity, so
            // each activity has its own router.
            this.screenRouterProvider = DoubleCheck.provider(new RouterFactory(stringResolverProvider));
            // Must follow screenRouterProvider, which it captures.
            this.routerViewModelFactoryProvider =
                    DoubleCheck.provider(new RouterViewModelFactory(screenRouterProvider));
            // Wraps this activity, so PlayServicesCheck is built from it and not from the application.
            this.homeActivityProvider = InstanceFactory.create(seedInstance);
            // Must follow homeActivityProvider; the PlayServicesCheck is cached for this activity
            // component.
            this.playServicesCheckProvider =
                    DoubleCheck.provider(new ContextUtilsFactory(homeActivityProvider));
            // One repository per activity. It combines four shared root providers with this
            // activity's PlayServicesCheck.
            this.homeDataRepositoryProvider = DoubleCheck.provider(new RoundsRepositoryFactory(
                    fragmentRoundsProvider,
                    preferenceGeneralProvider,
                    playServicesCheckProvider,
                    remoteConfigSyncProvider,
                    preferenceProvider,
                    profileRepositoryProvider)
            );
            // Needs homeDataRepositoryProvider and screenRouterProvider, so it must come after
            // both assignments.
            this.connectivityViewModelFactoryProvider =
                    DoubleCheck.provider(new ConnectivityViewModelFactory(
                            featureGateProvider, homeDataRepositoryProvider, screenRouterProvider));
            this.preferenceViewModelFactoryProvider =
                    DoubleCheck.provider(new PreferenceViewModelFactory(
                            preferenceProvider, preferenceGeneralProvider, stringResolverProvider, screenRouterProvider));
            // Scoped per activity and shared by the user, analytics and topic view-model
            // factories, so those view models see one TopicRepository.
            this.topicRepositoryProvider =
                    DoubleCheck.provider(new TopicRepositoryFactory(fragmentRoundsProvider));
            this.userViewModelFactoryProvider =
                    DoubleCheck.provider(new UserViewModelFactory(
                            screenRouterProvider, stringResolverProvider, roundsHolderProvider, topicRepositoryProvider));
            // Has no inputs; only StringViewModelFactory reads it.
            this.moduleInstanceProvider =
                    DoubleCheck.provider(ModuleInstanceFactory.InstanceHolder.getInstance());
            this.stringViewModelFactoryProvider =
                    DoubleCheck.provider(new StringViewModelFactory(moduleInstanceProvider));
            // Combines the activity-scoped router, home repository and topic repository with the
            // root NotificationViewModel and Analytics singletons.
            this.analyticsViewModelFactoryProvider =
                    DoubleCheck.provider(new AnalyticsViewModelFactory(screenRouterProvider,
                            homeDataRepositoryProvider,
                            notificationViewModelProvider,
                            topicRepositoryProvider,
                            analyticsProvider));
            this.topicViewModelFactoryProvider =
                    DoubleCheck.provider(new TopicViewModelFactory(stringResolverProvider, topicRepositoryProvider));
        }

        @Override
        public final void inject(Object instance) {
            // Any object other than a HomeActivity throws ClassCastException here.
            injectHomeActivity((HomeActivity) instance);
        }

        /**
         * routeViewModel and viewModelFactory get two separate NotificationViewModelFactory
         * objects, but both are built over maps of the same scoped providers.
         */
        private HomeActivity injectHomeActivity(HomeActivity instance) {
            instance.androidInjector = dispatchingAndroidInjector();
            // A root singleton, so every HomeActivity receives the same object.
            instance.environmentData = notificationViewModelProvider.get();
            instance.routeViewModel = talkComponentBuilder();
            instance.viewModelFactory = talkComponentBuilder();
            return instance;
        }

        /**
         * Built anew on each call. Maps HomeActivity and the three fragment types this component
         * can inject; TopicChooserFragment is mapped only in TopicBindingImpl's injector.
         */
        final DispatchingAndroidInjector<Object> dispatchingAndroidInjector() {
            return DispatchingAndroidInjector_Factory.newInstance(ImmutableMap.of(
                    HomeActivity.class, (Provider) homeActivityInjectorProvider,
                    ChoiceBottomSheetFragment.class, (Provider) choiceFragmentBuilderProvider,
                    TopicChooserDialog.class, (Provider) topicDialogBuilderProvider,
                    TalkListFragment.class, (Provider) talkFragmentBuilderProvider), ImmutableMap.of());
        }

        /**
         * Maps each ViewModel class to its provider, rebuilt on every call; the values are this
         * component's scoped fields, so a class resolves to the same instance each time. The two
         * ChoiceViewModel keys are different classes in different packages, and
         * ImmutableMap.Builder.build throws IllegalArgumentException if a key were added twice.
         */
        private Map<Class<? extends ViewModel>, Provider<ViewModel>> dialogComponentBuilder() {
            return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>builder()
                    .put(LoadingViewModel.class, emptyViewModelFactoryProvider)
                    .put(com.rentavik.clinical.kt.choice.view.ChoiceViewModel.class, routerViewModelFactoryProvider)
                    .put(RouterPresenter.class, connectivityViewModelFactoryProvider)
                    .put(AccountViewModel.class, preferenceViewModelFactoryProvider)
                    .put(TopicChooseViewModel.class, userViewModelFactoryProvider)
                    .put(com.rentavik.clinical.kt.g.home.menu.ChoiceViewModel.class, stringViewModelFactoryProvider)
                    .put(HomeViewModel.class, analyticsViewModelFactoryProvider)
                    .put(ChooserViewModel.class, topicViewModelFactoryProvider)
                    .build();
        }

        /**
         * Returns a new NotificationViewModelFactory over a fresh map on every call; callers share
         * view models only through the scoped providers behind the map.
         */
        final NotificationViewModelFactory talkComponentBuilder() {
            return new NotificationViewModelFactory(dialogComponentBuilder());
        }

        /**
         * Injector for one ChoiceBottomSheetFragment; it keeps no state and sets only the
         * fragment's viewModelFactory.
         */
        final class ViewModelBindingImpl implements ViewModelBinding {
            private ViewModelBindingImpl() {
            }

            @Override
            public final void inject(Object instance) {
                injectChoiceBottomSheetFragment((ChoiceBottomSheetFragment) instance);
            }

            private ChoiceBottomSheetFragment injectChoiceBottomSheetFragment(ChoiceBottomSheetFragment instance) {
                instance.viewModelFactory = talkComponentBuilder();
                return instance;
            }
        }

        final class ViewModelBindingBuilder implements ViewModelBinding.Builder {
            private ViewModelBindingBuilder() {
            }

            @Override
            public final AndroidInjector create(Object seedInstance) {
                // The cast and null check only validate the seed; the fragment is not kept, since
                // this injector needs nothing from it.
                Preconditions.checkNotNull((ChoiceBottomSheetFragment) seedInstance);
                return new ViewModelBindingImpl();
            }
        }

        /**
         * Injector for one TopicChooserDialog; its own dispatching map adds TopicChooserFragment,
         * so of the injectors built here only this one can inject that fragment.
         */
        final class TopicBindingImpl implements TopicBinding {
            /**
             * New builder on each get(); each create() returns a stateless
             * TopicChooserComponentImpl.
             */
            private Provider<TalkComponent.Builder> topicChooserBuilderProvider = new Provider<TalkComponent.Builder>() {
                @Override
                public TalkComponent.Builder get() {
                    return new TopicChooserBuilder();
                }
            };

            private TopicBindingImpl() {
            }

            /**
             * Rebuilt on each call with five entries: the activity component's four plus this
             * component's topicChooserBuilderProvider.
             */
            final DispatchingAndroidInjector<Object> injectorFactory() {
                return DispatchingAndroidInjector_Factory.newInstance(ImmutableMap.of(
                        HomeActivity.class, (Provider) homeActivityInjectorProvider,
                        ChoiceBottomSheetFragment.class, (Provider) choiceFragmentBuilderProvider,
                        TopicChooserDialog.class, (Provider) topicDialogBuilderProvider,
                        TalkListFragment.class, (Provider) talkFragmentBuilderProvider,
                        TopicChooserFragment.class, (Provider) topicChooserBuilderProvider), ImmutableMap.of());
            }

            @Override
            public final void inject(Object instance) {
                injectTopicChooserDialog((TopicChooserDialog) instance);
            }

            private TopicChooserDialog injectTopicChooserDialog(TopicChooserDialog instance) {
                instance.androidInjector = injectorFactory();
                instance.viewModelFactory = talkComponentBuilder();
                return instance;
            }

            final class TopicChooserComponentImpl implements TalkComponent {
                private TopicChooserComponentImpl() {
                }

                @Override
                public final void inject(Object instance) {
                    injectTopicChooserFragment((TopicChooserFragment) instance);
                }

                /**
                 * Writes through the BaseSupportFragment reference, where androidInjector and
                 * viewModel are declared; the injector it gets is the dialog-level map from
                 * injectorFactory().
                 */
                private TopicChooserFragment injectTopicChooserFragment(TopicChooserFragment instance) {
                    BaseSupportFragment fragment = instance;
                    fragment.androidInjector = injectorFactory();
                    fragment.viewModel = talkComponentBuilder();
                    return instance;
                }
            }

            final class TopicChooserBuilder implements TalkComponent.Builder {
                private TopicChooserBuilder() {
                }

                @Override
                public final AndroidInjector create(Object seedInstance) {
                    // A seed that is not a TopicChooserFragment fails the cast; null fails
                    // checkNotNull.
                    Preconditions.checkNotNull((TopicChooserFragment) seedInstance);
                    return new TopicChooserComponentImpl();
                }
            }
        }

        final class TopicBindingBuilder implements TopicBinding.Builder {
            private TopicBindingBuilder() {
            }

            @Override
            public final AndroidInjector create(Object seedInstance) {
                // A seed that is not a TopicChooserDialog fails the cast; null fails checkNotNull.
                Preconditions.checkNotNull((TopicChooserDialog) seedInstance);
                return new TopicBindingImpl();
            }
        }

        /**
         * Unlike the other builders, this one passes the fragment on, because its presenter needs
         * the fragment as a TalkView.
         */
        final class TalkFragmentBuilder implements RepositoryBinding.Builder {
            private TalkFragmentBuilder() {
            }

            @Override
            public final AndroidInjector create(Object seedInstance) {
                TalkListFragment fragment = (TalkListFragment) seedInstance;
                Preconditions.checkNotNull(fragment);
                return new TalkFragmentInjectorImpl(fragment);
            }
        }

        /**
         * Scope for one TalkListFragment: talkPresenterProvider builds a single TalkPresenter for
         * it.
         */
        final class TalkFragmentInjectorImpl implements RepositoryBinding {
            private Provider<TalkListFragment> fragmentProvider;

            private Provider<TalkView> talkViewProvider;

            private Provider<TalkPresenter> talkPresenterProvider;

            private TalkFragmentInjectorImpl(TalkListFragment seedInstance) {
                initialize(seedInstance);
            }

            private void initialize(TalkListFragment seedInstance) {
                this.fragmentProvider = InstanceFactory.create(seedInstance);
                // The fragment itself serves as the TalkView through a raw cast; the presenter
                // receives it along with four root singletons.
                this.talkViewProvider = DoubleCheck.provider((Provider) fragmentProvider);
                this.talkPresenterProvider = DoubleCheck.provider(new TalkPresenterFactory(
                        talkViewProvider, fragmentRoundsProvider, roundsTablesProvider, analyticsProvider, preferenceProvider));
            }

            @Override
            public final void inject(Object instance) {
                injectTalkListFragment((TalkListFragment) instance);
            }

            private TalkListFragment injectTalkListFragment(TalkListFragment instance) {
                instance.androidInjector = dispatchingAndroidInjector();
                instance.viewModel = talkComponentBuilder();
                // The presenter is built on this first get(), after the fragment instance already
                // exists.
                instance.presenter = talkPresenterProvider.get();
                return instance;
            }
        }
    }

    /**
     * Collects the application and then builds the graph; each build() call creates a new,
     * independent DaggerAppComponent with its own singletons.
     */
    public static final class AppComponentBuilder implements AppComponent.Builder {
        private DailyRoundApplication application;

        private AppComponentBuilder() {
        }

        /**
         * Used by builder(), because the no-argument constructor is private. The byte
         * argument is ignored.
         */
        public AppComponentBuilder(byte unused) {
            this();
        }

        @Override
        public final AppComponent.Builder application(DailyRoundApplication application) {
            // Null is rejected here with NullPointerException, so build() fails only when
            // application(...) was never called.
            this.application = Preconditions.checkNotNull(application);
            return this;
        }

        @Override
        public final AppComponent build() {
            Preconditions.checkBuilderRequirement(application, DailyRoundApplication.class);
            return new DaggerAppComponent(application);
        }
    }
}
