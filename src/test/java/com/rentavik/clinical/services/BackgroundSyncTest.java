package com.rentavik.clinical.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.rentavik.clinical.AppTestSupport;
import com.rentavik.clinical.database.ContentUris;
import com.rentavik.clinical.sync.ContentProviderPreferences;
import com.rentavik.clinical.viewlog.ContentViewLog;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.Store;

/** The background service refreshes the talk pages into the local tables. */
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

    /** The device's contacts as the contacts provider answers them: id, name, phone, e-mail. */
    public static final class Contacts extends ContentProvider {
        static final List<String[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            boolean list = uri.getPath().equals("/contacts");
            MatrixCursor cursor = new MatrixCursor(list ? new String[]{"_id", "display_name", "has_phone_number"} : new String[]{"data1"});
            for (String[] r : rows)
                if (list) cursor.addRow(new Object[]{r[0], r[1], "1"});
                else if (r[0].equals(args[0])) cursor.addRow(new Object[]{uri.getPath().endsWith("phones") ? r[2] : r[3]});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactsAreUploadedAndReadAgainOnlyAfter30Days() {
        shadowOf(AppTestSupport.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        Contacts.rows.add(new String[]{"7", "Asha Rao", "+91 98450 11111", "asha@example.org"});
        AppTestSupport.signUp("con@example.org", "secret1", "Con", "Tact");
        Store.User me = server.store.users.values().iterator().next();
        BackGroundService service = Robolectric.buildService(BackGroundService.class).create().get();
        service.onHandleWork(new Intent().putExtra("type", 8));
        String sent = String.valueOf(me.contacts);
        assertTrue(sent, sent.contains("Asha Rao") && sent.contains("+91 98450 11111") && sent.contains("asha@example.org"));

        // Within 30 days the device's contacts are not read again: a new one is not sent.
        me.contacts = null;
        Contacts.rows.add(new String[]{"8", "Ravi Menon", "+91 98450 22222", "ravi@example.org"});
        service.onHandleWork(new Intent().putExtra("type", 8));
        assertNull(me.contacts);

        ContentProviderPreferences.getInstance(AppTestSupport.app()).put("contactslastrefreshts",
                System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000);
        service.onHandleWork(new Intent().putExtra("type", 8));
        sent = String.valueOf(me.contacts);
        assertTrue(sent, sent.contains("Ravi Menon") && !sent.contains("Asha Rao"));
    }

    @Test
    public void folderSyncUploadsTheLoggedViewsAndClearsThem() {
        AppTestSupport.signUp("log@example.org", "secret1", "Lee", "Og");
        Store.User me = server.store.users.values().iterator().next();
        ContentViewLog view = new ContentViewLog("L03");
        view.contentType = "lib_file";
        AppTestSupport.app().getUserRepository().save(view);
        AppTestSupport.await("view logged", () -> views() == 1);

        Robolectric.buildService(BackGroundService.class).create().get().onHandleWork(new Intent().putExtra("type", 7));
        assertEquals("logs sent", 1, me.viewLogs);
        assertEquals("sent logs cleared", 0, views());
    }

    private static int views() {
        try (Cursor c = AppTestSupport.app().getContentResolver().query(ContentUris.ViewCountUris.notifyOffUri, null, null, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }
}
