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
import io.branch.referral.Branch;
import io.branch.referral.network.BranchRemoteInterface;

/** J03 for a signed-in user, and J04: the launcher and legacy splashes route on; J05: links route on. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.freshStatics();
    }

    @After
    public void tearDown() throws Exception {
        shutDownLinkService();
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

    /** J05: a signed-in user's link to a talk opens that talk (the link service answers from the stand-in). */
    @Test
    public void linkOpensItsContentForASignedInUser() throws Exception {
        AppTestSupport.signUp("lia@example.org", "secret1", "Lia", "Lane");
        server.store.linkData = java.util.Map.of("+clicked_branch_link", true, "contentID", "t42", "contentType", "talk");
        linkService();
        BranchRouteActivity route = Robolectric.buildActivity(BranchRouteActivity.class, LINK).setup().get();
        assertTrue(route.isFinishing());
        java.util.Map<String, Intent> opened = new java.util.HashMap<>();
        await("the linked talk", () -> {
            for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) opened.put(i.getComponent().getClassName(), i);
            return opened.size() == 2;
        });
        assertTrue(opened.containsKey(HomeActivity.class.getName()));
        assertEquals("t42", opened.get(TalkDetailActivity.class.getName()).getStringExtra("talk_id"));
    }

    /** J05: signed out, a password-reset link with a good token signs its user in and goes home; a used one goes to onboarding. */
    @Test
    public void resetLinkSignsInOrFallsBackToOnboarding() throws Exception {
        AppTestSupport.signUp("rob@example.org", "secret1", "Rob", "Reed");
        String userId = server.store.byEmail("rob@example.org").id;
        app().getUserRepository().clearAll();
        app().getCurrentSession().loadSession();
        server.store.resetTokens.put("tok1", userId);
        server.store.linkData = java.util.Map.of("+clicked_branch_link", true, "content_type", "signin", "reset_token", "tok1");
        linkService();
        BranchRouteActivity route = Robolectric.buildActivity(BranchRouteActivity.class, LINK).setup().get();
        await("reset sign-in", route::isFinishing);
        next(HomeActivity.class);
        app().getCurrentSession().loadSession();
        assertEquals(userId, app().getCurrentSession().userId);

        app().getUserRepository().clearAll();
        app().getCurrentSession().loadSession();
        linkService();
        route = Robolectric.buildActivity(BranchRouteActivity.class, LINK).setup().get();
        await("used token refused", route::isFinishing);
        next(OnBoardingActivity.class);
    }

    private static final Intent LINK = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("pedrounds://open?link_click_id=1"));

    /** A fresh link-service session for this app, with a placeholder test key, its calls sent to the stand-in. */
    private void linkService() throws Exception {
        shutDownLinkService();
        // No Play Store here: no referrer wait, and this device opened the app before, so the
        // session is an open, not an install.
        Branch.setPlayStoreReferrerCheckTimeout(0);
        Branch branch = Branch.getAutoInstance(app(), "key_test_placeholder");
        io.branch.referral.PrefHelper.getInstance(app()).setIdentityID("i0");
        String local = "http://127.0.0.1:" + server.port() + "/";
        branch.setBranchRemoteInterface(new BranchRemoteInterface() {
            @Override
            public BranchResponse doRestfulGet(String url) throws BranchRemoteException {
                return call(url, null);
            }

            @Override
            public BranchResponse doRestfulPost(String url, org.json.JSONObject payload) throws BranchRemoteException {
                return call(url, payload);
            }

            /** Plain HTTP to the stand-in (the library's own connection is HTTPS only). */
            private BranchResponse call(String url, org.json.JSONObject payload) throws BranchRemoteException {
                try {
                    java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                            new java.net.URL(url.replaceFirst("^https://[^/]+/", local)).openConnection();
                    if (payload != null) {
                        c.setDoOutput(true);
                        c.setRequestProperty("Content-Type", "application/json");
                        c.getOutputStream().write(payload.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    }
                    int code = c.getResponseCode();
                    java.io.InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
                    return new BranchResponse(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8), code);
                } catch (java.io.IOException e) {
                    throw new BranchRemoteException(-113);
                }
            }
        });
    }

    private static void shutDownLinkService() throws Exception {
        java.lang.reflect.Method shutDown = Branch.class.getDeclaredMethod("shutDown");
        shutDown.setAccessible(true);
        shutDown.invoke(null);
    }
}
