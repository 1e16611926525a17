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

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.AppTestSupport;
import com.rentavik.clinical.database.ContentUris;
import com.rentavik.clinical.feed.FeedListTest;
import com.rentavik.clinical.profile.Credential;
import com.rentavik.clinical.kt.config.ConfigSync;
import com.rentavik.clinical.ui.activities.branch.BranchRouteActivity;
import com.rentavik.clinical.ui.activities.home.HomeActivity;
import com.rentavik.clinical.ui.activities.onboarding.onboard.OnBoardingActivity;
import com.rentavik.clinical.ui.activities.onboarding.splash.NewSplashActivity;
import com.rentavik.clinical.ui.activities.talk.TalkDetailActivity;
import com.rentavik.clinical.ui.activity.SplashActivity;
import com.rentavik.clinical.ui.activity.TalksListActivity;
import com.rentavik.pedrounds.R;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import io.branch.referral.Branch;

/** The launcher and legacy splashes route on, for a signed-in user too; links route on. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.freshStatics();
        // As the system grants the manifest's install-time permission (the link service checks it).
        shadowOf(app()).grantPermissions(android.Manifest.permission.INTERNET);
    }

    @After
    public void tearDown() throws Exception {
        shutDownLinkService();
        server.stop();
    }

    /** A signed-in user reaches the home the mvvm_rounds_1 flag picks; push extras open their content. */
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

    /** Saved credentials log in and reach home (and are wiped); wrong ones (with the server's message), or none, reach onboarding. */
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

    /** A signed-in user with no stored talks goes home once the first page of talks arrives. */
    @Test
    public void legacySplashFetchesTalksWhenNoneAreStored() {
        AppTestSupport.signUp("new@example.org", "secret1", "New", "User");
        app().getContentResolver().delete(ContentUris.RoundsUris.notifyOnUri, "type = ?", new String[] {"1"});
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await("first page", splash::isFinishing);
        next(HomeActivity.class);
    }

    /** A saved email without a password hands the log-in to the Facebook SDK's own screen. */
    @Test
    public void legacySplashHandsASavedFacebookAccountToTheSdk() {
        app().getSharedPreferences("MEDENGAGELOG", Context.MODE_PRIVATE).edit()
                .putString("myemail", "fb@example.org").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        next(com.facebook.FacebookActivity.class);
    }

    /** A link opened by a signed-in user goes home (signed out, the link service's answer decides: below). */
    @Test
    public void linkRouteSendsSignedInUsersHome() {
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("pedrounds://open?content_type=talk"));
        AppTestSupport.signUp("bea@example.org", "secret1", "Bea", "Bloom");
        BranchRouteActivity route = Robolectric.buildActivity(BranchRouteActivity.class, link).setup().get();
        assertTrue(route.isFinishing());
        next(HomeActivity.class);
    }

    /** Sharing a talk asks the link service for its link; a signed-in user opening that link gets the talk. */
    @Test
    public void sharedLinkOpensItsTalkForASignedInUser() {
        AppTestSupport.signUp("lia@example.org", "secret1", "Lia", "Lane");
        String talk = FeedListTest.talk(server, server.store.byEmail("lia@example.org").id, "qa", "Croup at night", "Cases").id;
        org.robolectric.android.controller.ActivityController<TalksListActivity> screen = Robolectric.buildActivity(TalksListActivity.class,
                TalksListActivity.createIntent(app(), new Credential(1, "Cases"))).setup();
        RecyclerView feed = screen.get().findViewById(R.id.recyclerview);
        await("the card", () -> { feed.measure(0, 0); feed.layout(0, 0, 1080, 5000); return feed.getChildCount() > 0; });
        feed.getChildAt(0).findViewById(R.id.rounds_user_more_button).performClick();
        Intent[] sent = new Intent[1];
        await("the share intent", () -> (sent[0] = shadowOf(app()).getNextStartedActivity()) != null);
        Matcher link = Pattern.compile("https://127\\.0\\.0\\.1:" + server.port() + "/l/\\S+").matcher(sent[0].getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(sent[0].getStringExtra(Intent.EXTRA_TEXT), link.find());
        screen.pause().stop(); // off to the app the link was shared to

        BranchRouteActivity route = Robolectric.buildActivity(BranchRouteActivity.class, open(link.group())).setup().get();
        assertTrue(route.isFinishing());
        java.util.Map<String, Intent> opened = new java.util.HashMap<>();
        await("the linked talk", () -> {
            for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) opened.put(i.getComponent().getClassName(), i);
            return opened.size() == 2;
        });
        assertTrue(opened.containsKey(HomeActivity.class.getName()));
        assertEquals(talk, opened.get(TalkDetailActivity.class.getName()).getStringExtra("talk_id"));
    }

    /** Signed out, a password-reset link with a good token signs its user in and goes home; a used one goes to onboarding. */
    @Test
    public void resetLinkSignsInOrFallsBackToOnboarding() throws Exception {
        AppTestSupport.signUp("rob@example.org", "secret1", "Rob", "Reed");
        String userId = server.store.byEmail("rob@example.org").id;
        app().getUserRepository().clearAll();
        app().getCurrentSession().loadSession();
        server.store.resetTokens.put("tok1", userId);
        // As the reset mail's link: made by the link service with the token in its data.
        server.store.links.put("r1", java.util.Map.of("content_type", "signin", "reset_token", "tok1"));
        String link = "https://127.0.0.1:" + server.port() + "/l/r1";
        BranchRouteActivity route = Robolectric.buildActivity(BranchRouteActivity.class, open(link)).setup().get();
        await("reset sign-in", route::isFinishing);
        next(HomeActivity.class);
        app().getCurrentSession().loadSession();
        assertEquals(userId, app().getCurrentSession().userId);

        app().getUserRepository().clearAll();
        app().getCurrentSession().loadSession();
        route = Robolectric.buildActivity(BranchRouteActivity.class, open(link)).setup().get();
        await("used token refused", route::isFinishing);
        next(OnBoardingActivity.class);
    }

    private static Intent open(String link) {
        return new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link));
    }

    private static void shutDownLinkService() throws Exception {
        java.lang.reflect.Method shutDown = Branch.class.getDeclaredMethod("shutDown");
        shutDown.setAccessible(true);
        shutDown.invoke(null);
    }
}
