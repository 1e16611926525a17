/*
 * Sets up the process at startup and turns deep links into screens. onCreate registers lifecycle
 * callbacks and lets the Dagger base class inject the fields. It then initialises the SDKs, the
 * shared HTTP client and the notification channels, and sets the static instance that other code
 * reaches through getInstance. resolveDeepLink maps a type and an id to an Intent and hands it to
 * a ResultCallback, in some cases only after a getDataStore().submit callback; openDeepLink wraps
 * it so the result is started. A single static worker thread runs posted tasks in order, and the
 * memory callbacks clear image and avatar caches.
 */
package com.rentavik.clinical;

import dagger.android.support.DaggerApplication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.Toast;

import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.rentavik.DrawerItem;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.database.ContentUris;
import com.rentavik.clinical.database.table.RoundsTable;
import com.rentavik.clinical.kt.config.ConfigSync;
import com.rentavik.clinical.kt.config.RoundsTables;
import com.rentavik.clinical.kt.util.NotificationHelper;
import com.rentavik.clinical.kt.ui.NotificationViewModel;
import com.rentavik.clinical.kt.inject.DaggerAppComponent;
import com.rentavik.clinical.kt.inject.FeatureGate;
import com.rentavik.clinical.media.IntentFactory;
import com.rentavik.clinical.media.ProfileRepository;
import com.rentavik.clinical.network.ApiResponseHandler;
import com.rentavik.clinical.network.HttpClientHelper;
import com.rentavik.clinical.network.response.LegacyProfileResponse;
import com.rentavik.clinical.network.response.TalkResponse;
import com.rentavik.clinical.profile.Credential;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.profile.ThreadNode;
import com.rentavik.clinical.profile.UserSessionManager;
import com.rentavik.clinical.sync.ClinicalDataStore;
import com.rentavik.clinical.sync.ClinicalService;
import com.rentavik.clinical.sync.Component;
import com.rentavik.clinical.sync.ComponentHolder;
import com.rentavik.clinical.sync.LogCleaner;
import com.rentavik.clinical.sync.Preferences;
import com.rentavik.clinical.services.BackGroundService;
import com.rentavik.clinical.services.EmptyResultReceiver;
import com.rentavik.clinical.services.ImageHelper;
import com.rentavik.clinical.services.PushReceiverService;
import com.rentavik.clinical.ui.activities.CommentActivity;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activities.home.HomeActivity;
import com.rentavik.clinical.ui.activities.pharma.CalculatorActivity;
import com.rentavik.clinical.ui.activities.talk.TalkDetailActivity;
import com.rentavik.clinical.ui.activity.AppScreenActivity;
import com.rentavik.clinical.ui.activity.MoleculeListViewActivity;
import com.rentavik.clinical.ui.activity.TalksListActivity;
import com.rentavik.clinical.ui.activity.WebViewActivity;
import com.rentavik.clinical.ui.discussion.LibraryListFragment;
import com.rentavik.clinical.ui.discussion.PointOfCareFragment;
import com.rentavik.clinical.ui.helper.CachingWebViewClient;
import com.rentavik.clinical.ui.pharma.activities.BrandDetailActivity;
import com.rentavik.clinical.ui.pharma.activities.MoleculeDetailActivity;
import com.rentavik.clinical.ui.profile.FollowerListFragment;
import com.rentavik.clinical.ui.profile.edit.ProfileEditFragment;
import com.rentavik.clinical.ui.profile.ProfileFragment;
import com.rentavik.clinical.util.AppLogger;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.clinical.util.LetterAvatarGenerator;
import com.rentavik.clinical.util.MemoryInfo;
import com.rentavik.clinical.util.HiddenFilesCleanupTask;
import com.rentavik.clinical.util.StoragePaths;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.clinical.util.UiHelper;
import com.rentavik.pedrounds.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

/**
 * As a FeatureGate it reports whether a network connection is up; see isEnabled.
 */
public class DailyRoundApplication extends DaggerApplication implements FeatureGate {

    /**
     * Stays null until onCreate reaches the assignment further down, so getInstance returns null
     * to code that runs earlier in startup.
     */
    private static DailyRoundApplication instance;
    @Inject
    public EmptyResultReceiver serviceHelper;
    /**
     * Each Lazy wrapper builds its dependency on the first get and returns that same instance
     * afterwards; serviceHelper above is injected directly instead.
     */
    @Inject
    public dagger.Lazy<LogCleaner> profileProvider;
    @Inject
    public dagger.Lazy<ConfigSync> connectivityProvider;
    @Inject
    public dagger.Lazy<UserSessionManager> sessionProvider;
    @Inject
    public dagger.Lazy<ClinicalDataStore> userRepositoryProvider;
    @Inject
    public dagger.Lazy<ClinicalService> commentRepositoryProvider;
    @Inject
    public dagger.Lazy<RoundsTable> databaseProvider;
    @Inject
    public dagger.Lazy<Preferences> dataStoreProvider;
    @Inject
    public dagger.Lazy<Component> feedRepositoryProvider;
    @Inject
    public dagger.Lazy<NotificationViewModel> feedProvider;
    @Inject
    public dagger.Lazy<RoundsTables> roundsProvider;
    @Inject
    public dagger.Lazy<ApiResponseHandler> localRepositoryProvider;
    /**
     * Created in onCreate without an explicit looper, so it binds to the main thread's looper.
     */
    public Handler mainHandler;
    private ProfileRepository userInfoCache;
    private ProgressDialog progressDialog;
    /**
     * Created and started once per process in the static block, before any instance exists, so
     * post and getWorkerHandler work even before onCreate.
     */
    private static final HandlerThread workerThread = new HandlerThread("daily-worker");
    private static final Handler workerHandler;

    /**
     * Process start time in milliseconds; getSessionId turns it into the session id, so every
     * caller in one process sees the same value.
     */
    private long startTime;

    static {
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    public static DailyRoundApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {

        // Registered before super.onCreate so the callbacks are in place before any activity is
        // created.
        com.clevertap.android.sdk.ActivityLifecycleCallback.register(this);

        // DaggerApplication injects the @Inject fields here, so getCurrentSession and the other
        // getters only work after this call.
        super.onCreate();

        mainHandler = new Handler();
        // getCacheDir() is concatenated as its path string, giving an assets folder inside the app
        // cache directory.
        CachingWebViewClient.cacheDirectory = getCacheDir() + "/.Rounds/Assets/";

        // The link service's calls go to the app's own server; its SDK takes an HTTPS address only.
        io.branch.referral.Branch.setAPIUrl("https://" + com.server.config.ServerConfig.current.getAuthority() + "/");
        io.branch.referral.Branch.getAutoInstance(this);
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        FacebookSdk.sdkInitialize(this);
        com.facebook.appevents.AppEventsLogger.activateApp(this);

        FirebaseApp.initializeApp(this);

        // Created only when absent, so an existing holder and its state are kept.
        if (ComponentHolder.instance == null) {
            ComponentHolder.instance = new ComponentHolder();
        }

        com.b.a.b_2.b.a(this);
        CleverTapAPI.setDebugLevel(CleverTapAPI.LogLevel.OFF);
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = client.newBuilder();
        // HTTP logging interceptor; its level is assigned directly
        okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
        // With NONE the interceptor logs nothing, so requests pass through it unchanged.
        okhttp3.logging.HttpLoggingInterceptor.Level level = okhttp3.logging.HttpLoggingInterceptor.Level.NONE;
        // A null level is refused with an exception before the field is written.
        if (level == null) {
            throw new NullPointerException("level == null. Use Level.NONE instead.");
        }
        loggingInterceptor.setLevel(level);
        // Stored in a static field so that all network code shares one client and its connection
        // pool.
        HttpClientHelper.client = builder.addInterceptor(loggingInterceptor).build();

        PushReceiverService.createNotificationChannel(this);

        // Created only once per process; a later onCreate keeps the existing instance.
        if (Analytics.instance == null) {
            Analytics.instance = new Analytics(this);
        }

        AppUtils.init(this);
        UiHelper.initialize(this);

        NotificationHelper.INSTANCE.createChannels(this);

        instance = this;
        startTime = System.currentTimeMillis();

        // The identifier is set only when a session exists; the user name is always the same
        // constant.
        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());
        com.crashlytics.android.Crashlytics.setUserName("InHouseBuild");
        if (getCurrentSession() != null)
            com.crashlytics.android.Crashlytics.setUserIdentifier(getCurrentSession().userId);

        // Runs after instance is assigned, since it is passed the static field.
        ImageHelper.initImageLoader(instance);

        // mkdirs is harmless when the folder already exists, and its result is ignored.
        new File(StoragePaths.imageListDir).mkdirs();
        new File(StoragePaths.dailyRoundsImagesDir).mkdirs();

        // Runs on the shared thread pool so that file cleanup does not block startup on the main
        // thread.
        new HiddenFilesCleanupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The cast requires the application context to be this class; otherwise it throws
     * ClassCastException. A zero startTime is replaced by the current time, so an id is still
     * produced if this is called before onCreate.
     */
    public static String getSessionId(Context context) {

        DailyRoundApplication application = (DailyRoundApplication) context.getApplicationContext();

        if (application.startTime == 0) {
            application.startTime = System.currentTimeMillis();
        }
        return String.valueOf(application.startTime);
    }

    @Override
    public void onTrimMemory(int level) {
        // The caches are cleared before the platform handler runs.
        trimMemory(level);
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        // 80 matches the platform's TRIM_MEMORY_COMPLETE value, so a low-memory callback gets the
        // same fullest clearing as that trim level.
        trimMemory(80);
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Reads userId directly from the session, with no null check.
     */
    public final String getCurrentUserId() {
        return getCurrentSession().userId;
    }

    public final UserSessionManager getCurrentSession() {
        return sessionProvider.get();
    }

    /**
     * Tasks run one at a time, in order, on the single worker thread, never on the main thread.
     */
    public static void post(Runnable task) {
        workerHandler.post(task);
    }

    /**
     * The delay is fixed at 500 ms; callers cannot choose another.
     */
    public static void postDelayed(Runnable task) {
        workerHandler.postDelayed(task, 500);
    }

    public static Handler getWorkerHandler() {
        return workerHandler;
    }

    /**
     * A single dialog lives in the shared field: showing replaces the reference and hiding
     * dismisses whatever it holds, so context is unused when hiding and may be null. Exceptions
     * from show or dismiss are printed and swallowed.
     */
    private void showProgress(Context context, boolean show) {

        try {
            if (show) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Downloading");
                progressDialog.show();
            } else if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Types are matched case-insensitively, and a null or unknown type falls through to home. Most
     * branches call the callback synchronously. The case and comment branches call it later from a
     * submit callback, and the app keys logout and pull_to_refresh never call it. itemId must not
     * be null for branches that call contains, split or switch on it.
     */
    public final void resolveDeepLink(Context context, String type, final String itemId,
                                      String title, final ResultCallback<Intent> callback) {

        final Intent home = new Intent(context, HomeActivity.class);

        if ("case".equalsIgnoreCase(type)) {

            // Looks up a locally stored case first; the column order here fixes the indexes read
            // below (0 case type, 1 solved flag, 2 answer).
            Cursor cursor = getContentResolver().query(ContentUris.RoundsUris.notifyOnUri,
                    new String[]{"case_type", "is_solved", "answer"},
                    "rounds_id = ?", new String[]{itemId}, null);

            if (cursor != null && cursor.moveToFirst()) {

                // The solved flag is stored as an integer, so only 1 counts as answered.
                boolean answered = cursor.getInt(1) == 1;
                Intent intent = IntentFactory.createCaseIntent(context, itemId, cursor.getInt(0),
                        answered, cursor.getString(2));
                callback.onResult(intent);
            } else {

                // No local row, so the case is fetched remotely; home travels along as the
                // fallback Intent that handleContentResult uses on failure.
                LegacyProfileResponse dbRequest = new LegacyProfileResponse();
                dbRequest.count = 2;
                dbRequest.id = itemId;
                dbRequest.verified = true;

                showProgress(context, true);
                instance.getDataStore().submit(dbRequest,
                        result -> handleContentResult(context, callback, home, result));
            }

            // Closed after both branches; the remote branch no longer needs the cursor once the
            // request has been submitted.
            if (cursor != null)
                cursor.close();
        } else if ("comment".equalsIgnoreCase(type)) {

            showProgress(context, true);

            TalkResponse dbRequest = TalkResponse.fromString(itemId);
            instance.getDataStore().submit(dbRequest, new ResultCallback<TalkResponse>() {
                @Override
                public void onResult(TalkResponse talkResponse) {

                    if (talkResponse.success) {

                        // The replies are read from the submitted request object, not from
                        // talkResponse. The first reply opens its parent thread, and an empty list
                        // or a null first reply falls back to home.
                        boolean hasComment = dbRequest.replies != null && dbRequest.replies.size() > 0;
                        if (hasComment) {
                            ThreadNode reply = dbRequest.replies.get(0);
                            callback.onResult(reply == null ? home : CommentActivity.createIntent(context,
                                    reply.parentType, reply.parentId, false, reply));
                        } else {
                            callback.onResult(home);
                        }
                    } else {
                        Toast.makeText(context, talkResponse.getErrorMessage(context), Toast.LENGTH_SHORT).show();
                        callback.onResult(home);
                    }
                    // Reached on success and on failure, so the dialog is hidden in both cases.
                    showProgress(null, false);
                }
            });
        } else if ("talk".equalsIgnoreCase(type)) {

            // The title argument is passed as an empty string.
            callback.onResult(TalkDetailActivity.createIntent(context, itemId, ""));
        } else if ("pharma".equalsIgnoreCase(type)) {

            // For "a/b/c" only "a" and "b" are used. split drops trailing empty strings, so the id
            // needs a non-empty second segment.
            if (itemId.contains("/")) {
                String[] parts = itemId.split("/");
                callback.onResult(MoleculeDetailActivity.createIntent(context, parts[0], parts[1]));
            } else {
                callback.onResult(MoleculeDetailActivity.createIntent(context, itemId));
            }
        }

        else if ("bpharma".equalsIgnoreCase(type)) {
            callback.onResult(BrandDetailActivity.createIntent(context, itemId));
        } else if ("lib_file".equalsIgnoreCase(type)) {
            if (itemId.contains("/")) {
                String[] parts = itemId.split("/");
                Intent intent = SingleFragmentActivity.createIntent(context, 115, "Library",
                        PointOfCareFragment.buildArguments(parts[0], parts[1]));
                // Set here, and added again by startIntent; adding the same flag twice has no
                // further effect.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                callback.onResult(intent);
            } else {
                Intent intent = SingleFragmentActivity.createIntent(context, 115, "Library",
                        PointOfCareFragment.forFile(itemId));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                callback.onResult(intent);
            }
        } else if ("lib_calc".equalsIgnoreCase(type)) {
            callback.onResult(CalculatorActivity.createIntent(context, itemId));
        } else if ("lib_list".equalsIgnoreCase(type)) {
            callback.onResult(SingleFragmentActivity.createIntent(context,
                    114, "Library", LibraryListFragment.newInstance(itemId)));
        } else if ("pharma_list".equalsIgnoreCase(type)) {
            callback.onResult(MoleculeListViewActivity.createIntent(context, itemId, "Pharma"));
        } else if ("hashlist".equalsIgnoreCase(type)) {

            // The hashtag is built with 0 as its first argument and the link title as issuer.
            Credential hashTag = new Credential(0, itemId);
            hashTag.issuer = title;
            callback.onResult(TalksListActivity.createIntent(context, hashTag));
        } else if ("ext_link".equalsIgnoreCase(type)) {
            callback.onResult(WebViewActivity.createIntent(context, itemId, title));
        } else if ("int_link".equalsIgnoreCase(type)) {

            // Lets the platform resolve the id as a URI to whichever activity handles it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(itemId));
            callback.onResult(intent);
        } else if ("user".equalsIgnoreCase(type)) {

            Bundle args = ProfileFragment.newInstance(itemId);
            // Built with the application itself as context, not the caller's context.
            callback.onResult(SingleFragmentActivity.createIntent(this, 111
                    , getString(R.string.profile), args));
        } else if ("user_follow".equalsIgnoreCase(type)) {
            Intent intent = SingleFragmentActivity.createIntent(context, 117, "Followers",
                    FollowerListFragment.followersArguments(itemId));
            callback.onResult(intent);
        } else if ("profile_edit".equalsIgnoreCase(type)) {

            // Without a stored user profile, the link falls back to home instead of the editor.
            UserProfile userInfo = AppUtils.getInstance().getUserInfo();

            if (userInfo != null) {
                Bundle args = ProfileEditFragment.newInstance(userInfo.userId);
                callback.onResult(SingleFragmentActivity.createIntent(this, 112, TextFormatter.getDisplayName(userInfo), args));
            } else {
                callback.onResult(home);
            }
        } else if ("app".equalsIgnoreCase(type)) {

            // In-app screen key to action code; "notification" opens the app screen
            int actionId;

            // Two-step dispatch: the key becomes an action code, and the second switch turns that
            // code into an Intent. An unknown key gets -1, which reaches the default branch and
            // home.
            switch (itemId) {
                case "logout":
                    actionId = 1;
                    break;
                case "rounds":
                    actionId = 5;
                    break;
                case "editor":
                    actionId = 3;
                    break;
                case "challenge":
                    actionId = 4;
                    break;
                case "notification":
                    actionId = 2;
                    break;
                case "library":
                    actionId = 6;
                    break;
                case "pharma":
                    actionId = 7;
                    break;
                case "invite":
                    actionId = 8;
                    break;
                case "pull_to_refresh":
                    actionId = 0;
                    break;
                default:
                    actionId = -1;
            }

            switch (actionId) {
                case 1:

                    context.getApplicationContext();

                    // The data clearing runs on the worker thread; no Intent is delivered, so
                    // openDeepLink starts nothing for this key.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            userRepositoryProvider.get().clearAll();
                        }
                    });

                    break;
                case 2:
                    callback.onResult(AppScreenActivity.createNotificationIntent(context));
                    break;
                case 3:
                    callback.onResult(SingleFragmentActivity.createIntent(context, 119, "Editors", null));
                    break;
                case 4:
                    callback.onResult(HomeActivity.newIntent(context, "challenges"));
                    break;
                case 5:
                    callback.onResult(HomeActivity.newIntent(context, "cases"));
                    break;
                case 6:
                    callback.onResult(new Intent(context, com.rentavik.clinical.ui.activity.LibraryActivity.class));
                    break;
                case 7:
                    callback.onResult(HomeActivity.newIntent(context, "drugs"));
                    break;
                case 8:

                    // Uses the INVITE_FRIENDS ordinal, currently 5, as the screen code.
                    callback.onResult(SingleFragmentActivity.createIntent(context,
                            DrawerItem.INVITE_FRIENDS.ordinal()));

                    break;
                case 0: {

                    // Enqueues background work with extra type 1 and delivers no Intent, so the
                    // current screen stays as it is.
                    Intent intent = new Intent();
                    intent.putExtra("type", 1);
                    BackGroundService.enqueue(context, intent);
                    break;
                }
                default:
                    callback.onResult(home);
            }
        } else {
            callback.onResult(home);
        }
    }

    /**
     * Completes the remote case lookup. The arguments mirror the cursor branch, as updateKey sets
     * them: score as case type, notificationsEnabled as answered, bio as answer.
     */
    private void handleContentResult(Context context, ResultCallback callback,
                                     Intent intent, LegacyProfileResponse response) {

        // On failure the caller's fallback Intent (home when called from resolveDeepLink) is
        // delivered after an error toast.
        if (response.success) {
            // A success without bio (the case's answer, set by updateKey) means the case was not
            // found. Null is passed on, and startIntent ignores it.
            if (response.bio != null) {

                Intent intent1 = IntentFactory.createCaseIntent(context, response.id,
                        response.score, response.notificationsEnabled, response.bio);
                callback.onResult(intent1);
            } else {
                Toast.makeText(context, "Content not found", Toast.LENGTH_SHORT).show();
                callback.onResult(null);
            }
        } else {

            Toast.makeText(context, response.getErrorMessage(context), Toast.LENGTH_SHORT).show();
            callback.onResult(intent);
        }

        // Runs on every path, closing the dialog that resolveDeepLink opened.
        showProgress(null, false);
    }

    /**
     * Starting happens inside the callback, so deep links that resolve asynchronously open the
     * screen when their lookup completes.
     */
    public final void openDeepLink(Context context, String type, String id, String title) {
        resolveDeepLink(context, type, id, title, intent -> startIntent(context, intent));
    }

    private static void startIntent(Context context, Intent intent) {
        if (intent != null) {
            // Needed because context may be the application or another non-activity context, and
            // the platform refuses to start an activity from such a context without NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes in secondary dex files can load before any
        // startup code uses them.
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public Object getSystemService(String name) {

        // A custom service name lets callers fetch the profile cache through getSystemService. It
        // is created on first request, reused afterwards, and all other names go to the platform.
        if ("userinfocache".equals(name)) {
            if (userInfoCache == null) {
                userInfoCache = ProfileRepository.create(getApplicationContext());
            }
            return userInfoCache;
        }

        return super.getSystemService(name);
    }

    private static void trimMemory(int level) {

        // 15 and 80 match the platform's TRIM_MEMORY_RUNNING_CRITICAL and TRIM_MEMORY_COMPLETE
        // values and clear both caches; 60 (TRIM_MEMORY_MODERATE) clears only the avatar cache,
        // and any other level clears nothing.
        if (level == 15 || level == 80) {

            AppLogger.debugTagged("Memory", "Trim Level: " + level + " Clearing image loader memory.." +
                    " Before clearing:" + (int) MemoryInfo.getUsedMemoryMb() + " MB");
            ImageLoader.getInstance().clearMemoryCache();
            AppLogger.debugTagged("Memory", "Trim Level: " + level + " Clearing image loader memory.." +
                    " After clearing:" + (int) MemoryInfo.getUsedMemoryMb() + " MB");
            LetterAvatarGenerator.clearCache();
        } else if (level == 60) {
            LetterAvatarGenerator.clearCache();
        }
    }

    @Override
    public final dagger.android.AndroidInjector<? extends DaggerApplication>
    applicationInjector() {
        // DaggerApplication calls this to build the component that injects the @Inject fields
        // during super.onCreate.
        return DaggerAppComponent.builder()
                .application(this)
                .build();
    }

    public final ApiResponseHandler getLocalRepository() {
        return localRepositoryProvider.get();
    }

    public final ClinicalService getDataStore() {
        return commentRepositoryProvider.get();
    }

    public final ClinicalDataStore getUserRepository() {
        return userRepositoryProvider.get();
    }

    public final RoundsTable getDatabase() {
        return databaseProvider.get();
    }

    public final NotificationViewModel getFeedRepository() {
        return feedProvider.get();
    }

    @Override
    public final boolean isEnabled() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // All four checks must pass; a null NetworkInfo, meaning no active network, yields false.
        return networkInfo != null && networkInfo.isConnectedOrConnecting()
                && networkInfo.isAvailable() && networkInfo.isConnected();
    }
}
