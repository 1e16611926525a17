package com.rentavik.clinical.onboarding;

import static com.rentavik.clinical.AppTestSupport.app;
import static com.rentavik.clinical.AppTestSupport.await;
import static com.rentavik.clinical.onboarding.SignUpFlowTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rentavik.clinical.AppTestSupport;
import com.rentavik.clinical.ui.activities.home.HomeActivity;
import com.rentavik.clinical.ui.activities.onboarding.onboard.OnBoardingActivity;
import com.rentavik.clinical.ui.activities.onboarding.returninguser.ReturningUserWelcomeActivity;
import com.rentavik.clinical.ui.activities.onboarding.splash.NewSplashActivity;
import com.rentavik.pedrounds.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import backend.BackendServer;

/** A sibling app's account reaches the splash, and the returning-user screen signs in with it. */
@RunWith(RobolectricTestRunner.class)
public class AutoSignInTest {

    private static final String ACTION = "android.rentavik.dailyrounds";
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

    private static void signOut() {
        app().getUserRepository().clearAll();
        app().getCurrentSession().loadSession();
    }

    /** What a sibling app broadcasts for its signed-in user. */
    private static Intent signature(String token, String userId) throws Exception {
        JSONObject user = new JSONObject().put("_id", userId).put("fname", "Kim").put("lname", "Kay")
                .put("specialty", "Pediatrics");
        return new Intent(ACTION).putExtra("package", "com.rentavik.sibling").putExtra("request", false)
                .putExtra("token", token).putExtra("refresh_token", "r1").putExtra("userId", userId)
                .putExtra("user_data", new JSONObject().put("data", new JSONObject().put("data", user)).toString());
    }

    /** A sibling's request is answered with this app's session. */
    @Test
    public void requestBroadcastIsAnsweredWithTheSession() {
        AppTestSupport.signUp("ann@example.org", "secret1", "Ann", "Ash");
        String userId = server.store.byEmail("ann@example.org").id;
        app().getCurrentSession().loadSession();
        assertNotNull(app().getCurrentSession().token);
        installSignedSibling();
        app().sendBroadcast(new Intent(ACTION).putExtra("package", "com.rentavik.sibling").putExtra("request", true));
        ShadowLooper.idleMainLooper();
        Intent answer = null;
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            if (ACTION.equals(sent.getAction()) && !sent.getBooleanExtra("request", true)) answer = sent;
        }
        assertNotNull("no answer broadcast", answer);
        assertEquals("com.rentavik.sibling", answer.getPackage());
        assertEquals(app().getPackageName(), answer.getStringExtra("package"));
        assertEquals(userId, answer.getStringExtra("userId"));
        assertEquals(app().getCurrentSession().token, answer.getStringExtra("token"));
        assertTrue(answer.getStringExtra("user_data"), answer.getStringExtra("user_data").contains(userId));
    }

    /** A sibling app signed with this app's key, whose receiver takes the answer. */
    private static void installSignedSibling() {
        Signature key = new Signature("0102");
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        packages.getInternalMutablePackageInfo(app().getPackageName()).signatures = new Signature[] {key};
        PackageInfo sibling = new PackageInfo();
        sibling.packageName = "com.rentavik.sibling";
        sibling.signatures = new Signature[] {key};
        packages.installPackage(sibling);
        ComponentName receiver = new ComponentName(sibling.packageName, "com.rentavik.sibling.AutoSign");
        packages.addReceiverIfNotPresent(receiver);
        packages.addIntentFilterForReceiver(receiver, new IntentFilter(ACTION));
    }

    private static void awaitSignatureRequest() {
        await("request for a signature", () -> {
            for (Intent sent : shadowOf(app()).getBroadcastIntents())
                if (ACTION.equals(sent.getAction()) && sent.getBooleanExtra("request", false)) return true;
            return false;
        });
    }

    private static void installSibling() throws Exception {
        ComponentName sibling = new ComponentName("com.rentavik.sibling", "com.rentavik.sibling.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(sibling);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(sibling, launcher);
    }

    /** With a sibling app that never answers, the splash gives up after 10 s and shows onboarding. */
    @Test
    public void splashFallsBackToOnboardingWhenNoSiblingAnswers() throws Exception {
        installSibling();
        Robolectric.buildActivity(NewSplashActivity.class).setup();
        awaitSignatureRequest();
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        next(OnBoardingActivity.class);
    }

    /** Auto-sign probe, hand-on and Continue: the sibling's account signs this app in and reaches home. */
    @Test
    public void siblingAccountSignsInThroughTheWelcomeScreen() throws Exception {
        AppTestSupport.signUp("kim@example.org", "secret1", "Kim", "Kay");
        String userId = server.store.byEmail("kim@example.org").id;
        app().getCurrentSession().loadSession();
        String account = app().getCurrentSession().token;
        signOut();

        installSignedSibling();
        installSibling();
        Robolectric.buildActivity(NewSplashActivity.class).setup();
        awaitSignatureRequest();
        app().sendBroadcast(signature(account, userId));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent welcome = next(ReturningUserWelcomeActivity.class);

        ReturningUserWelcomeActivity screen = Robolectric.buildActivity(ReturningUserWelcomeActivity.class, welcome)
                .setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.activity_returning_user_welcome_name)).getText()
                .toString().contains("Kim"));
        screen.findViewById(R.id.activity_returning_user_continue).performClick();
        await("token exchange", screen::isFinishing);
        next(HomeActivity.class);
        assertEquals(userId, app().getCurrentSession().userId);
        assertTrue(app().getCurrentSession().hasToken());

        ReturningUserWelcomeActivity again = Robolectric.buildActivity(ReturningUserWelcomeActivity.class, welcome)
                .setup().get();
        again.findViewById(R.id.activity_returning_user_skip).performClick();
        next(OnBoardingActivity.class);
    }

    /** Hand-on rules: a signature is passed on only while signed out, only when complete and only from an app signed with this app's key. */
    @Test
    public void signatureIsPassedOnOnlyWhenSignedOutAndComplete() throws Exception {
        AppTestSupport.signUp("lou@example.org", "secret1", "Lou", "Lake");
        String userId = server.store.byEmail("lou@example.org").id;
        app().getCurrentSession().loadSession();
        String account = app().getCurrentSession().token;
        installSignedSibling();
        List<Intent> passedOn = new ArrayList<>();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                passedOn.add(intent);
            }
        }, new IntentFilter("android.daily.autosign"));

        app().sendBroadcast(signature(account, userId));
        ShadowLooper.idleMainLooper();
        assertTrue(passedOn.isEmpty());

        signOut();
        assertFalse(app().getCurrentSession().hasToken());
        Intent incomplete = signature(account, userId);
        incomplete.removeExtra("refresh_token");
        app().sendBroadcast(incomplete);
        ShadowLooper.idleMainLooper();
        assertTrue(passedOn.isEmpty());
        app().sendBroadcast(signature(account, userId).putExtra("package", "com.example.other"));
        ShadowLooper.idleMainLooper();
        assertTrue(passedOn.isEmpty());

        app().sendBroadcast(signature(account, userId));
        ShadowLooper.idleMainLooper();
        assertEquals(1, passedOn.size());
        assertEquals(account, passedOn.get(0).getStringExtra("token"));
    }
}
