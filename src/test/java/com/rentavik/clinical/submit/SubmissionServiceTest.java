package com.rentavik.clinical.submit;

import static com.rentavik.clinical.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.rentavik.clinical.AppTestSupport;
import com.rentavik.clinical.kt.service.imageupload.ImageUploadService;
import com.rentavik.clinical.model2.Keywords;
import com.rentavik.clinical.service.talk.TalkSubmissionService;
import com.rentavik.clinical.ui.activities.submit.SubmissionActivity;
import com.rentavik.pedrounds.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;
import backend.Store;

/** The submission service posts the talk, reports and retries; the image upload follows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubmissionServiceTest {
    private BackendServer server;
    private NotificationManager notifications;
    private ConnectivityManager connectivity;
    private NetworkInfo online;

    @Before
    public void setUp() throws Exception {
        SubmitCaseTest.forgetDataStore();
        server = AppTestSupport.startBackend();
        AppTestSupport.signUp("ravi@example.com", "secret12", "Ravi", "Menon");
        notifications = (NotificationManager) AppTestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        connectivity = (ConnectivityManager) AppTestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        online = connectivity.getActiveNetworkInfo();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Notification shown() {
        return shadowOf(notifications).getNotification(10);
    }

    private void awaitTitle(String title) {
        await(title, () -> shown() != null && title.equals(shown().extras.getString(Notification.EXTRA_TITLE)));
    }

    private static void run(Class<? extends android.app.Service> type, Intent intent) {
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    @Test
    public void offlineQuestionFailsWithRetryThatPostsItLater() {
        SubmissionActivity form = AttachImageTest.form("qa");
        SubmitCaseTest.next(form, "");
        assertEquals(form.getString(R.string.text_submit_title_cannot_be_empty),
                ((android.widget.EditText) SubmitCaseTest.current(form).getView().findViewById(R.id.etCaseDescription)).getError().toString());
        SubmitCaseTest.next(form, "Which antipyretic for a 2 year old?");
        shadowOf(form).clickMenuItem(R.id.menu_single_item);
        Intent submit = SubmitCaseTest.startedService(TalkSubmissionService.class);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        run(TalkSubmissionService.class, submit);
        awaitTitle("Case Submission Failed");
        assertTrue(server.store.talks.isEmpty());
        Notification.Action retry = shown().actions[0];
        assertEquals("Retry", retry.title.toString());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        run(TalkSubmissionService.class, shadowOf(retry.actionIntent).getSavedIntent());
        awaitTitle("Case submitted");
        Store.Talk talk = server.store.talks.values().iterator().next();
        assertEquals("qa", talk.type);
        assertEquals("Which antipyretic for a 2 year old?", talk.fields.get("title"));
    }

    @Test
    public void caseImagesAreUploadedAfterTheTalkAndRetriedOnFailure() throws Exception {
        File image = AttachImageTest.png(new File(AppTestSupport.app().getCacheDir(), "xray.png"), Color.GRAY);
        Keywords blog = new Keywords();
        blog.code = "blog";
        blog.summary = "Chest X-ray of a 4 year old with cough";
        blog.label = "What does the X-ray show?";
        blog.detail = "Round pneumonia";
        blog.tags = new String[] {Uri.fromFile(image).toString()};
        run(TalkSubmissionService.class, TalkSubmissionService.createIntent(AppTestSupport.app(), blog));
        await("talk stored", () -> server.store.talks.size() == 1);
        Store.Talk talk = server.store.talks.values().iterator().next();
        Intent upload = SubmitCaseTest.startedService(ImageUploadService.class);
        assertEquals(talk.id, upload.getStringExtra("extra_talk_id"));

        shadowOf(connectivity).setActiveNetworkInfo(null);
        run(ImageUploadService.class, upload);
        awaitTitle("Image Upload Failed");
        assertTrue(talk.images.isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        run(ImageUploadService.class, shadowOf(shown().actions[0].actionIntent).getSavedIntent());
        awaitTitle("Images Uploaded Successfully");
        assertEquals(1, talk.images.size());
        assertEquals(String.valueOf(blog.tags[0].hashCode()), talk.images.get(0).get("hash"));
    }
}
