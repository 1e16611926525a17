package com.rentavik.clinical.home;

import static com.rentavik.clinical.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.rentavik.clinical.AppTestSupport;
import com.rentavik.clinical.ui.activities.home.NotificationActivity;
import com.rentavik.clinical.ui.activities.home.drawer.HomeActivity;
import com.rentavik.clinical.ui.activities.search.SearchActivity;
import com.rentavik.pedrounds.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Both home screens from a signed-in session: tabs, FAB, search bar, bell. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    private static final String TOPICS = "Topic_Chooser";
    private BackendServer server;
    private backend.Store.User me;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.freshStatics();
        // A device has an id of its own; the emulated one has none until set.
        android.provider.Settings.Secure.putString(AppTestSupport.app().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "device-1");
        AppTestSupport.signUp("home@example.com", "secret12", "Hana", "Home");
        me = server.store.users.values().stream()
                .filter(u -> "home@example.com".equals(u.email)).findFirst().get();
        backend.Store.User other = new backend.Store.User();
        other.id = "someone-else";
        for (int i = 0; i < 3; i++) server.store.note(me.id, other, "talk", "t" + i, "Thanked " + i);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static Intent nextStarted() {
        return shadowOf(AppTestSupport.app()).getNextStartedActivity();
    }

    static String nextStartedClass() {
        Intent next;
        while ((next = nextStarted()) != null) {
            if (next.getComponent() != null) return next.getComponent().getClassName();
        }
        return null;
    }

    private void assertHomeWorks(FragmentActivity home) {
        // Start-up syncs: the location through the lookup, and the device token.
        await("location stored", () -> me.location != null);
        // The stand-in's lookup answers Bengaluru, India, 560001 for a loopback caller.
        java.util.Map<?, ?> location = (java.util.Map<?, ?>) me.location;
        assertEquals(java.util.List.of("Bengaluru", "India", "560001"),
                java.util.Arrays.asList(location.get("city"), location.get("country"), location.get("zip")));
        await("device token stored", () -> me.devices.containsKey("device-1"));

        TabLayout tabs = home.findViewById(R.id.tabs);
        await("tabs", () -> tabs.getTabCount() >= 2);
        assertEquals("Cases", tabs.getTabAt(0).getText().toString());
        assertEquals("Drugs", tabs.getTabAt(1).getText().toString());

        // The folder sync the home asks for brings the library's root folders in as tabs.
        com.rentavik.clinical.services.BackGroundService sync = org.robolectric.Robolectric
                .buildService(com.rentavik.clinical.services.BackGroundService.class).create().get();
        Intent folderSync = AppTestSupport.queuedWork().stream().filter(work -> work.getIntExtra("type", -1) == 7).findFirst().get();
        new Thread(() -> sync.onHandleWork(folderSync)).start();
        await("library tabs", () -> tabs.getTabCount() == 4);
        assertEquals(java.util.Set.of("Emergency care", "Infections"), java.util.Set.of(
                tabs.getTabAt(2).getText().toString(), tabs.getTabAt(3).getText().toString()));

        shadowOf(AppTestSupport.app()).clearNextStartedActivities();
        home.findViewById(R.id.searchBar).performClick();
        assertEquals(SearchActivity.class.getName(), nextStartedClass());

        Toolbar toolbar = home.findViewById(R.id.toolbar);
        View bell = toolbar.getMenu().findItem(R.id.menu_notification).getActionView();
        TextView badge = bell.findViewById(R.id.tvNotificationCount);
        await("unread badge", () -> badge.getVisibility() == View.VISIBLE && "3".equals(badge.getText().toString()));
        bell.performClick();
        assertEquals(NotificationActivity.class.getName(), nextStartedClass());
        assertEquals(View.GONE, badge.getVisibility());

        home.findViewById(R.id.btnAddNewCase).performClick();
        await("submission choice sheet", () -> home.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof androidx.fragment.app.DialogFragment && !TOPICS.equals(f.getTag())));
    }

    @Test
    public void mvvmHomeShowsTabsAndOpensSearchNotificationsAndSubmission() {
        assertHomeWorks(Robolectric.buildActivity(HomeActivity.class).setup().get());
    }

    @Test
    public void mvpHomeShowsTabsAndOpensSearchNotificationsAndSubmission() {
        com.rentavik.clinical.ui.activities.home.HomeActivity home = Robolectric
                .buildActivity(com.rentavik.clinical.ui.activities.home.HomeActivity.class).setup().get();
        assertHomeWorks(home);
    }

    /** The start-up check runs on the app's worker thread: once a later task ran there, it is done. */
    private static void awaitStartUpCheck() {
        boolean[] checked = new boolean[1];
        com.rentavik.clinical.DailyRoundApplication.post(() -> checked[0] = true);
        await("start-up check", () -> checked[0]);
    }

    /** A signed-in user without topics (first run) gets the topic chooser; a returning one with topics does not. */
    @Test
    public void mvvmHomeOffersTopicsOnFirstRunOnly() {
        HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await("topic chooser", () -> first.getSupportFragmentManager().findFragmentByTag(TOPICS) != null);

        me.profile.put("topics", java.util.List.of("fever"));
        AppTestSupport.logIn("home@example.com", "secret12");
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        awaitStartUpCheck();
        assertNull(again.getSupportFragmentManager().findFragmentByTag(TOPICS));
    }

    /** The start-up version check shows the notice of a newer version that the server sent. */
    @Test
    public void mvpHomeShowsTheNewerVersionNotice() {
        server.store.versionUpdate = java.util.Map.of("_id", 7, "version", 100000, "type", 2,
                "title", "A new version", "description", "Update for the new cases", "url", "https://example.org/app");
        AppTestSupport.logIn("home@example.com", "secret12");
        Robolectric.buildActivity(com.rentavik.clinical.ui.activities.home.HomeActivity.class).setup();
        awaitStartUpCheck();
        // Play services' own notice (no Play services here) follows it; the version notice is the app's dialog.
        android.app.Dialog notice = org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.title) != null).findFirst().get();
        assertEquals("A new version", ((TextView) notice.findViewById(R.id.title)).getText().toString());
        assertEquals("Update for the new cases", ((TextView) notice.findViewById(R.id.message)).getText().toString());
        shadowOf(AppTestSupport.app()).clearNextStartedActivities();
        notice.findViewById(R.id.btnPositive).performClick();
        assertEquals("https://example.org/app", nextStarted().getDataString());
    }
}
