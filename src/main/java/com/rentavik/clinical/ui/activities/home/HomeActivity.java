/*
 * Runs the home screen: a navigation drawer, a tabbed ViewPager of content fragments, a floating
 * add button, a search bar and a notification badge in the options menu. User events are mostly
 * forwarded to HomePresenter2, which calls back through the HomeView methods to open activities,
 * show dialogs, switch pages or refresh the drawer adapter. Local broadcasts bring in download
 * progress, notification refreshes and logout completion, and a content observer keeps the count
 * that the menu badge reads. onCreate must run first because it builds the presenter, receivers
 * and adapters the other callbacks use; the observer lives from onStart to onStop and the
 * receivers until onDestroy.
 */
package com.rentavik.clinical.ui.activities.home;

import android.app.ProgressDialog;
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

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.rentavik.DrawerItem;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.analytics.ScreenName;
import com.rentavik.clinical.constants.BroadcastActions;
import com.rentavik.clinical.database.ContentUris;
import com.rentavik.clinical.database.loaders.NotificationObserver;
import com.rentavik.clinical.loader.FolderLoader;
import com.rentavik.clinical.media.ProfileRepository;
import com.rentavik.clinical.profile.Credential;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.services.BackGroundService;
import com.rentavik.clinical.sync.ContentProviderPreferences;
import com.rentavik.clinical.sync.Preferences;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.activities.base.BaseFragment;
import com.rentavik.clinical.ui.activities.home.share.PharmaFragment;
import com.rentavik.clinical.ui.activities.search.SearchActivity;
import com.rentavik.clinical.ui.activities.submit.ChoiceSheetFragment;
import com.rentavik.clinical.ui.activities.submit.SubmissionActivity;
import com.rentavik.clinical.ui.activities.talk.RoundsFragment;
import com.rentavik.clinical.ui.activity.TextInputActivity;
import com.rentavik.clinical.ui.activity.SplashActivity;
import com.rentavik.clinical.ui.activity.WebViewActivity;
import com.rentavik.clinical.ui.assist.DialogHelper;
import com.rentavik.clinical.ui.customviews.Dismissible;
import com.rentavik.clinical.ui.customviews.MaterialDialog;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.dialog.topic.TopicChooserDialog;
import com.rentavik.clinical.ui.discussion.LibraryListFragment;
import com.rentavik.clinical.ui.discussion.PointOfCareFragment;
import com.rentavik.clinical.ui.helper.CachingWebViewClient;
import com.rentavik.clinical.util.AppLogger;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.clinical.util.PlayServicesChecker;
import com.rentavik.pedrounds.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implementing the tab, drawer, choice sheet, rounds scroll and topic dialog listener interfaces
 * lets all those callbacks arrive here and be relayed to the presenter.
 */
public class HomeActivity extends BaseActivity implements TabLayout.OnTabSelectedListener,
        NavDrawerAdapter.ProfileClickListener,
        NavDrawerAdapter.Listener,
        HomeView,
        ChoiceSheetFragment.ChoiceListener,
        RoundsFragment.ScrollListener,
        TopicChooserDialog.TopicSelectionListener {

    /**
     * The tab name travels under the "home_tab" extra, which onCreate passes to
     * presenter.setPendingSelection. FLAG_ACTIVITY_CLEAR_TOP makes Android drop any activities
     * above an existing HomeActivity in the task instead of stacking another copy on top of them.
     */
    public static Intent newIntent(Context context, String tab) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("home_tab", tab);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private DrawerLayout drawerLayout;
    private androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;
    private AppBarLayout appBar;
    private RecyclerView navList;
    private DefaultNavDrawerAdapter navAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private HomePresenter2 presenter;
    private View searchBarView;
    private HomePagerAdapter pagerAdapter;
    private FloatingActionButton addCaseButton;
    /**
     * Read by onPrepareOptionsMenu to show or hide the search item; set to true in onCreate and
     * openTerms, and only takes effect the next time the menu is prepared.
     */
    private boolean searchVisible;
    private HomeLoaderCallbacks loaderCallbacks;
    /**
     * Supplies count and isEmpty to bindNotificationMenu. Registered in onStart and unregistered
     * in onStop, so the count only tracks changes while the screen is visible.
     */
    private NotificationObserver notificationCounter;
    /**
     * Rebound every time the menu is created or prepared, so it stays null until the options menu
     * is first built.
     */
    private RoundsTextView notificationBadge;
    private Preferences userSession;
    private View snackbarAnchor;
    /**
     * Set to 1 in onCreate and passed as the group id of every RoundsFragment the pager creates.
     */
    private int roundsGroupId;
    private BroadcastReceiver progressReceiver;
    private BroadcastReceiver notificationReceiver;
    /**
     * Holds the logout receivers from openProfile that have not yet received their broadcast, so
     * onDestroy can unregister the ones still pending.
     */
    private final List<BroadcastReceiver> logoutReceivers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        snackbarAnchor = findViewById(R.id.homeContainer);
        userSession = ContentProviderPreferences.getInstance(this);
        loaderCallbacks = new HomeLoaderCallbacks();
        searchVisible = true;

        // The presenter has to exist before the pending tab is set, before either receiver can
        // fire, and before syncLocation and the posted reloadData run below.
        presenter = new HomePresenter2(this,
                DailyRoundApplication.getInstance().getDataStore(),
                DailyRoundApplication.getInstance().feedRepositoryProvider.get(),
                DailyRoundApplication.getInstance().getUserRepository(),
                userSession,
                DailyRoundApplication.getInstance().getCurrentSession(),
                new PlayServicesChecker(this),
                AppUtils.getInstance().getFirstTopicOrDefault(),
                Analytics.instance
        );

        // If the extra is absent, getStringExtra returns null and the presenter is given null as
        // the pending selection.
        if (getIntent() != null)
            presenter.setPendingSelection(getIntent().getStringExtra("home_tab"));

        roundsGroupId = 1;
        notificationCounter = new NotificationObserver((DailyRoundApplication) getApplicationContext());
        // Invalidating the menu makes onPrepareOptionsMenu run again, which rebinds the badge with
        // the observer's current count.
        notificationReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                getDelegate().invalidateOptionsMenu();
            }
        };
        progressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // A progress broadcast without the extra is reported to the presenter as 0.
                int progress = intent.getIntExtra("progress", 0);
                presenter.onProgress(progress);
            }
        };
        // LocalBroadcastManager only delivers broadcasts sent inside this app process. Both
        // receivers are removed in onDestroy rather than onStop, so progress and notification
        // updates still arrive while the screen is in the background.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("notification"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, BroadcastActions.DownloadActions.PROGRESS_FILTER);

        drawerLayout = findViewById(R.id.drawerlayout);
        appBar = findViewById(R.id.appbar);
        navList = findViewById(R.id.rlNav);
        addCaseButton = findViewById(R.id.btnAddNewCase);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.tabsContainer);
        searchBarView = findViewById(R.id.searchBar);
        // Zero is passed for both the open and close description resources. The toggle is added as
        // a drawer listener and synced so its state matches the drawer.
        drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        addCaseButton.setOnClickListener(this);
        searchBarView.setOnClickListener(this);

        initToolbar(getString(R.string.app_name));
        // Zeroing the insets lets toolbar content start at the very edge, next to the custom
        // hamburger.
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.setContentInsetsAbsolute(0, 0);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar();
        // With the drawer indicator disabled, the toggle shows the hamburger drawable as the up
        // icon and does not open the drawer by itself. Taps arrive in onOptionsItemSelected as
        // android.R.id.home.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setHomeAsUpIndicator(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.hamburger));

        navAdapter = new DefaultNavDrawerAdapter(this);
        navAdapter.setListener(this);
        navAdapter.profileListener = this;
        navList.setAdapter(navAdapter);
        navList.setLayoutManager(new LinearLayoutManager(this));
        DailyRoundApplication.getInstance().post(() -> reloadData());
        presenter.syncLocation();
        // The adapter starts with an empty tab list that showFavourites fills later. The activity
        // is passed in as the scroll listener given to rounds fragments.
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's page titles. The selection
        // listener is added afterwards so tab changes reach the presenter.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart.
        getContentResolver().unregisterContentObserver(notificationCounter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
        // Receivers from openProfile whose logout broadcast never arrived are unregistered here,
        // and clearing the list drops the references to them.
        for (BroadcastReceiver logoutReceiver : logoutReceivers) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        }
        logoutReceivers.clear();
    }

    private void reloadData() {
        presenter.checkAppVersion();
    }

    @Override
    public final void navigateHome() {
        navAdapter.notifyItemChanged(DrawerItem.OFFLINE_AVAIL.ordinal());
    }

    @Override
    public final void onProfileClicked() {
        presenter.onSessionReady();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        bindNotificationMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem search = menu.findItem(R.id.menu_search);
        if (search != null) {
            search.setVisible(searchVisible);
        }

        bindNotificationMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called from both onCreateOptionsMenu and onPrepareOptionsMenu, so the badge field and click
     * listener always point at the current action view. An item with a custom action view does not
     * go through onOptionsItemSelected, so its click is wired here. The badge shows only when the
     * observer is non-empty and its count is above zero: count 3 shows "3", while count 0 hides
     * the badge.
     */
    private void bindNotificationMenu(Menu menu) {
        View actionView = menu.findItem(R.id.menu_notification).getActionView();
        notificationBadge = actionView.findViewById(R.id.tvNotificationCount);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                presenter.onScreenShown();
            }
        });

        if (!notificationCounter.isEmpty && notificationCounter.count > 0) {
            notificationBadge.setVisibility(View.VISIBLE);
            notificationBadge.setText(String.valueOf(notificationCounter.count));
        } else {
            notificationBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the local count to zero and hides the badge at once, without waiting for the observer.
     * A later count update can show the badge again through bindNotificationMenu.
     */
    @Override
    public final void hideLoading() {
        notificationCounter.count = 0;
        notificationBadge.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passing false for notifyForDescendants means only changes notified on that exact URI
        // reach the observer. The observer is also handed to DailyRoundApplication.post.
        getContentResolver().registerContentObserver(ContentUris.InAppMessagesUris.notifyOnUri, false, notificationCounter);
        DailyRoundApplication.getInstance().post(notificationCounter);
        presenter.showPlaceholder();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.refreshUserData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The presenter receives whether the start drawer is open now; showRefresh opens it and
        // hideOfflineBanner closes it. Returning false for every item, including this one, lets
        // normal menu handling go on.
        if (item.getItemId() == android.R.id.home) {
            presenter.onNetworkChanged(drawerLayout.isDrawerOpen(androidx.core.view.GravityCompat.START));
        }

        return false;
    }

    /**
     * The activity is the click listener only for the add button and the search bar, set in
     * onCreate. Other ids fall through without effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddNewCase:
                presenter.closeScreen();
                break;

            case R.id.searchBar:
                presenter.showItems();
                break;
        }
    }

    @Override
    public final void showOfflineDialog() {
        // The choice the user makes in the sheet comes back through onChoiceSelected.
        ChoiceSheetFragment sheet = new ChoiceSheetFragment();
        sheet.listener = this;
        sheet.show(getSupportFragmentManager(), "");
    }

    @Override
    public final void showBadge(int notificationCount) {
        // The presenter's value is used directly as the pager page index.
        viewPager.setCurrentItem(notificationCount);
    }

    @Override
    public final void clearCache() {
        // Reads the weak reference set in instantiateItem and scrolls the rounds list back to the
        // top only if that fragment and its list still exist.
        RoundsFragment talk = pagerAdapter.talkRef.get();
        if (talk != null && talk.recyclerView != null)
            talk.recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public final void showEmptyState() {
        // Hands BackGroundService an intent whose only content is the "type" extra set to 7.
        Intent intent = new Intent();
        intent.putExtra("type", 7);
        BackGroundService.enqueue(this, intent);
    }

    @Override
    public final void showError() {
        // The dialog cannot be cancelled, so the user must press a button. Only the positive
        // button has a listener; it turns keep-files-offline on and then dismisses the dialog
        // itself.
        MaterialDialog dialog = new MaterialDialog(this)
                .setTitle(getString(R.string.go_offline_title))
                .setMessage(getString(R.string.go_offline_msg));
        dialog.positiveText = getString(R.string.yes_go_offline);
        dialog = dialog.setCancelable(false);
        dialog.negativeText = getString(R.string.sfc_cancel);
        dialog.positiveListener = new MaterialDialog.OnButtonClickListener() {
            @Override
            public final void onClick(Dismissible dialog, MaterialDialog.ButtonType which) {
                presenter.setKeepFilesOffline(true);
                dialog.dismiss();
            }
        };

        dialog.show();
    }

    @Override
    public final void dismissError() {
        // This mirrors showError, but its positive button turns keep-files-offline off.
        MaterialDialog dialog = new MaterialDialog(this)
                .setTitle(getString(R.string.go_online_title))
                .setMessage(getString(R.string.go_online_msg));
        dialog.positiveText = getString(R.string.yes_go_online);
        dialog.negativeText = getString(R.string.sfc_cancel);
        dialog = dialog.setCancelable(false);
        dialog.positiveListener = new MaterialDialog.OnButtonClickListener() {
            @Override
            public final void onClick(Dismissible dialog, MaterialDialog.ButtonType which) {
                presenter.setKeepFilesOffline(false);
                dialog.dismiss();
            }
        };

        dialog.show();
    }

    @Override
    public final void showDialog(String title, String message, final String url) {
        // The dialog cannot be cancelled and has only an OK button, whose listener opens the given
        // url.
        MaterialDialog dialog = new MaterialDialog(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false);
        dialog.positiveText = getString(R.string.sfc_ok);
        dialog.positiveListener = new MaterialDialog.OnButtonClickListener() {
            @Override
            public final void onClick(Dismissible dialog, MaterialDialog.ButtonType which) {
                AppUtils.getInstance().openUrl(url);
            }
        };
        dialog.show();
    }

    @Override
    public final void shareContent(String title, String message, final String url) {
        // Unlike showDialog, this dialog can be cancelled and has a cancel button. Only OK opens
        // the url.
        MaterialDialog dialog = new MaterialDialog(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true);
        dialog.positiveText = getString(R.string.sfc_ok);
        dialog.negativeText = getString(R.string.sfc_cancel);
        dialog.positiveListener = new MaterialDialog.OnButtonClickListener() {
            @Override
            public final void onClick(Dismissible dialog, MaterialDialog.ButtonType which) {
                AppUtils.getInstance().openUrl(url);
            }
        };

        dialog.show();
    }

    @Override
    public final void startSync() {
        // Clears the files cached by CachingWebViewClient.
        CachingWebViewClient.cleanCacheFiles();
    }

    @Override
    public final void showMessage(final String message, final String url) {
        // Analytics.instance is shared, so its action and screen fields are overwritten just
        // before each setEvent call. Tapping View records a tapped event and then opens the url.
        final Snackbar snackbar = Snackbar.make(snackbarAnchor, message, Snackbar.LENGTH_LONG);
        snackbar.setAction("View", new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Analytics analytics = Analytics.instance;
                analytics.action = ActionName.toast;
                analytics.screen = ScreenName.toastText;
                analytics.setEvent(EventName.tapped);
                AppUtils.getInstance().openUrl(url);
            }
        });

        snackbar.setActionTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.primary_color));
        snackbar.show();
        // Only onShown records the toast "viewed" event; onDismissed records nothing.
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public final void onDismissed(Snackbar transientBottomBar, int event) {
                super.onDismissed(transientBottomBar, event);
            }

            @Override
            public final void onShown(Snackbar transientBottomBar) {
                Analytics analytics = Analytics.instance;
                analytics.action = ActionName.toast;
                analytics.screen = ScreenName.toastText;
                analytics.setEvent(EventName.viewed);
            }
        });
    }

    @Override
    public final void stopSync() {
        // Opens the app's store page through AppUtils.
        AppUtils.getInstance().openPlayStore();
    }

    @Override
    public final void onSyncComplete() {
        startActivity(WebViewActivity.createIntent(this,
                getString(R.string.user_story_url),
                getString(R.string.user_story)));
    }

    @Override
    public final void setOfflineMode(boolean g) {
        // Only the offline row is rebound. This relies on that row's adapter position matching
        // DrawerItem.OFFLINE_AVAIL.ordinal().
        navAdapter.offlineEnabled = g;
        navAdapter.notifyItemChanged(DrawerItem.OFFLINE_AVAIL.ordinal());
    }

    @Override
    public final void onScreenSelected(DrawerItem item) {
        presenter.onMenuAction(item);
    }

    @Override
    public final void onOfflineToggled(boolean checked) {
        presenter.onLoadingChanged(checked);
    }

    @Override
    public final void setDownloadProgress(int progress) {
        // The value starts in a PROGRESS_FILTER broadcast, passes through presenter.onProgress,
        // and is stored on the adapter for the offline row to show.
        navAdapter.downloadProgress = progress;
        navAdapter.notifyItemChanged(DrawerItem.OFFLINE_AVAIL.ordinal());
    }

    @Override
    public final void hideOfflineBanner() {
        drawerLayout.closeDrawer(androidx.core.view.GravityCompat.START);
    }

    @Override
    public final void showRefresh() {
        drawerLayout.openDrawer(androidx.core.view.GravityCompat.START);
    }

    @Override
    public final void openScreen(DrawerItem item) {
        // The screen is identified by the enum ordinal, so reordering the DrawerItem constants
        // changes which screen a given id opens.
        startActivity(SingleFragmentActivity.newScreenIntent(this, item.ordinal()));
    }

    @Override
    public final void hideRefresh() {
        startActivity(WebViewActivity.createIntent(this,
                getString(R.string.about_us_url),
                getString(R.string.about_us_action_bar_text)));
    }

    @Override
    public final void reloadSaved() {
        startActivity(new Intent(this, TextInputActivity.class));
    }

    @Override
    public final void finishScreen2() {
        startActivity(WebViewActivity.createIntent(this,
                getString(R.string.terms_and_conditions_urls),
                getString(R.string.terms_and_conditions_action_bar_text)));
    }

    @Override
    public final void showLoadingState() {
        startActivity(WebViewActivity.createIntent(this,
                "https://app.example/consent.html",
                getString(R.string.consent_form)));
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back is fully handled by the presenter, which gets the current
        // page index. The activity finishes directly only if no presenter exists.
        if (presenter != null)
            presenter.resetView(viewPager.getCurrentItem());
        else
            finish();
    }

    @Override
    public final void setActionBarTitle(String title) {
        getDelegate().getSupportActionBar().setTitle(title);
    }

    @Override
    public final void showSavedItems(ArrayList<ScreenRequest> items) {
        startActivity(SearchActivity.createIntent(this, items));
    }

    @Override
    public final void showContentState() {
        // Only the confirm button is wired, and it starts presenter.logout.
        DialogHelper.showConfirmDialog(this, getResources().getString(R.string.signout_text), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                presenter.logout();
            }
        });
    }

    @Override
    public final void openProfile() {
        // Shows an indeterminate progress dialog and waits for a LOGOUT_FILTER broadcast. Each
        // call registers a separate receiver, so one broadcast triggers every pending receiver,
        // and each one clears offline data once.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Logging out...");
        progressDialog.setIndeterminate(true);

        progressDialog.show();
        BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The check skips dismissing a dialog that is already closed.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                presenter.clearOfflineData();
                // The receiver unregisters itself and leaves the list, so onDestroy will not try
                // to unregister it again.
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(HomeActivity.this).unregisterReceiver(this);
                logoutReceivers.remove(this);
            }
        };
        logoutReceivers.add(logoutReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, BroadcastActions.DownloadActions.LOGOUT_FILTER);
    }

    @Override
    public final void openSettings() {
        startActivity(new Intent(this, SplashActivity.class));
    }

    @Override
    public final void openHelp() {
        startActivity(new Intent(this, NotificationActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the request code onChoiceSelected uses for SubmissionActivity; when it returns
        // OK, the presenter is given the selected tab position. For 102 with OK, the presenter is
        // told keep-offline was disabled. Any other code, and any non-OK result, only reaches
        // super.
        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK)
                    presenter.onPageChanged(tabLayout.getSelectedTabPosition());

                break;

            case 102:
                if (resultCode == RESULT_OK)
                    presenter.onKeepOfflineDisabled();

                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void showTitle(String argument) {
        startActivity(SingleFragmentActivity.newIntent(this, argument));
    }

    @Override
    public final void openUrl(String value) {
        // Looks up the profile for the given value, stores it on the drawer adapter and rebinds
        // only position 0.
        UserProfile user = ProfileRepository.getInstance(this).getUser(value);
        navAdapter.user = user;
        navAdapter.notifyItemChanged(0);
    }

    @Override
    public final void openFeedback() {
        presenter.onModuleChanged();
    }

    @Override
    public final void showFavourites(ArrayList<ScreenRequest> items) {
        // Replaces the tab list as a whole. FragmentStatePagerAdapter's default getItemPosition
        // returns POSITION_UNCHANGED, so fragments already created for a position are kept even if
        // that position's ScreenRequest changed. Only the page count and titles refresh.
        pagerAdapter.tabs.clear();
        pagerAdapter.tabs.addAll(items);
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onChoiceSelected(String choice) {
        startActivityForResult(SubmissionActivity.newIntent(this, choice), 101);
    }

    @Override
    public final void showTags(List<String> tags) {
        // Both the reference and the fragment it points to may be null, and the tag filter is
        // applied only when a rounds fragment is alive.
        if (pagerAdapter.talkRef != null) {
            RoundsFragment talkFragment = pagerAdapter.talkRef.get();
            if (talkFragment != null) {
                talkFragment.presenter.setTopicFilter(tags);
            }
        }
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // The position is forwarded; onTabReselected below forwards it to a separate presenter
        // method, and unselecting does nothing.
        presenter.onTabSelected(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
        presenter.onRoundsSelected(tab.getPosition());
    }

    @Override
    public final void openLogout() {
        // Expands the app bar with animation.
        appBar.setExpanded(true, true);
    }

    @Override
    public final void onTopicsSelected(Map<String, String> params) {
        presenter.showTopics(params);
    }

    @Override
    public final Bundle buildArgument(HomePresenter.ItemType type, String argument) {
        // Builds fragment arguments for an item type using the same groupings getItem uses, so the
        // extras match the fragment class that will be created. The file types go to
        // PointOfCareFragment, the index and new-screen types go to LibraryListFragment, and every
        // other type returns null.
        switch (type) {
            case LIB_LIST_FILE:
            case SHORT_LINK_FILE:
                return PointOfCareFragment.forFile(argument);

            case SHORT_LINK_INDEX:
            case LIB_LIST_NEW_SCREEN:
                return LibraryListFragment.newInstance(argument);
        }

        return null;
    }

    @Override
    public final void openTerms() {
        // The loader id is the callbacks object's hashCode, which stays the same while the
        // activity lives. A repeated call therefore reuses the existing loader, and initLoader
        // delivers its last result again if it already finished.
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(loaderCallbacks.hashCode(), null, loaderCallbacks);
        searchVisible = true;
    }

    @Override
    public final void onScrollUp() {
        // Scrolling in either direction hides the add button, and onScrollIdle shows it again.
        addCaseButton.hide();
    }

    /**
     * Pages come from the tabs list of ScreenRequest. The rounds fragment is held through a
     * WeakReference so the adapter does not keep a destroyed fragment alive.
     */
    final class HomePagerAdapter extends FragmentStatePagerAdapter {

        ArrayList<ScreenRequest> tabs = new ArrayList<>();
        WeakReference<RoundsFragment> talkRef;
        private RoundsFragment.ScrollListener talkListener;

        public HomePagerAdapter(FragmentManager fm, RoundsFragment.ScrollListener listener) {
            super(fm);
            talkListener = listener;
        }

        @Override
        public final androidx.fragment.app.Fragment getItem(int position) {
            // Logs each position at error level. The ViewPager only asks for positions below
            // getCount, so tabs.get stays in range.
            AppLogger.errorTagged("position", String.valueOf(position));
            HomePresenter.ItemType screen = tabs.get(position).screen;
            Bundle extras = tabs.get(position).extras;
            switch (screen) {
                case LIB_LIST_FILE:
                case SHORT_LINK_FILE: {
                    PointOfCareFragment fragment = new PointOfCareFragment();
                    fragment.setArguments(extras);
                    return fragment;
                }

                case SHORT_LINK_INDEX:
                case LIB_LIST_NEW_SCREEN: {
                    LibraryListFragment fragment = new LibraryListFragment();
                    fragment.setArguments(extras);
                    return fragment;
                }

                // The presenter's module id goes into the Credential, and the flag is true only
                // when that id equals "101", ignoring case. Setting scrollCallback lets the
                // fragment's scroll events reach the activity.
                case ROUNDS:
                    String roundsType = presenter.getModuleId();
                    RoundsFragment fragment = RoundsFragment.newInstance(roundsGroupId,
                            new Credential(1, roundsType),
                            "101".equalsIgnoreCase(roundsType));
                    fragment.scrollCallback = talkListener;
                    return fragment;

                case DRUGS:
                    return new PharmaFragment();
            }

            // Any item type without a case returns null.
            return null;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // The ScreenRequest's argument field is used as the tab label.
            return tabs.get(position).argument;
        }

        @Override
        public final int getCount() {
            return tabs.size();
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // super returns either a restored fragment or a new one from getItem. The cast at
            // position 0 needs a RoundsFragment there; any other fragment type makes it throw
            // ClassCastException.
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            //ROUNDS is always the first element
            if (position == 0) {
                talkRef = new WeakReference<>((RoundsFragment) fragment);
            }
            return fragment;
        }
    }

    /**
     * Uses the raw LoaderCallbacks type, so onLoadFinished receives an Object and casts it to
     * FolderLoader.Result.
     */
    final class HomeLoaderCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks {
        @Override
        public final androidx.loader.content.Loader<FolderLoader.Result> onCreateLoader(int id, Bundle args) {
            // The loader is created with fixed arguments 2, "100" and null. Both id and args are
            // ignored.
            return FolderLoader.create(HomeActivity.this, 2, "100", null);
        }

        @Override
        public final void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
            FolderLoader.Result result = (FolderLoader.Result) data;
            AppLogger.errorTagged("onLoadFinished", "onLoadFinished");
            // The loaded folder result goes to the presenter, which decides what the screen shows.
            presenter.updateItems(result);
        }

        /**
         * No reference to the loaded data is kept here, so there is nothing to release on reset.
         */
        @Override
        public final void onLoaderReset(androidx.loader.content.Loader loader) {
        }
    }

    @Override
    public final void onScrollDown() {
        addCaseButton.hide();
    }

    @Override
    public final void onScrollIdle() {
        // Shows the add button again once scrolling stops.
        addCaseButton.show();
    }
}
