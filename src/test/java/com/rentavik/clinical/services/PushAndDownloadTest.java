package com.rentavik.clinical.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.rentavik.clinical.AppTestSupport;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.sync.ContentProviderPreferences;
import com.rentavik.clinical.ui.activities.talk.TalkDetailActivity;
import com.rentavik.clinical.ui.activity.WebViewActivity;
import com.rentavik.clinical.util.broadcast.BroadcastHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Push messages and tokens, and file downloads (progress goes to the app's receiver). */
@RunWith(RobolectricTestRunner.class)
public class PushAndDownloadTest {
    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = AppTestSupport.startBackend();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void newTokenIsStoredAndATalkPushOpensTheTalk() {
        DailyRoundApplication app = AppTestSupport.app();
        PushReceiverService service = Robolectric.buildService(PushReceiverService.class).create().get();
        service.onNewToken("ignored");
        AppTestSupport.await("token stored",
                () -> ContentProviderPreferences.getInstance(app).getString("gcmtokenid", null) != null);

        Bundle data = new Bundle();
        data.putString("title", "New reply");
        data.putString("description", "Someone answered your case");
        data.putString("content_type", "talk");
        data.putString("content_id", "t42");
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppTestSupport.await("notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("_push", shown.getChannelId());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(TalkDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("notification", tap.getStringExtra("started_from"));
        // Signed out, back leaves a screen opened from a notification.
        WebViewActivity opened = Robolectric.buildActivity(WebViewActivity.class, WebViewActivity.createIntent(app,
                "http://127.0.0.1:1/case", "Case").putExtra("started_from", "notification")).setup().get();
        assertFalse(opened.isFinishing());
        opened.onBackPressed();
        assertTrue(opened.isFinishing());

        // A message without content type and id shows nothing.
        manager.cancelAll();
        Bundle bare = new Bundle();
        bare.putString("title", "Hello");
        service.onMessageReceived(new RemoteMessage(bare));
        AppTestSupport.await("idle", () -> true);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void downloadReportsProgressAndBroadcastsThePath() throws Exception {
        DailyRoundApplication app = AppTestSupport.app();
        byte[] pdf = new byte[5000];
        String name = server.store.saveFile(Base64.getEncoder().encodeToString(pdf));
        String[] opened = new String[1];
        BroadcastHelper.registerReceiver(app, "open_pdf", new BroadcastHelper.ExtrasReceiver() {
            @Override
            public void handleExtras(Bundle extras) {
                opened[0] = extras.getString("pdf");
            }
        });
        File target = new File(app.getCacheDir(), "case.pdf");
        Intent work = new Intent(app, DownloadService.class)
                .putExtra("url", server.url() + "/files/" + name)
                .putExtra("fileName", target.getAbsolutePath());
        Robolectric.buildIntentService(DownloadService.class, work).create().get().onHandleIntent(work);
        AppTestSupport.await("download finished", () -> opened[0] != null);
        assertEquals(target.getAbsolutePath(), opened[0]);
        assertEquals(5000, Files.size(target.toPath()));
    }
}
