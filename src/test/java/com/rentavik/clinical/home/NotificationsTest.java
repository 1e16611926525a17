package com.rentavik.clinical.home;

import static com.rentavik.clinical.AppTestSupport.await;
import static com.rentavik.clinical.home.HomeScreensTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.AppTestSupport;
import com.rentavik.clinical.ui.activities.home.NotificationActivity;
import com.rentavik.pedrounds.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.Store;

/** The notifications list pages from the server, marks a tapped one read; invites share. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private BackendServer server;
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.signUp("alerts@example.com", "secret12", "Ada", "Alerts");
        me = server.store.users.values().stream().filter(u -> "alerts@example.com".equals(u.email)).findFirst().get();
        Store.User other = new Store.User();
        other.id = "someone-else";
        for (int i = 1; i <= 25; i++) server.store.note(me.id, other, "talk", "t" + i, "Note " + i);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listPagesMarksReadAndInvitesShare() {
        NotificationActivity alerts = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = alerts.findViewById(R.id.recyclerview);
        await("first page", () -> list.getAdapter().getItemCount() >= 20);
        await("first row", () -> list.findViewHolderForAdapterPosition(0) != null);
        TextView firstTitle = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text);
        assertEquals("Note 25", firstTitle.getText().toString());

        // Scrolling to the end asks for the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.scrollBy(0, 10);
        await("second page", () -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            return list.getAdapter().getItemCount() >= 25;
        });

        // Pull to refresh reloads the first page in place.
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = alerts.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        alerts.refreshAlerts();
        await("refreshed", () -> !swipe.isRefreshing());
        assertTrue(list.getAdapter().getItemCount() >= 20);

        // Tapping a notification marks it read on the server.
        list.scrollToPosition(0);
        await("first row again", () -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Store.Note newest = server.store.notes.get(server.store.notes.size() - 1);
        await("marked read", () -> newest.read);

        shadowOf(AppTestSupport.app()).clearNextStartedActivities();
        alerts.findViewById(R.id.invite_other_way).performClick();
        await("share", () -> {
            Intent next = nextStarted();
            return next != null && Intent.ACTION_SEND.equals(next.getAction())
                    && next.getStringExtra(Intent.EXTRA_TEXT) != null;
        });
    }
}
