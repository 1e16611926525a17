package com.rentavik.clinical.services;

import static com.rentavik.clinical.AppTestSupport.app;
import static com.rentavik.clinical.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.rentavik.clinical.AppTestSupport;
import com.rentavik.clinical.kt.config.RemoteConfigSync;
import com.rentavik.clinical.kt.modules.AppModule;
import com.rentavik.clinical.sync.ContentProviderPreferences;
import com.rentavik.clinical.sync.Preferences;
import com.rentavik.clinical.ui.activities.home.HomeActivity;
import com.rentavik.clinical.ui.activities.onboarding.splash.NewSplashActivity;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/** The splash fetches remote config from the stand-in; the stored minimum interval stops refetches. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = AppTestSupport.startBackend();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void fetchedFlagPicksTheHomeAndTheStoredIntervalStopsAFetch() throws Exception {
        server.store.remoteConfig.put("mvvm_rounds_1", "false");
        AppTestSupport.signUp("rc@example.org", "secret1", "Remo", "Te");
        Robolectric.buildActivity(NewSplashActivity.class).setup();
        for (int i = 0; i < 500 && FirebaseRemoteConfig.getInstance().getBoolean("mvvm_rounds_1"); i++) Thread.sleep(20);
        Preferences prefs = ContentProviderPreferences.getInstance(app());
        await("interval stored", () -> prefs.getLong("minimum_sync_interval", 0L) == 43200L);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(HomeActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, server.store.remoteConfigFetches);

        // This start's config was built before any interval was stored (0): it fetches again.
        app().connectivityProvider.get().fetch();
        await("second fetch", () -> server.store.remoteConfigFetches == 2);
        // The next start's config applies the stored 43200 s: a fetch inside it stays local.
        new RemoteConfigSync(AppModule.provideRemoteConfig(prefs), prefs).fetch();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(300);
        assertEquals(2, server.store.remoteConfigFetches);
    }

    /** Values activated before a restart inside the minimum interval still pick the home. */
    @Test
    public void activatedValuesOutliveARestart() throws Exception {
        server.store.remoteConfig.put("mvvm_rounds_1", "false");
        AppTestSupport.signUp("rs@example.org", "secret1", "Res", "Tart");
        Robolectric.buildActivity(NewSplashActivity.class).setup();
        Preferences prefs = ContentProviderPreferences.getInstance(app());
        await("fetched", () -> prefs.getLong("minimum_sync_interval", 0L) == 43200L);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(HomeActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // A restart: the process's remote config is gone and the app's graph is built anew.
        java.lang.reflect.Field instance = FirebaseRemoteConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ((dagger.android.AndroidInjector<com.rentavik.clinical.DailyRoundApplication>) app().applicationInjector()).inject(app());
        Robolectric.buildActivity(NewSplashActivity.class).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(HomeActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, server.store.remoteConfigFetches);
    }
}
