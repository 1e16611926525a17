package com.rentavik.clinical.onboarding;

import static com.rentavik.clinical.AppTestSupport.app;
import static com.rentavik.clinical.AppTestSupport.await;
import static com.rentavik.clinical.onboarding.SignUpFlowTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rentavik.clinical.AppTestSupport;
import com.rentavik.clinical.kt.config.ConfigSync;
import com.rentavik.clinical.ui.activities.branch.BranchRouteActivity;
import com.rentavik.clinical.ui.activities.home.HomeActivity;
import com.rentavik.clinical.ui.activities.onboarding.onboard.OnBoardingActivity;
import com.rentavik.clinical.ui.activities.onboarding.splash.NewSplashActivity;
import com.rentavik.clinical.ui.activities.talk.TalkDetailActivity;
import com.rentavik.clinical.ui.activity.SplashActivity;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** J03 for a signed-in user, and J04: the launcher and legacy splashes route on. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.freshStatics();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** J03: a signed-in user reaches the home the mvvm_rounds_1 flag picks; push extras open their content. */
    @Test
    public void signedInSplashOpensFlaggedHomeOrPushedContent() {
        AppTestSupport.signUp("sam@example.org", "secret1", "Sam", "Stone");
        Robolectric.buildActivity(NewSplashActivity.class).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        next(com.rentavik.clinical.ui.activities.home.drawer.HomeActivity.class);

        app().connectivityProvider = () -> new ConfigSync() {
            @Override
            public void fetch() {
            }

            @Override
            public boolean getBoolean(String key) {
                return false;
            }
        };
        Robolectric.buildActivity(NewSplashActivity.class).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        next(HomeActivity.class);

        Bundle push = new Bundle();
        push.putString("content_type", "talk");
        push.putString("content_id", "t42");
        Robolectric.buildActivity(NewSplashActivity.class,
                new Intent(app(), NewSplashActivity.class).putExtras(push)).setup();
        Intent talk = next(TalkDetailActivity.class);
        assertEquals("notification", talk.getStringExtra("started_from"));
    }

    /** J04: saved credentials log in and reach home (and are wiped); wrong ones (with the server's message), or none, reach onboarding. */
    @Test
    public void legacySplashMigratesSavedCredentials() {
        AppTestSupport.signUp("old@example.org", "secret1", "Old", "User");
        String userId = server.store.byEmail("old@example.org").id;
        app().getUserRepository().clearAll();
        app().getCurrentSession().loadSession();

        android.content.SharedPreferences saved = app().getSharedPreferences("MEDENGAGELOG", Context.MODE_PRIVATE);
        saved.edit().putString("myemail", "old@example.org").putString("pswd", "secret1").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await("migration login", splash::isFinishing);
        next(HomeActivity.class);
        assertEquals(userId, app().getCurrentSession().userId);
        assertTrue(saved.getAll().isEmpty());

        saved.edit().putString("myemail", "old@example.org").putString("pswd", "wrong-one").commit();
        SplashActivity refused = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await("refused login", refused::isFinishing);
        next(OnBoardingActivity.class);
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());

        saved.edit().clear().commit();
        app().getUserRepository().clearAll();
        app().getCurrentSession().loadSession();
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        next(OnBoardingActivity.class);
    }

    /** J04 Facebook: a saved email without a password hands the log-in to the Facebook SDK's own screen. */
    @Test
    public void legacySplashHandsASavedFacebookAccountToTheSdk() {
        app().getSharedPreferences("MEDENGAGELOG", Context.MODE_PRIVATE).edit()
                .putString("myemail", "fb@example.org").putString("pswd", "").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        next(com.facebook.FacebookActivity.class);
    }

    /** J05: a link opened by a signed-in user goes home; signed out, the link service's answer decides (none here: onboarding). */
    @Test
    public void linkRouteSendsSignedInUsersHome() {
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("pedrounds://open?content_type=talk"));
        Robolectric.buildActivity(BranchRouteActivity.class, link).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        next(OnBoardingActivity.class);

        AppTestSupport.signUp("bea@example.org", "secret1", "Bea", "Bloom");
        BranchRouteActivity route = Robolectric.buildActivity(BranchRouteActivity.class, link).setup().get();
        assertTrue(route.isFinishing());
        next(HomeActivity.class);
    }
}
