package com.rentavik.clinical.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.rentavik.DrawerItem;
import com.rentavik.clinical.AppTestSupport;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activity.AppScreenActivity;
import com.rentavik.pedrounds.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** The single-fragment host per screen code and drawer row; the app-screen host. */
@RunWith(RobolectricTestRunner.class)
public class ScreenHostsTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.signUp("hosts@example.com", "secret12", "Hal", "Hosts");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String shown(FragmentActivity activity, int container) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(container);
        return f == null ? null : f.getClass().getSimpleName();
    }

    private static FragmentActivity host(Intent intent) {
        return Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
    }

    @Test
    public void singleFragmentHostShowsTheScreenForEachCodeAndDrawerRow() {
        Context app = AppTestSupport.app();
        String[][] codes = {{"111", "ProfileFragment"}, {"114", "LibraryListFragment"}, {"115", "PointOfCareFragment"},
                {"117", "FollowerListFragment"}, {"118", "ProfileEditFragment"}, {"119", "ExpertsFragment"},
                {"121", "LibraryListFragment"}};
        for (String[] code : codes) {
            FragmentActivity a = host(SingleFragmentActivity.createIntentWithArgs(app, Integer.parseInt(code[0]), "T", new Bundle()));
            assertEquals("code " + code[0], code[1], shown(a, R.id.fragment_container));
        }
        assertNull(shown(host(SingleFragmentActivity.createIntentWithArgs(app, 999, "T", null)), R.id.fragment_container));

        String[][] rows = {{"SAVED", "SavedFragment"}, {"INVITE_FRIENDS", "ShareFragment"}, {"ABOUT", "WebFragment"}};
        for (String[] row : rows) {
            FragmentActivity a = host(SingleFragmentActivity.createIntent(app, DrawerItem.valueOf(row[0]).ordinal()));
            assertEquals(row[0], row[1], shown(a, R.id.fragment_container));
            assertEquals(DrawerItem.valueOf(row[0]).label,
                    ((androidx.appcompat.app.AppCompatActivity) a).getSupportActionBar().getTitle().toString());
        }
    }

    private static Intent appScreen(int type) {
        return new Intent(AppTestSupport.app(), AppScreenActivity.class).putExtra("screenType", type);
    }

    @Test
    public void appScreenShowsChallengesAndRoundsAndAsksToRetryOffline() {
        androidx.appcompat.app.AppCompatActivity challenges = Robolectric.buildActivity(AppScreenActivity.class, appScreen(1)).setup().get();
        assertEquals("RoundsFragment", shown(challenges, R.id.frame));
        assertEquals("Challenges", challenges.getSupportActionBar().getTitle().toString());
        FragmentActivity rounds = Robolectric.buildActivity(AppScreenActivity.class,
                AppScreenActivity.createRoundsIntent(AppTestSupport.app())).setup().get();
        assertEquals(com.rentavik.clinical.ui.discussion.RoundsFragment.class,
                rounds.getSupportFragmentManager().findFragmentById(R.id.frame).getClass());
        androidx.appcompat.app.AppCompatActivity titled = Robolectric.buildActivity(AppScreenActivity.class,
                AppScreenActivity.createNotificationIntent(AppTestSupport.app())).setup().get();
        assertNull(shown(titled, R.id.frame));
        assertEquals(AppTestSupport.app().getString(R.string.notification_action_bar_text),
                titled.getSupportActionBar().getTitle().toString());

        ConnectivityManager cm = (ConnectivityManager) AppTestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        FragmentActivity offline = Robolectric.buildActivity(AppScreenActivity.class, appScreen(5)).setup().get();
        assertNull(shown(offline, R.id.frame));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
