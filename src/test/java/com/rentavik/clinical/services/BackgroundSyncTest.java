package com.rentavik.clinical.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.rentavik.clinical.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.Store;

/** J54: the background service refreshes the talk pages into the local tables. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {
    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = AppTestSupport.startBackend();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static int rounds() {
        try (Cursor c = AppTestSupport.app().getContentResolver()
                .query(AppTestSupport.app().getDatabase().getNotifyUri(), null, null, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    private void postTalk(String userId, String title) {
        Store.Talk t = new Store.Talk();
        t.id = server.store.newId();
        t.userId = userId;
        t.type = "qa";
        t.body = "body of " + title;
        t.published = t.updated = Store.now();
        t.fields.put("title", title);
        server.store.talks.put(t.id, t);
    }

    @Test
    public void refreshWritesTheFeedPageOnlyForASignedInUser() {
        BackGroundService service = Robolectric.buildService(BackGroundService.class).create().get();
        service.onHandleWork(new Intent().putExtra("type", 1));
        assertEquals("no user: nothing synced", 0, rounds());

        AppTestSupport.signUp("bg@example.org", "secret1", "Bala", "G");
        String me = server.store.users.values().iterator().next().id;
        postTalk(me, "Neonatal jaundice");
        service.onHandleWork(new Intent().putExtra("type", 1));
        assertTrue("feed page written to _rounds", rounds() >= 1);
    }
}
