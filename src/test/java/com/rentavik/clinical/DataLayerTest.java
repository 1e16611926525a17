package com.rentavik.clinical;

import static com.rentavik.clinical.AppTestSupport.app;
import static com.rentavik.clinical.AppTestSupport.await;
import static com.rentavik.clinical.AppTestSupport.logIn;
import static com.rentavik.clinical.AppTestSupport.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.rentavik.clinical.database.ContentUris;
import com.rentavik.clinical.database.DailyRoundsDatabaseHelper;
import com.rentavik.clinical.model.ApiResult;
import com.rentavik.clinical.network.ApiResponse;
import com.rentavik.clinical.network.HttpClientHelper;
import com.rentavik.clinical.network.request.talk.TalkListRequest;
import com.rentavik.clinical.network.response.LocationSyncRequest;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.profile.UserSessionManager;
import com.rentavik.clinical.sync.ContentProviderPreferences;
import com.rentavik.clinical.sync.Preferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.Store;

/** The data layer against the backend stand-in, through ClinicalService and the provider. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private BackendServer backend;
    /** The threads that sent the requests recordRequests saw. */
    private final List<Thread> senders = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        System.clearProperty("backend.tokenSeconds");
        if (backend != null) backend.stop();
    }

    private static String one(android.net.Uri uri, String column, String selection, String... args) {
        try (Cursor c = app().getContentResolver().query(uri, new String[]{column}, selection, args, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Records every request the app's HTTP client sends from now on. */
    private List<okhttp3.Request> recordRequests() {
        List<okhttp3.Request> sent = new CopyOnWriteArrayList<>();
        HttpClientHelper.client = HttpClientHelper.client.newBuilder().addNetworkInterceptor(chain -> {
            sent.add(chain.request());
            senders.add(Thread.currentThread());
            return chain.proceed(chain.request());
        }).build();
        return sent;
    }

    /** Runs a profile update through the gateway and returns the answered request. */
    private static ProfileUpdateRequest rename(String first) {
        ProfileUpdateRequest request = new ProfileUpdateRequest();
        request.firstName = first;
        return update(request);
    }

    private static ProfileUpdateRequest update(ProfileUpdateRequest request) {
        ProfileUpdateRequest[] answer = new ProfileUpdateRequest[1];
        app().getDataStore().update(request, result -> answer[0] = result);
        await("profile update", () -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void logInWithWrongThenRightPassword() throws Exception {
        backend = AppTestSupport.startBackend();
        signUp("ana@example.com", "secret1", "Ana", "Rao");
        List<okhttp3.Request> sent = recordRequests();

        Thread[] callbackThread = new Thread[1];
        ProfileUpdateRequest wrong = new ProfileUpdateRequest();
        wrong.email = "ana@example.com";
        wrong.password = "nope";
        app().getDataStore().login(wrong, result -> callbackThread[0] = Thread.currentThread());
        await("wrong-password answer", () -> callbackThread[0] != null);
        assertSame(Looper.getMainLooper().getThread(), callbackThread[0]);
        assertFalse(wrong.success);
        assertEquals("Incorrect password", wrong.errorMessage);

        assertEquals(409, logIn("nobody@example.com", "secret1").statusCode);

        String before = app().getCurrentSession().token;
        assertTrue(logIn("ana@example.com", "secret1").success);
        UserSessionManager session = app().getCurrentSession();
        await("session reloaded from local_user", () -> !before.equals(session.token));
        assertEquals("ana@example.com", session.email);
        assertEquals(backend.store.byEmail("ana@example.com").id, session.userId);
        assertEquals(session.userId, backend.store.userFor(session.token).id);
        okhttp3.Request login = sent.get(sent.size() - 1);
        assertEquals("/login", login.url().encodedPath());
        assertEquals("paediatricrounds", login.header("Dr-App"));
        assertEquals("android", login.header("Dr-Platform"));
        assertEquals("2.25", login.header("Dr-Sub-Version"));
        assertNotNull(login.header("Dr-Session-Id"));
        assertNull(login.header("Dr-Token"));
        assertFalse(senders.contains(Looper.getMainLooper().getThread()));
    }

    @Test
    public void expiredTokenIsRefreshedAndRetriedElseTheUserIsSignedOut() throws Exception {
        System.setProperty("backend.tokenSeconds", "1");
        backend = AppTestSupport.startBackend();
        signUp("ben@example.com", "secret1", "Ben", "Roy");
        UserSessionManager session = app().getCurrentSession();
        String first = session.token;
        Thread.sleep(1100);
        ApiResult[] page = new ApiResult[1];
        app().getDataStore().submit(new TalkListRequest().fetchPage(0), result -> page[0] = result);
        await("talk page", () -> page[0] != null);
        assertTrue(page[0].isSuccess());
        String second = session.token;
        assertNotEquals(first, second);

        Thread.sleep(1100);
        assertTrue(rename("Benjamin").success);
        assertEquals("Benjamin", backend.store.byEmail("ben@example.com").profile.get("fname"));
        assertNotEquals(second, session.token);

        backend.store.byEmail("ben@example.com").refreshToken = "revoked";
        Thread.sleep(1100);
        ProfileUpdateRequest refused = rename("Ben");
        assertFalse(refused.success);
        assertEquals("Benjamin", backend.store.byEmail("ben@example.com").profile.get("fname"));
        assertNull(one(ContentUris.LocalUserUris.notifyOnUri, "token", null));
    }

    /** A database file from version 1 is brought up to the current schema. */
    @Test
    public void versionOneDatabaseUpgradesToTheCurrentSchema() {
        SQLiteDatabase file = SQLiteDatabase.create(null);
        new DailyRoundsDatabaseHelper(app()).onUpgrade(file, 1, 20);
        file.rawQuery("SELECT publish_status, topics FROM rounds", null).close();
    }

    @Test
    public void talkPageIsWrittenIntoRoundsAndReadBackThroughTheProvider() throws Exception {
        backend = AppTestSupport.startBackend();
        Store.User author = backend.store.addUser("doc@example.com", "secret1");
        author.profile.put("fname", "Doc");
        Store.Talk talk = new Store.Talk();
        talk.id = backend.store.newId();
        talk.userId = author.id;
        talk.type = "qa";
        talk.fields.put("title", "Fever with rash");
        backend.store.talks.put(talk.id, talk);
        signUp("cy@example.com", "secret1", "Cy", "Das");
        List<okhttp3.Request> sent = recordRequests();

        ApiResult[] page = new ApiResult[1];
        app().getDataStore().submit(new TalkListRequest().fetchPage(0), result -> page[0] = result);
        await("talk page", () -> page[0] != null);
        assertTrue(page[0].isSuccess());
        assertEquals(app().getCurrentSession().token, sent.get(0).header("Dr-Token"));
        assertEquals("Fever with rash", one(app().getDatabase().getUri(), "title", "_id=?", talk.id));
    }

    /** An offline write is queued, and the refresh the app queues replays it once. */
    @Test
    public void offlineWriteIsQueuedAndReplayedOnce() throws Exception {
        backend = AppTestSupport.startBackend();
        signUp("dee@example.com", "secret1", "Dee", "Sen");
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) app()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(null);

        ProfileUpdateRequest offline = rename("Deepa");
        assertEquals(1001, offline.statusCode);
        assertEquals("6", one(ContentUris.NetworkRetryUris.notifyOnUri, "type", null));
        assertEquals(1001, rename("Deepa S").statusCode);
        assertEquals("Dee", backend.store.byEmail("dee@example.com").profile.get("fname"));

        // The replay delivers the first rename; the second fails at the network and stays queued.
        org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(online);
        okhttp3.OkHttpClient client = HttpClientHelper.client;
        int[] updates = new int[1];
        HttpClientHelper.client = client.newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith("/settings") && ++updates[0] == 2) {
                throw new java.io.IOException("network down");
            }
            return chain.proceed(chain.request());
        }).build();
        try {
            app().openDeepLink(app(), "app", "pull_to_refresh", null);
            AppTestSupport.runQueuedWork();
        } finally {
            HttpClientHelper.client = client;
        }
        assertEquals(2, updates[0]);
        assertEquals("Deepa", backend.store.byEmail("dee@example.com").profile.get("fname"));
        assertEquals("1", one(ContentUris.NetworkRetryUris.notifyOnUri, "count(*)", null));

        app().openDeepLink(app(), "app", "pull_to_refresh", null);
        AppTestSupport.runQueuedWork();
        assertEquals("Deepa S", backend.store.byEmail("dee@example.com").profile.get("fname"));
        assertNull(one(ContentUris.NetworkRetryUris.notifyOnUri, "type", null));

        assertTrue(rename("Deepa Ravi").success);
        app().openDeepLink(app(), "app", "pull_to_refresh", null);
        AppTestSupport.runQueuedWork();
        assertEquals("Deepa Ravi", backend.store.byEmail("dee@example.com").profile.get("fname"));
    }

    @Test
    public void preferenceAndSessionSurviveANewSessionManager() throws Exception {
        backend = AppTestSupport.startBackend();
        signUp("eve@example.com", "secret1", "Eve", "Pal");
        Preferences preferences = ContentProviderPreferences.getInstance(app());
        preferences.put("notificationtype", 3);
        preferences.put("tour_done", true);
        preferences.put("notificationtype", 4);
        ProfileUpdateRequest topics = new ProfileUpdateRequest();
        topics.topics.add("neonatology");
        assertTrue(update(topics).success);

        UserSessionManager fresh = new UserSessionManager(app());
        assertEquals("eve@example.com", fresh.email);
        assertEquals(backend.store.byEmail("eve@example.com").id, fresh.userId);
        assertTrue(fresh.hasToken());
        assertEquals(List.of("neonatology"), fresh.topics);
        assertEquals(4, preferences.getInt("notificationtype", 0));
        assertTrue(preferences.getBoolean("tour_done", false));
        assertEquals("none", preferences.getString("missing", "none"));
    }

    @Test
    public void locationLookupReachesTheConfiguredServer() throws Exception {
        backend = AppTestSupport.startBackend();
        LocationSyncRequest[] located = new LocationSyncRequest[1];
        app().getDataStore().submit(new LocationSyncRequest(), result -> located[0] = result);
        await("location", () -> located[0] != null);
        assertEquals("Bengaluru", located[0].city);

        ApiResponse country = new ApiResponse();
        ApiResponse[] answer = new ApiResponse[1];
        app().getDataStore().submit(country, result -> answer[0] = result);
        await("country", () -> answer[0] != null);
        assertTrue(country.json, country.json.contains("\"countryCode\":\"IN\""));
    }
}
