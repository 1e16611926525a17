package com.rentavik.clinical;

import static com.rentavik.clinical.TalkDiscussionTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.ui.activities.CommentActivity;
import com.rentavik.clinical.ui.activities.LibraryCommentsActivity;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.discussion.ArticleCommentsFragment;
import com.rentavik.pedrounds.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.Store;

/** A library chapter's discussion lists its comments and takes new ones and replies. */
@RunWith(RobolectricTestRunner.class)
public class ArticleCommentsTest {
    private BackendServer server;

    @Before
    public void signIn() throws Exception {
        server = AppTestSupport.startBackend();
        // AppUtils keeps the first Application it was given; each test has its own.
        java.lang.reflect.Field instance = com.rentavik.clinical.util.AppUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        com.rentavik.clinical.util.AppUtils.init(AppTestSupport.app());
        AppTestSupport.signUp("me@example.com", "secret1", "Maya", "Rao");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void chapterCommentsAreListedPostedAndRepliedTo() {
        Store.User ann = server.store.addUser("ann@example.com", "secret2");
        ann.profile.put("fname", "Ann");
        Store.Comment first = new Store.Comment();
        first.id = server.store.newId();
        first.userId = ann.id;
        first.text = "Add zinc";
        first.contentId = "L03";
        first.contentType = "lib";
        first.published = Store.now();
        server.store.comments.put(first.id, first);

        // As the chapter's discussion button opens it.
        Activity screen = Robolectric.buildActivity(SingleFragmentActivity.class, SingleFragmentActivity.createIntent(
                AppTestSupport.app(), 116, "Dehydration", ArticleCommentsFragment.createArguments("L03"))).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        TextView count = screen.findViewById(R.id.comment_count_tv);
        TextView input = screen.findViewById(R.id.etNewComment);
        AppTestSupport.await("the comment listed", () -> texts(list).contains("Add zinc"));

        input.setText("");
        screen.findViewById(R.id.btnSendComment).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please enter comment text"));

        input.setText("Weigh daily");
        screen.findViewById(R.id.btnSendComment).performClick();
        AppTestSupport.await("my comment listed", () -> texts(list).contains("Weigh daily"));
        assertTrue(server.store.comments.values().stream().anyMatch(c -> c.text.equals("Weigh daily")
                && "L03".equals(c.contentId) && "lib".equals(c.contentType) && c.rootId == null));
        assertEquals(count.getResources().getString(R.string.text_library_discussion_count, "2"), count.getText().toString());

        list.findViewById(R.id.text_reply).performClick();
        assertTrue(input.getText().toString().startsWith("@"));
        input.append("agreed");
        screen.findViewById(R.id.btnSendComment).performClick();
        AppTestSupport.await("the reply listed", () -> texts(list).stream().anyMatch(t -> t.endsWith("agreed")));
        assertTrue(server.store.comments.values().stream().anyMatch(c -> c.text.endsWith("agreed") && first.id.equals(c.rootId)));

        // Ann taps the reply's notification and the chapter's thread opens.
        AppTestSupport.logIn("ann@example.com", "secret2");
        RecyclerView notes = Robolectric.buildActivity(com.rentavik.clinical.ui.activities.home.NotificationActivity.class)
                .setup().get().findViewById(R.id.recyclerview);
        AppTestSupport.await("the reply's notification", () -> notes.findViewHolderForAdapterPosition(0) != null);
        org.robolectric.Shadows.shadowOf(AppTestSupport.app()).clearNextStartedActivities();
        notes.findViewHolderForAdapterPosition(0).itemView.performClick();
        android.content.Intent[] thread = new android.content.Intent[1];
        AppTestSupport.await("the thread opened", () -> (thread[0] = org.robolectric.Shadows.shadowOf(AppTestSupport.app()).getNextStartedActivity()) != null);
        assertEquals(LibraryCommentsActivity.class.getName(), thread[0].getComponent().getClassName());
        assertEquals("L03", thread[0].getStringExtra("extra_content_id"));
    }

    @Test
    public void libraryCommentScreenPostsAChapterComment() {
        // As the discuss control of a library file's screen opens it: the lib_file kind, no parent.
        org.robolectric.android.controller.ActivityController<LibraryCommentsActivity> controller = Robolectric.buildActivity(
                LibraryCommentsActivity.class, CommentActivity.createIntent(AppTestSupport.app(), "lib_file", "L03", true, null)).setup();
        Activity screen = controller.get();
        ((TextView) screen.findViewById(R.id.etNewComment)).setText("Use ORS");
        screen.findViewById(R.id.btnSendComment).performClick();
        AppTestSupport.await("the comment sent", screen::isFinishing);
        assertTrue(server.store.comments.values().stream().anyMatch(c -> c.text.equals("Use ORS")
                && "L03".equals(c.contentId) && "lib".equals(c.contentType) && c.rootId == null));
        controller.pause().stop().destroy(); // the draft of a comment with no parent is kept on leaving
    }
}
