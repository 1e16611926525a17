package com.rentavik.clinical.home;

import static com.rentavik.clinical.AppTestSupport.await;
import static com.rentavik.clinical.home.HomeScreensTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.DrawerItem;
import com.rentavik.clinical.AppTestSupport;
import com.rentavik.clinical.sync.ContentProviderPreferences;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activities.home.drawer.HomeActivity;
import com.rentavik.clinical.ui.activity.SplashActivity;
import com.rentavik.clinical.ui.activity.TextInputActivity;
import com.rentavik.clinical.ui.activity.WebViewActivity;
import com.rentavik.pedrounds.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Each drawer row of the MVVM home, and logout with its confirmation. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private BackendServer server;
    private HomeActivity home;
    private RecyclerView nav;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.signUp("drawer@example.com", "secret12", "Dora", "Drawer");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        nav = home.findViewById(R.id.rlNav);
        shadowOf(AppTestSupport.app()).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void tapRow(DrawerItem item, int clickableId) {
        tapRow(nav, item, clickableId);
    }

    private static void tapRow(RecyclerView nav, DrawerItem item, int clickableId) {
        nav.scrollToPosition(item.ordinal());
        await("drawer row " + item, () -> nav.findViewHolderForAdapterPosition(item.ordinal()) != null);
        nav.findViewHolderForAdapterPosition(item.ordinal()).itemView.findViewById(clickableId).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private Intent tapRowAndFollow(DrawerItem item, int clickableId) {
        tapRow(item, clickableId);
        Intent next = nextStarted();
        assertNotNull("nothing started for " + item, next);
        return next;
    }

    @Test
    public void rowsOpenTheirScreens() {
        Intent profile = tapRowAndFollow(DrawerItem.PROFILE_HEADER, R.id.profile_view);
        assertEquals(SingleFragmentActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(111, profile.getIntExtra("fragment_key", -1));

        for (DrawerItem item : new DrawerItem[]{DrawerItem.SAVED, DrawerItem.INVITE_FRIENDS}) {
            Intent next = tapRowAndFollow(item, R.id.nav_drawer_row);
            assertEquals(SingleFragmentActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(item.ordinal(), next.getIntExtra("fragment_key", -1));
            assertTrue(next.getBooleanExtra("nav_drawer_fragment", false));
        }
        assertEquals(AppTestSupport.app().getString(R.string.user_story_url),
                tapRowAndFollow(DrawerItem.USER_STORIES, R.id.nav_drawer_row).getStringExtra("web_view_url"));
        for (DrawerItem item : new DrawerItem[]{DrawerItem.ABOUT, DrawerItem.PRIVACY_TERMS, DrawerItem.CONSENT_FORM}) {
            Intent next = tapRowAndFollow(item, R.id.rowView);
            assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
            assertNotNull(next.getStringExtra("web_view_url"));
        }
        for (DrawerItem item : new DrawerItem[]{DrawerItem.CONTACT_US, DrawerItem.COPYRIGHT_ERROR}) {
            assertEquals(TextInputActivity.class.getName(),
                    tapRowAndFollow(item, R.id.rowView).getComponent().getClassName());
        }

        // Rate us opens the store's page when a store app takes market links.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        shadowOf(AppTestSupport.app().getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(AppTestSupport.app().getPackageManager()).addIntentFilterForActivity(store, filter);
        Intent rate = tapRowAndFollow(DrawerItem.RATE_US, R.id.nav_drawer_row);
        assertEquals("market://details?id=" + AppTestSupport.app().getPackageName(), rate.getDataString());
    }

    @Test
    public void offlineSwitchAsksThenKeepsFilesAndStartsTheDownload() {
        AppTestSupport.queuedWork(); // the home's own start-up sync
        tapRow(DrawerItem.OFFLINE_AVAIL, R.id.swtchOffline);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnPositive).performClick();
        assertTrue(ContentProviderPreferences.getInstance(home).getBoolean("keep_files_offline", false));
        assertTrue(AppTestSupport.queuedWork().stream().anyMatch(work -> work.getIntExtra("type", -1) == 7));
    }

    @Test
    public void logoutAsksThenClearsTheSessionAndReturnsToSplash() {
        tapRow(DrawerItem.LOGOUT, R.id.rowView);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNull(nextStarted());
        assertFalse(home.isFinishing());

        tapRow(DrawerItem.LOGOUT, R.id.rowView);
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(home.isFinishing());
        await("session cleared", () -> !AppTestSupport.app().getCurrentSession().hasToken());
    }

    @Test
    public void mvpDrawerRowsOpenScreensWarnOfflineAndLogOut() {
        com.rentavik.clinical.ui.activities.home.HomeActivity mvp = Robolectric
                .buildActivity(com.rentavik.clinical.ui.activities.home.HomeActivity.class).setup().get();
        RecyclerView mvpNav = mvp.findViewById(R.id.rlNav);
        shadowOf(AppTestSupport.app()).clearNextStartedActivities();
        tapRow(mvpNav, DrawerItem.SAVED, R.id.nav_drawer_row);
        assertEquals(DrawerItem.SAVED.ordinal(), nextStarted().getIntExtra("fragment_key", -1));
        tapRow(mvpNav, DrawerItem.CONTACT_US, R.id.rowView);
        assertEquals(TextInputActivity.class.getName(), nextStarted().getComponent().getClassName());
        tapRow(mvpNav, DrawerItem.ABOUT, R.id.rowView);
        assertEquals(WebViewActivity.class.getName(), nextStarted().getComponent().getClassName());

        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                AppTestSupport.app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        tapRow(mvpNav, DrawerItem.RATE_US, R.id.nav_drawer_row);
        assertEquals("You seem to be offline !", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        tapRow(mvpNav, DrawerItem.LOGOUT, R.id.rowView);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(mvp.isFinishing());
        await("session cleared", () -> !AppTestSupport.app().getCurrentSession().hasToken());
    }
}
