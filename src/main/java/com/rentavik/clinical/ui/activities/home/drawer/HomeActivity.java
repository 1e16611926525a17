/*
 * Hosts the home screen: a navigation drawer, a tab pager of content sections and a toolbar
 * notification badge, all driven by view models. onCreate gets the view models, using the public
 * viewModelFactory for most of them, and wires LiveData observers that send each event back into a
 * method here, so most actions go through a view model and return through an observer. Tabs are
 * built in TabsLoaderCallbacks from FolderLoader results, published through
 * roundsViewModel.topicsResult and handed to TabPagerAdapter.setTabs. The unread count lives in
 * unreadObserver, which is registered in onStart, unregistered in onStop and read whenever the
 * options menu is prepared.
 */
package com.rentavik.clinical.ui.activities.home.drawer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.constants.BroadcastActions;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.content.ContentEntry;
import com.rentavik.clinical.database.ContentUris;
import com.rentavik.clinical.database.loaders.NotificationObserver;
import com.rentavik.clinical.kt.base.NavigableActivity;
import com.rentavik.clinical.kt.ui.NotificationRoute;
import com.rentavik.clinical.kt.ui.NotificationViewModelFactory;
import com.rentavik.clinical.kt.choice.view.ChoiceBottomSheetFragment;
import com.rentavik.clinical.kt.choice.view.ChoiceViewModel;
import com.rentavik.clinical.kt.g.home.TopicChooseViewModel;
import com.rentavik.clinical.kt.g.home.menu.AccountViewModel;
import com.rentavik.clinical.kt.g.home.menu.DialogData;
import com.rentavik.clinical.kt.g.home.menu.HomeDataRepository;
import com.rentavik.clinical.kt.g.home.menu.HomeViewModel;
import com.rentavik.clinical.kt.g.home.menu.LoadingViewModel;
import com.rentavik.clinical.kt.g.home.menu.MenuViewModel;
import com.rentavik.clinical.kt.topics.TopicRepository;
import com.rentavik.clinical.kt.navigation.ScreenRouter;
import com.rentavik.clinical.loader.FolderLoader;
import com.rentavik.clinical.network.response.LocationSyncRequest;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.profile.Credential;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.profile.UserSessionManager;
import com.rentavik.clinical.ui.activities.base.BaseFragment;
import com.rentavik.clinical.ui.activities.home.HomePresenter.ItemType;
import com.rentavik.clinical.ui.activities.home.share.PharmaFragment;
import com.rentavik.clinical.ui.activities.talk.feed.TalkListFragment;
import com.rentavik.clinical.ui.assist.DialogHelper;
import com.rentavik.clinical.ui.customviews.MaterialDialog;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.dialog.topic.TopicChooserDialog;
import com.rentavik.clinical.ui.discussion.LibraryListFragment;
import com.rentavik.clinical.ui.discussion.PointOfCareFragment;
import com.rentavik.clinical.ui.helper.CachingWebViewClient;
import com.rentavik.clinical.util.AppLogger;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.home.menu.RouterPresenter;
import com.rentavik.pedrounds.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Also acts as the click listener for the add-case button and search bar, and as the TabLayout
 * listener, so both clicks and tab changes land in methods below.
 */
public class HomeActivity extends NavigableActivity implements TabLayout.OnTabSelectedListener {

    /**
     * Request code matched in onActivityResult; a RESULT_OK under it reloads the offline-files
     * preference into the account view model.
     */
    private static final int RQ_TOPIC_CHOOSER = 102;
    /**
     * Event value compared in onEvent; when it arrives, the chosen topics are saved to the server
     * and the drawer is closed.
     */
    private static final String EVENT_TOPIC_DIALOG_DISMISS = "topic_choose_dismiss";
    /**
     * Sent through notificationViewModel.selectedChoice when the Cases tab is reselected; onEvent
     * itself acts only on the dismiss event, so this one causes no action there.
     */
    private static final String EVENT_BACK_TO_TOP = "scroll_to_top";

    private DrawerLayout drawerLayout;
    private AppBarLayout appBar;
    private RecyclerView navList;
    private NavDrawerDefaultAdapter navAdapter;
    private androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;
    private TabPagerAdapter pagerAdapter;
    private FloatingActionButton addCaseButton;
    private View searchBar, container;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Assigned only in setupNotificationBadge, so it stays null until the options menu has been
     * created or prepared.
     */
    private RoundsTextView notificationBadge;
    /**
     * Holds the unread count and empty flag read by setupNotificationBadge; setNotificationCount
     * writes its count field directly.
     */
    private NotificationObserver unreadObserver;
    private HomeViewModel homeViewModel;
    private RouterPresenter topicsViewModel;
    private AccountViewModel sessionViewModel;
    private LoadingViewModel caseViewModel;
    private ChoiceViewModel choiceViewModel;
    private TopicChooseViewModel roundsViewModel;
    private com.rentavik.clinical.kt.g.home.menu.ChoiceViewModel notificationViewModel;
    private BroadcastReceiver notificationReceiver, progressReceiver;
    /**
     * Read by onCreate for every view model except caseViewModel, which uses the default provider.
     */
    public NotificationViewModelFactory viewModelFactory;
    /**
     * Loader callbacks whose hashCode serves as the loader id; handleFragmentState sets it to null
     * once the loader is destroyed.
     */
    private TabsLoaderCallbacks fragmentListener;
    /**
     * Controls the search menu item in onPrepareOptionsMenu; reset to true each time the tab
     * loader is started.
     */
    private boolean searchVisible = true;
    /**
     * Passed as the mode argument when the pager creates the Cases tab fragment.
     */
    private int currentMode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        container = findViewById(R.id.homeContainer);
        // ViewModelProviders.of(this, ...) scopes each view model to this activity, so the same
        // instances come back after a configuration change and keep their LiveData values.
        homeViewModel = ViewModelProviders.of(this, viewModelFactory)
                .get(HomeViewModel.class);
        topicsViewModel = ViewModelProviders.of(this, viewModelFactory)
                .get(RouterPresenter.class);
        sessionViewModel = ViewModelProviders.of(this, viewModelFactory)
                .get(AccountViewModel.class);
        caseViewModel = ViewModelProviders.of(this)
                .get(LoadingViewModel.class);

        choiceViewModel = ViewModelProviders.of(this, viewModelFactory).get(ChoiceViewModel.class);
        roundsViewModel = ViewModelProviders.of(this, viewModelFactory).get(TopicChooseViewModel.class);
        notificationViewModel = ViewModelProviders.of(this, viewModelFactory).get(com.rentavik.clinical.kt.g.home.menu.ChoiceViewModel.class);

        fragmentListener = new TabsLoaderCallbacks();

        // The application context is cast to DailyRoundApplication, so the observer is tied to the
        // application rather than to this activity.
        unreadObserver = new NotificationObserver((DailyRoundApplication) this.getApplicationContext());

        // A "notification" broadcast only invalidates the options menu, which makes
        // onPrepareOptionsMenu rebuild the badge from unreadObserver's current count.
        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getDelegate().invalidateOptionsMenu();
            }
        };

        progressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing "progress" extra reads as 0; the value goes to downloadProgress, which
                // the drawer adapter observes.
                int progress = intent.getIntExtra("progress",
                        0);
                sessionViewModel.downloadProgress.setValue(progress);
            }
        };
        // These receivers are registered here and unregistered in onDestroy, so they stay active
        // while the activity is stopped, unlike unreadObserver.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("notification"));
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, BroadcastActions.Filters.PROGRESS_UPDATE);

        drawerLayout = findViewById(R.id.drawerlayout);
        appBar = findViewById(R.id.appbar);
        navList = findViewById(R.id.rlNav);
        addCaseButton = findViewById(R.id.btnAddNewCase);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.tabsContainer);
        searchBar = findViewById(R.id.searchBar);


        // The two zero arguments are the open and close description string ids of
        // ActionBarDrawerToggle; syncState aligns the toggle with the drawer's current state.
        drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // Both views share onClick, which dispatches on the view id.
        addCaseButton.setOnClickListener(this);
        searchBar.setOnClickListener(this);

        initToolbar(getString(R.string.app_name));

        // Zeroing the content insets lets the title start at the toolbar edge next to the
        // navigation icon.
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.setContentInsetsAbsolute(0, 0);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar();
        // With the drawer indicator off and a custom hamburger drawable, home taps reach
        // onOptionsItemSelected, which opens or closes the drawer through the menu view model.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.hamburger));

        navAdapter = new NavDrawerDefaultAdapter(this, topicsViewModel, sessionViewModel);
        navList.setAdapter(navAdapter);
        // Without an item animator, updates such as notifyItemChanged(0) in setNavUser redraw the
        // row without a change animation.
        navList.setItemAnimator(null);
        navList.setLayoutManager(new LinearLayoutManager(this));

        // checkAppVersion is queued through the application instead of running inside onCreate.
        DailyRoundApplication.getInstance().post(this::checkAppVersion);

        // The adapter starts with no tabs (getCount returns 0) until topicsResult delivers the
        // list built in onLoadFinished.
        pagerAdapter = new TabPagerAdapter(this.getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);

        homeViewModel.navigationEvent.observe(this, this::navigate);
        homeViewModel.notificationCount.observe(this, this::setNotificationCount);
        homeViewModel.fragmentState.observe(this, this::handleFragmentState);
        homeViewModel.notificationVisible.observe(this, this::setNotificationVisible);
        // Both exit events go to resultObserver from the base class, so sign-out and back presses
        // end through the same observer.
        homeViewModel.exitEvent.observe(this, resultObserver);

        roundsViewModel.exitEvent.observe(this, resultObserver);

        topicsViewModel.toastMessage.observe(this, this::showLongToast);
        topicsViewModel.navigationEvent.observe(this, this::navigate);
        sessionViewModel.navigationEvent.observe(this, this::navigate);
        sessionViewModel.offlineEnabled.observe(this, navAdapter::setOfflineEnabled);
        sessionViewModel.downloadProgress.observe(this, navAdapter::setDownloadProgress);
        sessionViewModel.dialogEvent.observe(this, this::showOfflineDialog);


        choiceViewModel.events.observe(this, this::navigate);

        roundsViewModel.loadingState.observe(this, this::setAppBarExpanded);
        // errorCode is used as a tab index here; onLoadFinished and onBackPressed set it to move
        // the pager.
        roundsViewModel.topicsResult.observe(this, pagerAdapter::setTabs);
        roundsViewModel.errorText.observe(this, this::showShortToast);
        roundsViewModel.errorCode.observe(this, this::setCurrentTab);
        roundsViewModel.topicNames.observe(this, this::updateTalkList);

        notificationViewModel.selectedChoice.observe(this, this::onEvent);

        // Despite its name, logoutEvent carries menu action codes; handleMenuAction reacts to 1
        // (sign out) and 4 (topic chooser).
        topicsViewModel.logoutEvent.observe(this, this::handleMenuAction);
        // Show the user information on the navigation drawer.
        topicsViewModel.userLiveData.observe(this, this::setNavUser);

        // menuItemClicked carries whether the drawer is currently open, which setDrawerOpen turns
        // into the opposite state.
        topicsViewModel.menuItemClicked.observe(this, this::setDrawerOpen);
        // The add-case button sets progress to 1, which opens the chooser bottom sheet; isLoading
        // shows or hides that button.
        caseViewModel.progress.observe(this, this::showChooserDialog);
        caseViewModel.isLoading.observe(this, this::setAddButtonVisible);

        // Sync the location when it was never synced or the last sync is older than a day.
        HomeViewModel homeVm = homeViewModel;
        // The -1 default marks a location that was never synced, so the first launch always
        // submits.
        long lastLocationSync = homeVm.repository.preferences.getLong("location_last_sync_ts", -1L);
        if (lastLocationSync == -1L || System.currentTimeMillis() - lastLocationSync > 86400000L) {
            homeVm.analytics.trackSignup(homeVm.repository.userToken);
            HomeDataRepository repository = homeVm.repository;
            repository.roundsApi.submit(new LocationSyncRequest(), (ResultCallback<LocationSyncRequest>) new HomeDataRepository.ProfileUpdateCallback(repository));
        }
        AccountViewModel accountVm = sessionViewModel;
        // Seeds offlineEnabled from the stored preference, so the drawer adapter shows the saved
        // offline setting at start.
        accountVm.offlineEnabled.setValue(accountVm.preferences.getBoolean("keep_files_offline", false));
    }

    /**
     * Only stores the count; the badge shows it the next time the options menu is prepared.
     */
    private void setNotificationCount(Integer integer) {
        unreadObserver.count = integer;
    }

    /**
     * onStart sets state 1, which starts the tab loader or reuses an existing one with the same
     * id, so onLoadFinished rebuilds the tabs. State 2 destroys that loader and drops the
     * callbacks. Any other value is ignored.
     */
    private void handleFragmentState(Integer state) {
        switch (state) {
            case 2:
                if (fragmentListener != null) {
                    androidx.loader.app.LoaderManager.getInstance(this)
                            .destroyLoader(fragmentListener.hashCode());
                    fragmentListener = null;
                }
                break;

            case 1:
                androidx.loader.app.LoaderManager.getInstance(this)
                        .initLoader(fragmentListener.hashCode(), null, fragmentListener);
                searchVisible = true;
                break;
        }
    }

    /**
     * Called through an observer; relies on notificationBadge having been set by
     * setupNotificationBadge.
     */
    private void setNotificationVisible(Boolean visible) {
        if (visible) {
            notificationBadge.setVisibility(View.VISIBLE);
        } else {
            notificationBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a non-cancelable dialog from DialogData, so the user must press a button. The
     * positive button writes the chosen offline flag to the preferences, the offlineEnabled
     * LiveData and the database, opens the background-service screen only when enabling, and
     * resets downloadProgress to -1 before dismissing. No negative listener is set here.
     */
    private void showOfflineDialog(DialogData dialogData) {
        MaterialDialog materialDialog = new MaterialDialog(this)
                .setTitle(dialogData.title)
                .setMessage(dialogData.message);
        materialDialog.positiveText = dialogData.positiveButtonText;
        MaterialDialog cancelable = materialDialog.setCancelable(false);
        cancelable.negativeText = dialogData.negativeButtonText;
        cancelable.positiveListener = (handle, which) -> {
            AccountViewModel vm = sessionViewModel;
            boolean keepOffline = dialogData.offlineStatus;
            vm.preferences.put("keep_files_offline", Boolean.valueOf(keepOffline));
            vm.offlineEnabled.setValue(keepOffline);
            vm.database.setEnabled(keepOffline);
            if (keepOffline) {
                vm.navigationEvent.setValue(ScreenRouter.backgroundServiceScreen());
            }
            vm.downloadProgress.setValue(-1);
            handle.dismiss();
        };
        cancelable.show();
    }

    private void setAppBarExpanded(Boolean expanded) {
        // The second argument animates the expand or collapse.
        appBar.setExpanded(expanded, true);
    }

    private void setCurrentTab(Integer tab) {
        viewPager.setCurrentItem(tab);
    }

    /**
     * talkFragmentRef is set when the pager instantiates position 0; the filter is skipped if that
     * never happened or the fragment has since been collected.
     */
    private void updateTalkList(List cases) {
        if (pagerAdapter.talkFragmentRef != null) {
            TalkListFragment talkFragment = pagerAdapter.talkFragmentRef.get();
            if (talkFragment != null) talkFragment.presenter.setTopicFilter(cases);
        }
    }

    /**
     * On the dismiss event, sends a ProfileUpdateRequest holding the repository's current topic
     * ids and handles the reply with TopicChooseViewModel.ResultHandler, then sets menuItemClicked
     * to true, which setDrawerOpen turns into closing the drawer. Other events fall through both
     * checks.
     */
    private void onEvent(String event) {
        TopicChooseViewModel vm = roundsViewModel;
        if (EVENT_TOPIC_DIALOG_DISMISS.equals(event)) {
            TopicRepository repository = vm.topicRepository;
            List<String> selectedTopics = repository.topicIds;
            TopicChooseViewModel.ResultHandler callback = new TopicChooseViewModel.ResultHandler(vm);
            ProfileUpdateRequest request = new ProfileUpdateRequest();
            request.topics.addAll(selectedTopics);
            repository.roundsApi.update(request, callback::invoke);
        }
        MenuViewModel menuViewModel = topicsViewModel;
        if (EVENT_TOPIC_DIALOG_DISMISS.equals(event)) {
            menuViewModel.menuItemClicked.setValue(Boolean.TRUE);
        }
    }

    /**
     * Code 1 asks for sign-out confirmation and code 4 shows the topic chooser; other codes do
     * nothing.
     */
    private void handleMenuAction(Integer action) {

        switch (action) {
            case 1:
                DialogHelper.showConfirmDialog(this, getResources().getString(R.string.signout_text),
                        (dialog, which) -> onSignOutConfirmed(dialog, which));
                break;

            case 4:
                new TopicChooserDialog().show(getSupportFragmentManager(), "Topic_Chooser");
                break;
        }
    }

    /**
     * The "isloggingout" flag is written first, so it is set even when sign-out is deferred. While
     * "isbackgroundrunning" is true, logoutState becomes 3 and the database is left intact;
     * otherwise the database is cleared, the logout screen is opened and exit code 901 ends the
     * activity through resultObserver.
     */
    private void onSignOutConfirmed(DialogInterface dialog, int which) {
        HomeViewModel vm = homeViewModel;
        vm.repository.preferences.put("isloggingout", Boolean.TRUE);
        if (vm.repository.preferences.getBoolean("isbackgroundrunning", false)) {
            vm.logoutState.setValue(3);
            return;
        }
        vm.repository.database.clearAll();
        vm.navigationEvent.setValue(ScreenRouter.logoutScreen());
        vm.exitEvent.setValue(901);
    }

    /**
     * The profile is drawn by the drawer's first row, so only position 0 is refreshed.
     */
    private void setNavUser(UserProfile userProfile) {
        NavDrawerAdapter adapter = navAdapter;
        adapter.profile = userProfile;
        adapter.notifyItemChanged(0);
    }

    /**
     * Receives whether the drawer is open now, so true closes it and false opens it; for example,
     * a home tap while the drawer is shut passes false and opens it.
     */
    private void setDrawerOpen(boolean open) {
        if (open) drawerLayout.closeDrawer(androidx.core.view.GravityCompat.START);
        else drawerLayout.openDrawer(androidx.core.view.GravityCompat.START);
    }

    /**
     * Only code 1 shows the sheet; an empty tag is used for it.
     */
    private void showChooserDialog(Integer resultCode) {
        if (resultCode == 1) {
            new ChoiceBottomSheetFragment().show(getSupportFragmentManager(),
                    "");
        }
    }

    private void setAddButtonVisible(boolean visible) {
        if (visible) {
            addCaseButton.show();
        } else {
            addCaseButton.hide();
        }
    }

    /**
     * Snackbars raised by the base class attach to the home container.
     */
    @Override
    public final View getSnackbarAnchor() {
        return container;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so the unread count stops tracking changes while
        // the activity is not visible.
        getContentResolver().unregisterContentObserver(unreadObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
    }

    /**
     * Compares the stored version with the running one. On a fresh install (saved -1 and no
     * "old_db_version") it cleans the web cache and opens the background-service screen; on an
     * upgrade it marks the topic dialog shown, runs a database action and cleans the cache. A
     * missing profile triggers a profile request with no callback. Removing "gcmlastsyncts" makes
     * its -1 default apply, so now minus -1 exceeds three days and the device re-registers at the
     * end. Navigation uses postValue, which is valid from any thread.
     */
    private void checkAppVersion() {
        HomeViewModel vm = homeViewModel;
        int savedVersion = vm.repository.preferences.getInt("version", -1);
        int currentVersion = AppUtils.getInstance().getVersionCode();
        AppLogger.errorTagged("version codes ", "old -> " + savedVersion + " current -> " + currentVersion);
        if (savedVersion != currentVersion) {
            vm.repository.preferences.put("version", Integer.valueOf(AppUtils.getInstance().getVersionCode()));
            vm.repository.preferences.remove("gcmlastsyncts");
            boolean hadOldDb = vm.repository.preferences.getInt("old_db_version", -1) >= 0;
            // Example: saved -1 with "old_db_version" 2 counts as an upgrade, since hadOldDb is
            // true.
            boolean hasVersion = savedVersion != -1;
            if (!hadOldDb && !hasVersion) {
                CachingWebViewClient.cleanCacheFiles();
                vm.navigationEvent.postValue(ScreenRouter.backgroundServiceScreen());
            } else {
                vm.repository.preferences.put("topic_dialog_shown", Boolean.TRUE);
                HomeDataRepository repository = vm.repository;
                HomeViewModel.ShowErrorCallback listener = new HomeViewModel.ShowErrorCallback(vm);
                repository.database.execute2(new HomeDataRepository.ActionCallback(listener));
                CachingWebViewClient.cleanCacheFiles();
            }
            HomeDataRepository repository = vm.repository;
            UserSessionManager session = repository.accountDetails;
            if ((session != null ? session.getProfile() : null) == null) {
                ProfileUpdateRequest request = new ProfileUpdateRequest();
                UserSessionManager pendingSession = repository.accountDetails;
                request.userId = pendingSession != null ? pendingSession.userId : null;
                repository.roundsApi.submit(request, (ResultCallback<ProfileUpdateRequest>) null);
            }
        } else {
            // With an unchanged version, only the background-service screen is opened before the
            // common steps below.
            vm.navigationEvent.postValue(ScreenRouter.backgroundServiceScreen());
        }
        vm.environmentVariables.dispatchNotification();
        // A signed-in user with no topics yet (first run) gets the menu's topic-chooser action.
        UserSessionManager account = vm.repository.accountDetails;
        if (account != null && account.userId != null && account.topics.isEmpty())
            topicsViewModel.logoutEvent.postValue(4);
        HomeDataRepository repository = vm.repository;
        repository.contextUtils.checkAvailable();
        // Re-register the device when the last sync is older than three days.
        if (System.currentTimeMillis() - repository.preferences.getLong("gcmlastsyncts", -1L) > 259200000L) {
            repository.roundsApi.fetch(new ProfileUpdateRequest(), new HomeDataRepository.SyncTimestampCallback(repository));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // setupNotificationBadge runs here and again on every prepare, so the badge reference
        // always points at the current menu's action view.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        setupNotificationBadge(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The null check allows a menu without a search item; the notification item has no such
        // check.
        MenuItem item = menu.findItem(R.id.menu_search);

        if (item != null) {
            item.setVisible(searchVisible);
        }

        setupNotificationBadge(menu);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Expects menu_notification to exist with an action view containing tvNotificationCount. The
     * count is shown only when the observer is not empty and the count is above zero; a count of 0
     * hides the badge.
     */
    private void setupNotificationBadge(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.menu_notification);
        View rootCountView = menuItem.getActionView();
        notificationBadge = rootCountView.findViewById(R.id.tvNotificationCount);
        // Clicks on the action view bypass onOptionsItemSelected and go to onNotificationClick.
        rootCountView.setOnClickListener(this::onNotificationClick);

        if (!unreadObserver.isEmpty && unreadObserver.count > 0) {
            notificationBadge.setVisibility(View.VISIBLE);
            notificationBadge.setText(String.valueOf(unreadObserver.count));
        } else {
            notificationBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the notification screen and clears the local count and visibility at once, without
     * waiting for the observer.
     */
    private void onNotificationClick(View v) {
        HomeViewModel vm = homeViewModel;
        vm.navigationEvent.setValue(ScreenRouter.notificationScreen());
        vm.notificationCount.setValue(0);
        vm.notificationVisible.setValue(Boolean.FALSE);
    }

    @Override
    public void onStart() {
        super.onStart();

        // false means only the exact notifyOnUri is watched, not its descendants.
        getContentResolver().registerContentObserver(ContentUris.InAppMessagesUris.notifyOnUri, false, this.unreadObserver);

        // Posting the observer itself makes it run once, so the count is loaded without waiting
        // for a content change.
        DailyRoundApplication.getInstance()
                .post(unreadObserver);

        // Restarts the tab loader on every start through handleFragmentState.
        homeViewModel.fragmentState.setValue(1);
    }

    /**
     * On each resume, a signed-in user's profile is refreshed and the result is handled through
     * MenuViewModel.ResultObserver; the background-service screen is requested every time.
     */
    @Override
    public void onResume() {
        super.onResume();
        MenuViewModel menuViewModel = topicsViewModel;
        HomeDataRepository repository = menuViewModel.homeDataRepository;
        MenuViewModel.ResultObserver callback = new MenuViewModel.ResultObserver(menuViewModel);
        UserSessionManager session = repository.accountDetails;
        if ((session != null ? session.getProfile() : null) != null) {
            ProfileUpdateRequest request = new ProfileUpdateRequest();
            request.userId = repository.accountDetails.getProfile().userId;
            repository.roundsApi.submit(request, (ResultCallback<ProfileUpdateRequest>) new HomeDataRepository.UserInfoCallback(repository, callback));
        }
        menuViewModel.navigationEvent.setValue(ScreenRouter.backgroundServiceScreen());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer's current open state is passed on and reversed by setDrawerOpen.
        if (item.getItemId() == android.R.id.home) {
            MenuViewModel menuViewModel = topicsViewModel;
            boolean open = drawerLayout.isDrawerOpen(androidx.core.view.GravityCompat.START);
            menuViewModel.menuItemClicked.setValue(open);
        }
        // Returns false for every item, including home.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddNewCase:
                // The value 1 is the one showChooserDialog reacts to.
                caseViewModel.progress.setValue(1);
                break;
            case R.id.searchBar:
                homeViewModel.navigationEvent.setValue(ScreenRouter.searchScreen());
                break;
        }
    }

    @Override
    public void onBackPressed() {
        TopicChooseViewModel vm = roundsViewModel;
        int tab = viewPager.getCurrentItem();
        if (Objects.equals("anesthesiarounds", "paediatricrounds") && tab != ItemType.ROUNDS.ordinal()) {
            vm.errorCode.setValue(ItemType.ROUNDS.ordinal());
            return;
        }
        // Exit code 901 goes to resultObserver, the same path a confirmed sign-out takes.
        vm.exitEvent.setValue(901);
    }

    @Override
    public final void setActionBarTitle(String label) {
        getDelegate().getSupportActionBar().setTitle(label);
    }

    /**
     * For request 101 with RESULT_OK while the Cases tab is selected, a title equal to "101"
     * (ignoring case) becomes "101_ALL" before being pushed into choices. The topic chooser result
     * reloads the offline preference. The base class sees every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    com.rentavik.clinical.kt.g.home.menu.ChoiceViewModel eventViewModel = notificationViewModel;
                    if (tabLayout.getSelectedTabPosition() == ItemType.ROUNDS.ordinal()) {
                        if (kotlin.text.StringsKt.equals("101", eventViewModel.title, true)) {
                            eventViewModel.title = "101_ALL";
                        }
                        eventViewModel.choices.setValue(new String[]{eventViewModel.title});
                    }
                }
                break;

            case RQ_TOPIC_CHOOSER:
                if (resultCode == Activity.RESULT_OK) {
                    AccountViewModel vm = sessionViewModel;
                    vm.offlineEnabled.setValue(vm.preferences.getBoolean("keep_files_offline", false));
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // Setting loadingState to true expands the app bar through setAppBarExpanded on every tab
        // switch.
        roundsViewModel.loadingState.setValue(Boolean.TRUE);
        // Positions up to the Drugs ordinal, which are the first two tabs built in onLoadFinished,
        // re-push the current title into choices.
        if (tab.getPosition() <= ItemType.DRUGS.ordinal()) {
            notificationViewModel.choices.setValue(new String[]{notificationViewModel.title});
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
        // Reselecting the Cases tab expands the app bar and then sends the back-to-top event.
        if (tab.getPosition() == ItemType.ROUNDS.ordinal()) {
            roundsViewModel.loadingState.setValue(Boolean.TRUE);
        }
        if (tab.getPosition() == ItemType.ROUNDS.ordinal()) {
            notificationViewModel.selectedChoice.setValue(EVENT_BACK_TO_TOP);
        }
    }

    /**
     * Describes one tab: its kind, label and the route whose extras getItem reads. Two items are
     * equal when their titles match ignoring case; a null title never equals anything.
     */
    public static final class TabItem {

        public ItemType type;
        public String title;
        public NotificationRoute request;

        public TabItem(ItemType type, String title, NotificationRoute request) {
            this.type = type;
            this.title = title;
            this.request = request;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof TabItem) {
                return title != null && title.equalsIgnoreCase(((TabItem) obj).title);
            }
            return false;
        }
    }

    /**
     * The loader id is this object's hashCode, set in handleFragmentState.
     */
    final class TabsLoaderCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks {

        private TabsLoaderCallbacks() {
        }

        @Override
        public androidx.loader.content.Loader<FolderLoader.Result> onCreateLoader(int id, Bundle args) {
            // Creates the folder loader with the fixed arguments 2 and "100"; id and args are not
            // used.
            return FolderLoader.create(HomeActivity.this, 2, "100", null);
        }

        @Override
        public void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
            // Cases and Drugs always come first, then one tab per loaded entry. A page entry with
            // a non-empty linkTo becomes a short-link file (data type 3) or index; otherwise a
            // leaf becomes a library file, and an entry with listView 0 becomes a library screen.
            // Other entries get no tab. Example: one type-3 page and one leaf give four tabs.
            FolderLoader.Result result = (FolderLoader.Result) data;
            TopicChooseViewModel vm = roundsViewModel;
            List<TabItem> tabItems = new ArrayList<>();

            tabItems.add(new TabItem(ItemType.ROUNDS, "Cases", ScreenRouter.roundsScreen()));
            tabItems.add(new TabItem(ItemType.DRUGS, "Drugs", ScreenRouter.drugsScreen()));

            if (result != null && result.items != null) {
                // Populate the remaining tabs...
                for (ContentEntry entry : result.items) {
                    if (entry.isPageType() && entry.linkTo.length() > 0) {
                        if (entry.getDataType() == 3) { // For Page files.
                            tabItems.add(new TabItem(ItemType.SHORT_LINK_FILE, entry.getTitle(),
                                    ScreenRouter.shortLinkFileScreen(entry.linkTo)));
                        } else { // For Page index.
                            tabItems.add(new TabItem(ItemType.SHORT_LINK_INDEX, entry.getTitle(),
                                    ScreenRouter.shortLinkIndexScreen(entry.linkTo)));
                        }
                    } else if (entry.isLeafType()) {
                        tabItems.add(new TabItem(ItemType.LIB_LIST_FILE, entry.getTitle(),
                                ScreenRouter.libraryFileScreen(entry.id)));
                    } else if (entry.listView == 0) { // For further Nav screens.
                        tabItems.add(new TabItem(ItemType.LIB_LIST_NEW_SCREEN, entry.getTitle(),
                                ScreenRouter.libraryNewScreen(entry.id)));
                    }
                }
            }

            // topicIndex holds the tab count last published; a reload that gives the same count is
            // not re-sent, so the pager is not reset. Example: four tabs with topicIndex 4 publish
            // nothing.
            if (tabItems.isEmpty() || vm.topicIndex != tabItems.size()) {
                vm.topicIndex = tabItems.size();
                vm.topicsResult.setValue(tabItems.toArray(new TabItem[0]));
            }

            // Finds the first tab whose title matches topicName ignoring case and sends its index
            // through errorCode to setCurrentTab; no match sends -1. Example: tabs Cases, Drugs,
            // Atlas with topicName "drugs" give 1.
            if (vm.topicName != null && vm.topicName.length() > 0) {
                Iterator<TabItem> it = tabItems.iterator();
                int index = 0;
                while (true) {
                    if (!it.hasNext()) {
                        index = -1;
                        break;
                    }
                    String topic = it.next().title;
                    if (topic != null && kotlin.text.StringsKt.equals(topic, vm.topicName, true)) {
                        break;
                    }
                    index++;
                }
                vm.errorCode.setValue(index);
            }
        }

        @Override
        public void onLoaderReset(androidx.loader.content.Loader loader) {

        }
    }

    /**
     * Builds fragments from the TabItem array; being a FragmentStatePagerAdapter, it may destroy
     * and recreate fragments as pages move out of range.
     */
    final class TabPagerAdapter extends FragmentStatePagerAdapter {

        private TabItem[] tabs;
        WeakReference<TalkListFragment> talkFragmentRef;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * notifyDataSetChanged makes the pager re-read getCount and page titles for the new array.
         */
        public final void setTabs(TabItem[] tabs) {
            this.tabs = tabs;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            AppLogger.errorTagged("position", String.valueOf(position));
            // Reads "frag_type" from the route extras to choose the fragment. File tabs get a
            // PointOfCareFragment for "file_id", index and screen tabs get a LibraryListFragment
            // for "extra_Library_Id", and the Cases tab gets a talk list whose flag is true when
            // its topic equals "101" ignoring case. Any other kind returns null.
            NotificationRoute route = tabs[position].request;
            switch ((ItemType) route.extras.get("frag_type")) {
                case ROUNDS:
                    String topic = null;
                    // The topic extra is optional; without it the talk list is created with a null
                    // topic.
                    if (route.extras != null && route.extras.get("extra_curr_topic") != null) {
                        topic = route.extras.get("extra_curr_topic").toString();
                    }
                    return TalkListFragment.newInstance(currentMode, new Credential(1, topic),
                            "101".equalsIgnoreCase(topic));

                case SHORT_LINK_FILE:
                case LIB_LIST_FILE: {
                    PointOfCareFragment fragment = new PointOfCareFragment();
                    fragment.setArguments(PointOfCareFragment.forFile(route.extras.get("file_id").toString()));
                    return fragment;
                }
                case DRUGS:
                    return new PharmaFragment();
                case SHORT_LINK_INDEX:
                case LIB_LIST_NEW_SCREEN: {
                    LibraryListFragment fragment = new LibraryListFragment();
                    fragment.setArguments(LibraryListFragment.newInstance(route.extras.get("extra_Library_Id").toString()));
                    return fragment;
                }

                default:
                    break;
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No tabs yet gives an empty title instead of indexing a null array.
            if (tabs == null) return "";
            return tabs[position].title;
        }

        @Override
        public int getCount() {
            return tabs != null ? tabs.length : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Position 0 always holds the Cases tab from onLoadFinished, so its fragment is cast
            // to TalkListFragment. The weak reference does not keep that fragment alive after the
            // adapter releases it, and updateTalkList checks for that.
            Object object = super.instantiateItem(container, position);
            BaseFragment fragment = (BaseFragment) object;

            if (position == 0) {
                talkFragmentRef = new WeakReference<>((TalkListFragment) fragment);
            }

            return object;
        }
    }
}
