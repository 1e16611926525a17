/*
 * Drives the home screen: it turns app state, stored preferences and server replies into calls on
 * a HomeView, and forwards drawer, tab and page events back to it. checkAppVersion reacts to a new
 * version code, shows a stored version notice, and fetches the profile when the last successful
 * fetch is over three days old. syncLocation submits a location request at most once a day, and
 * syncDetails forwards the reply. updateItems rebuilds the tab list from a FolderLoader result
 * into the shared items list, which showItems also publishes. pendingSelection and itemCount carry
 * state from one rebuild to the next.
 */
package com.rentavik.clinical.ui.activities.home;

import android.app.AlarmManager;
import android.os.Handler;
import android.text.TextUtils;

import com.rentavik.DrawerItem;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.analytics.ScreenName;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.loader.FolderLoader;
import com.rentavik.clinical.content.ContentEntry;
import com.rentavik.clinical.network.response.LocationResponse;
import com.rentavik.clinical.network.response.LocationSyncRequest;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.profile.UserSessionManager;
import com.rentavik.clinical.sync.ClinicalDataStore;
import com.rentavik.clinical.sync.ClinicalService;
import com.rentavik.clinical.sync.Component;
import com.rentavik.clinical.sync.Preferences;
import com.rentavik.clinical.util.AppLogger;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.clinical.util.PlayServicesCheck;
import com.rentavik.clinical.util.TextFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePresenter {

    /**
     * Stores the time of a successful profile fetch under gcmlastsyncts, which checkAppVersion
     * compares against its three-day window before fetching again; a failed fetch leaves the old
     * time, so the next check retries.
     */
    private final ResultCallback<ProfileUpdateRequest> syncResultCallback = request -> {
        if (request.success) this.preferences.put("gcmlastsyncts", Long.valueOf(System.currentTimeMillis()));
    };

    private final ResultCallback<ProfileUpdateRequest> emptyCallback = request -> {
    };
    protected HomeView view;
    protected Component settings;
    protected ClinicalService api;
    protected ClinicalDataStore topicManager;
    protected Preferences preferences;
    protected UserSessionManager session;
    protected PlayServicesCheck storage;
    protected Analytics analytics;
    /**
     * Tag passed to showTags; onModuleChanged may rewrite it, and getModuleId returns the current
     * value.
     */
    protected String moduleId;
    /**
     * Tab entries last published to the view; updateItems replaces the contents in place and
     * showItems hands the same list to the view.
     */
    protected ArrayList<HomeView.ScreenRequest> items;
    /**
     * Argument of the entry to highlight after the next republished rebuild; updateItems sets it
     * to "" once used, so it applies only once.
     */
    protected String pendingSelection;
    /**
     * Size of the list last published by updateItems, which republishes only when a new build's
     * size differs from it.
     */
    protected int itemCount;

    public HomePresenter(HomeView view, ClinicalService api,
                         ClinicalDataStore topicManager, Preferences preferences,
                         UserSessionManager session,
                         PlayServicesCheck storage,
                         Component settings,
                         String moduleId, Analytics analytics) {
        this.view = view;
        this.preferences = preferences;
        this.session = session;
        this.api = api;
        this.settings = settings;
        this.topicManager = topicManager;
        this.storage = storage;
        this.analytics = analytics;
        this.moduleId = moduleId;
        this.items = new ArrayList<>();
    }

    public void syncLocation() {
        HomeView view1 = view;
        preferences.getBoolean("keep_files_offline", false);
        view1.navigateHome();
        AppLogger.errorTagged("USER ID---->", session.userId);
        // -1 means no sync time is stored; otherwise sync only when more than
        // AlarmManager.INTERVAL_DAY (24 hours) has passed, so a value stored 25 hours ago triggers
        // a request and one stored 2 hours ago does not.
        long ts = preferences.getLong("location_last_sync_ts", -1L);
        if (ts == -1L || (System.currentTimeMillis() - ts) > AlarmManager.INTERVAL_DAY) {
            Analytics.instance.trackSignup(session.email);
            LocationSyncRequest request = new LocationSyncRequest();
            // The reply goes to syncDetails, which does nothing with a null result.
            this.api.submit(request, (LocationSyncRequest result) -> syncDetails(result));
        }
    }

    public void checkAppVersion() {
        // -1 means no version was ever stored, so the first run always counts as a version change.
        int oldVersion = preferences.getInt("version", -1);
        int newVersion = AppUtils.getInstance().getVersionCode();
        AppLogger.errorTagged("version codes ", oldVersion + " " + newVersion);
        if (oldVersion != newVersion) {
            // Removing the fetch time makes getLong at the end of this method return -1, so the
            // three-day check passes and the profile is fetched after every version change.
            preferences.remove("gcmlastsyncts");
            preferences.put("version", newVersion);
            // A fresh install has neither a stored version nor an old_db_version. An upgrade takes
            // the other branch, which marks the topic dialog as shown and clears the folder tables.
            boolean isFreshInstall = (preferences.getInt("old_db_version", -1) < 0 && oldVersion == -1);
            if (!isFreshInstall) {
                preferences.put("topic_dialog_shown", true);
                // The empty state waits for the tables to clear, but sync starts at once without
                // waiting.
                this.topicManager.execute2(result -> {
                    view.showEmptyState();
                });
                view.startSync();
            } else {
                view.startSync();
                view.showEmptyState();
            }
            // A missing profile is requested with a null callback, so its result is not handled
            // here.
            if (session.getProfile() == null) {
                ProfileUpdateRequest request = new ProfileUpdateRequest();
                request.userId = session.userId;
                api.submit(request, (ResultCallback<ProfileUpdateRequest>) null);
            }

        } else {
            view.showEmptyState();
        }

        // A pending notice is a JSON object, and notificationtype picks how it is shown; type 0 or
        // any type without a case below leaves it stored and shows nothing.
        final String notificationJson = preferences.getString("vesionnotificationjson", null);

        if (!TextUtils.isEmpty(notificationJson)) {
            try {
                final JSONObject object = new JSONObject(notificationJson);
                int notificationType = preferences.getInt("notificationtype", 0);
                switch (notificationType) {
                    case 2:
                        // The notice is cleared before parsing, so it shows at most once; if title
                        // or description is missing, getString throws, the catch below logs it,
                        // and the notice is dropped rather than retried.
                        preferences.put("vesionnotificationjson", (Object) null);
                        final String title = object.getString("title");
                        final String description = object.getString("description");
                        // optString returns "" when url is absent, so the dialog still shows
                        // without a link.
                        final String url = object.optString("url");
                        view.showDialog(title, description, url);
                        break;
                    case 4:
                        // This type shows a message after 1000 ms on the calling thread's looper
                        // and does not clear the stored notice, so it shows again on each call;
                        // here url uses getString, so a notice without one only logs the
                        // exception.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String description = object.getString("description");
                                    String url = object.getString("url");
                                    view.showMessage(description, url);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 1000);
                        break;
                    case 3:
                        preferences.put("vesionnotificationjson", (Object) null);
                        String shareTitle = object.getString("title");
                        String msg = object.getString("description");
                        String shareUrl = object.optString("url");
                        view.shareContent(shareTitle, msg, shareUrl);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        preferences.getBoolean("topic_dialog_shown", false);
        this.storage.checkAvailable();

        long lastSync = preferences.getLong("gcmlastsyncts", -1L);
        // INTERVAL_HOUR * 24 * 3 is three days (259,200,000 ms); with lastSync at -1 the
        // difference exceeds it, so a missing time always triggers the fetch.
        boolean shouldFetch = (System.currentTimeMillis() - lastSync) > (AlarmManager.INTERVAL_HOUR * 24 * 3);
        if (shouldFetch) {
            api.fetch(new ProfileUpdateRequest(), syncResultCallback);
        }
    }

    public void onMenuAction(DrawerItem item) {
        // Runs for every item, including those that only open a screen.
        this.view.hideOfflineBanner();
        switch (item) {
            // Each tracked case sets action and screen on the shared Analytics instance before
            // setEvent, so the event is logged with those values.
            case RATE_US: {
                Analytics tracker = Analytics.instance;
                tracker.action = ActionName.hamburger;
                tracker.screen = ScreenName.rateUs.withDetail("Menu Item");
                tracker.setEvent(EventName.tapped);
                // When the application reports enabled, the view's stopSync handles the tap;
                // otherwise only the offline toast shows.
                if (DailyRoundApplication.getInstance().isEnabled()) {
                    view.stopSync();
                    return;
                }
                view.showShortToast("You seem to be offline !");
                break;
            }
            case SAVED:
                view.openScreen(DrawerItem.SAVED);
                return;
            case ABOUT: {
                Analytics tracker = Analytics.instance;
                tracker.action = ActionName.hamburger;
                tracker.screen = ScreenName.aboutUs;
                tracker.setEvent(EventName.tapped);
                view.hideRefresh();
                return;
            }
            // Both items log the contactUs screen and take the same view action.
            case CONTACT_US:
            case COPYRIGHT_ERROR: {
                Analytics tracker = Analytics.instance;
                tracker.action = ActionName.hamburger;
                tracker.screen = ScreenName.contactUs;
                tracker.setEvent(EventName.tapped);
                view.reloadSaved();
                return;
            }
            case INVITE_FRIENDS: {
                Analytics tracker = Analytics.instance;
                tracker.action = ActionName.hamburger;
                tracker.screen = ScreenName.invite;
                tracker.setEvent(EventName.tapped);
                view.openScreen(DrawerItem.INVITE_FRIENDS);
                return;
            }
            case USER_STORIES: {
                Analytics tracker = Analytics.instance;
                tracker.action = ActionName.hamburger;
                tracker.screen = ScreenName.userStory;
                tracker.setEvent(EventName.tapped);
                view.onSyncComplete();
                return;
            }
            case PRIVACY_TERMS: {
                Analytics tracker = Analytics.instance;
                tracker.action = ActionName.hamburger;
                tracker.screen = ScreenName.termsOfService;
                tracker.setEvent(EventName.tapped);
                view.finishScreen2();
                return;
            }
            case LOGOUT: {
                Analytics tracker = Analytics.instance;
                tracker.action = ActionName.hamburger;
                tracker.screen = ScreenName.signOut;
                tracker.setEvent(EventName.tapped);
                view.showContentState();
                return;
            }
            // The consent form and saved items skip analytics.
            case CONSENT_FORM:
                view.showLoadingState();
                break;
            default:
                break;
        }
    }

    public void updateItems(FolderLoader.Result result) {
        // The list always starts with the two fixed entries, Cases and Drugs, at positions 0 and
        // 1, the positions that onTabSelected checks against ItemType ordinals.
        ArrayList<HomeView.ScreenRequest> newItems = new ArrayList<>();
        newItems.add(new HomeView.ScreenRequest(ItemType.ROUNDS, "Cases", null));
        newItems.add(new HomeView.ScreenRequest(ItemType.DRUGS, "Drugs", null));
        for (ContentEntry entry : result.items) {
            // Page entries become link tabs only when linkTo is non-empty, with data type 3 giving
            // a file link and any other type an index link. Calculator entries are skipped, leaf
            // entries open by id, and other entries get a tab only when listView is 0.
            if (entry.isPageType()) {
                if (!TextUtils.isEmpty(entry.linkTo)) {
                    if (entry.getDataType() == 3) {
                        newItems.add(new HomeView.ScreenRequest(ItemType.SHORT_LINK_FILE, entry.getTitle(),
                                view.buildArgument(ItemType.SHORT_LINK_FILE, entry.linkTo)));
                    } else {
                        newItems.add(new HomeView.ScreenRequest(ItemType.SHORT_LINK_INDEX, entry.getTitle(),
                                view.buildArgument(ItemType.SHORT_LINK_INDEX, entry.linkTo)));
                    }
                }
            } else if (entry.isCalculatorType()) {
                continue;
            } else if (entry.isLeafType()) {
                newItems.add(new HomeView.ScreenRequest(ItemType.LIB_LIST_FILE, entry.getTitle(),
                        view.buildArgument(ItemType.LIB_LIST_FILE, entry.id)));
            } else if (entry.listView == 0) {
                newItems.add(new HomeView.ScreenRequest(ItemType.LIB_LIST_NEW_SCREEN, entry.getTitle(),
                        view.buildArgument(ItemType.LIB_LIST_NEW_SCREEN, entry.id)));
            }
        }
        // Only the count is compared, so a result with the same number of entries as the last
        // published list leaves the view unchanged. For example, if 5 were published and 5 come
        // back with other titles, nothing is shown.
        if (newItems.isEmpty() || itemCount != newItems.size()) {
            items.clear();
            items.addAll(newItems);
            itemCount = newItems.size();
            view.showFavourites(items);
            int current = 0;
            // The stored argument is matched case-insensitively against each entry's argument;
            // with no match the badge goes to index 0. The fixed Cases and Drugs entries carry
            // null arguments, so equalsIgnoreCase never matches them.
            if (!TextUtils.isEmpty(this.pendingSelection)) {
                for (int i = 0; i < items.size(); i++) {
                    HomeView.ScreenRequest request = items.get(i);
                    if (pendingSelection.equalsIgnoreCase(request.argument)) {
                        current = i;
                        break;
                    }
                }
                view.showBadge(current);
                this.pendingSelection = "";
            }
        }
    }

    public void showItems() {
        view.showSavedItems(items);
    }


    public void setKeepFilesOffline(boolean keepFilesOffline) {
        // The setting is saved and also passed to the view and the topic manager; the empty state
        // appears only when enabling, and -1 is passed to setDownloadProgress in both cases.
        preferences.put("keep_files_offline", Boolean.valueOf(keepFilesOffline));
        view.setOfflineMode(keepFilesOffline);
        topicManager.setEnabled(keepFilesOffline);
        if (keepFilesOffline) {
            view.showEmptyState();
        }
        view.setDownloadProgress(-1);
    }

    public void onNetworkChanged(final boolean isConnected) {
        if (isConnected) {
            view.hideOfflineBanner();
        } else {
            view.showRefresh();
        }
    }

    public void onTabSelected(int position) {
        // Positions 0 and 1 are the fixed Cases and Drugs tabs, which show the module tag;
        // openLogout runs for every position.
        if (position <= ItemType.DRUGS.ordinal())
            this.view.showTags(Arrays.asList(moduleId));
        view.openLogout();

    }

    public void showTopics(Map<String, String> items) {
        List<String> tags = new ArrayList<String>();
        // Only the map keys become tags; the values are not used.
        for (String key : items.keySet()) {
            tags.add(key);
        }
        this.view.showTags(tags);
    }

    public void resetView(int position) {
        view.finishScreen();
    }

    public void onScreenShown() {
        view.openHelp();
        view.hideLoading();
    }

    public void showPlaceholder() {
        view.openTerms();
    }

    public void closeScreen() {
        view.showOfflineDialog();

    }

    public void setPendingSelection(String pendingSelection) {
        this.pendingSelection = pendingSelection;
    }

    public void onRoundsSelected(int tabId) {
        // ROUNDS has ordinal 0, so this reacts only to the first tab.
        if (tabId == ItemType.ROUNDS.ordinal()) {
            view.clearCache();
            view.openLogout();
        }
    }

    public void onKeepOfflineDisabled() {
        preferences.getBoolean("keep_files_offline", false);
        view.navigateHome();
    }

    public void onPageChanged(int position) {
        if (ItemType.ROUNDS.ordinal() == position) {
            view.openFeedback();
        }
    }

    public void refreshUserData() {
        // The request needs both a session and a profile. The empty state is shown at once, before
        // the reply; on success the view is given the profile's user id.
        if (this.session != null && this.session.getProfile() != null) {
            ProfileUpdateRequest request = new ProfileUpdateRequest();
            request.userId = this.session.getProfile().userId;
            this.api.submit(request, (ProfileUpdateRequest result) -> {
                if (result.success) {
                    this.view.openUrl(this.session.getProfile().userId);
                }
            });
        }
        this.view.showEmptyState();
    }

    public void onSessionReady() {
        if (this.session != null) {
            HomeView view1 = this.view;
            String id = this.session.getProfile().userId;
            TextFormatter.getDisplayName(this.session.getProfile());
            view1.showTitle(id);
        }
    }

    public void onProgress(int progress) {
        this.view.setDownloadProgress(progress);
    }

    public void logout() {
        Map<String, String> logoutData = new HashMap<String, String>();
        logoutData.put("user_id", this.session.userId);
        logoutData.put("emailId", this.session.email);
        // The flag is stored before the branch, so it is set in both cases. While background work
        // is flagged as running, the view's openProfile handles the logout; otherwise offline data
        // is cleared now.
        preferences.put("isloggingout", true);
        if (preferences.getBoolean("isbackgroundrunning", false)) {
            this.view.openProfile();
        } else {
            clearOfflineData();
        }
    }

    public void clearOfflineData() {
        // Topic data is cleared before the view calls openSettings and then finishScreen.
        this.topicManager.clearAll();
        view.openSettings();
        view.finishScreen();
    }

    public void onLoadingChanged(boolean loading) {
        if (loading) {
            this.view.showError();
        } else {
            this.view.dismissError();
        }
    }

    public void onModuleChanged() {
        // Only an exact, case-insensitive match is rewritten, so later calls leave "101_ALL"
        // unchanged.
        if ("101".equalsIgnoreCase(moduleId)) {
            moduleId = "101_ALL";
        }
        this.view.showTags(Arrays.asList(moduleId));
    }

    public String getModuleId() {
        return moduleId;
    }

    private void syncDetails(LocationSyncRequest result) {
        // Copies the coordinates and address fields of the location reply into a LocationResponse
        // and submits it; a null reply sends nothing.
        if (result != null) {
            LocationResponse request = new LocationResponse();
            request.latitude = result.latitude;
            request.longitude = result.longitude;
            request.street = result.city;
            request.city = result.country;
            request.postcode = result.zip;
            request.region = result.region;
            this.api.submit(request, (LocationResponse response) -> onDetailsSynced(response));
        }
    }

    private static void onDetailsSynced(LocationResponse response) {
    }

    /**
     * Declaration order matters: ROUNDS and DRUGS have ordinals 0 and 1, which onTabSelected,
     * onRoundsSelected and onPageChanged compare with tab positions, so moving them changes those
     * checks.
     */
    public static enum ItemType {
        ROUNDS,
        DRUGS,
        SHORT_LINK_FILE,
        SHORT_LINK_INDEX,
        LIB_LIST_FILE,
        LIB_LIST_NEW_SCREEN,
        ROUNDS_CASES,
        SAVED_TOPICS
    }
}
