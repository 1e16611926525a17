package com.rentavik.clinical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;


import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.ui.activities.talk.RoundsCommentActivity;
import com.rentavik.clinical.ui.activities.talk.TalkDetailActivity;
import com.rentavik.pedrounds.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;

/** A case's discussion, its replies and the comment screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TalkDiscussionTest {
    private BackendServer server;
    private Store.User me, ann;

    @Before
    public void signIn() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.signUp("me@example.com", "secret1", "Maya", "Rao");
        me = server.store.byEmail("me@example.com");
        ann = server.store.addUser("ann@example.com", "secret2");
        ann.profile.put("fname", "Ann");
        ann.profile.put("lname", "Lee");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void talkOpensByIdListsRepliesAndPostsOne() {
        Store.Talk talk = talk("Rash in an infant");
        comment(talk, ann, "Looks viral", null);

        TalkDetailActivity detail = Robolectric.buildActivity(TalkDetailActivity.class,
                TalkDetailActivity.createIntent(AppTestSupport.app(), talk.id, "Rash in an infant")).setup().get();
        RecyclerView list = detail.findViewById(R.id.rlTalkDetails);
        AppTestSupport.await("the reply listed", () -> texts(list).contains("Looks viral"));

        ((TextView) detail.findViewById(R.id.etNewComment)).setText("Check the palms");
        detail.findViewById(R.id.btnSendComment).performClick();
        AppTestSupport.await("my reply listed", () -> texts(list).contains("Check the palms"));
        assertEquals(2, server.store.comments.size());
        assertTrue(server.store.comments.values().stream()
                .anyMatch(c -> c.text.equals("Check the palms") && c.userId.equals(me.id) && talk.id.equals(c.talkId)));
    }


    @Test
    public void talkRepliesPageOnScrollAndUnknownTalkCloses() {
        Store.Talk talk = talk("Many opinions");
        for (int i = 1; i <= 25; i++) comment(talk, ann, "Opinion " + i, null);
        TalkDetailActivity detail = Robolectric.buildActivity(TalkDetailActivity.class,
                TalkDetailActivity.createIntent(AppTestSupport.app(), talk.id, null)).setup().get();
        RecyclerView list = detail.findViewById(R.id.rlTalkDetails);
        AppTestSupport.await("the first page", () -> texts(list).contains("Opinion 1"));
        int firstPage = list.getAdapter().getItemCount();
        list.scrollToPosition(firstPage - 1);
        AppTestSupport.await("the second page", () -> list.getAdapter().getItemCount() == firstPage + 5);

        TalkDetailActivity unknown = Robolectric.buildActivity(TalkDetailActivity.class,
                TalkDetailActivity.createIntent(AppTestSupport.app(), "nosuchtalk", null)).setup().get();
        AppTestSupport.await("the unknown talk closing", unknown::isFinishing);
        assertEquals("Invalid talk reference", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replyFromTheThreadScreenKeepsADraftAndReturnsToTheTalk() {
        Store.Talk talk = talk("Fever for a week");
        Store.Comment root = comment(talk, ann, "Think typhoid", null);
        TalkDetailActivity detail = Robolectric.buildActivity(TalkDetailActivity.class,
                TalkDetailActivity.createIntent(AppTestSupport.app(), talk.id, null)).setup().get();
        RecyclerView list = detail.findViewById(R.id.rlTalkDetails);
        AppTestSupport.await("the comment listed", () -> texts(list).contains("Think typhoid"));
        list.findViewById(R.id.text_reply).performClick();
        Intent replyIntent = shadowOf(AppTestSupport.app()).getNextStartedActivity();
        assertEquals(RoundsCommentActivity.class.getName(), replyIntent.getComponent().getClassName());

        // A draft typed and left is there again when the thread is reopened.
        ActivityController<RoundsCommentActivity> first = Robolectric.buildActivity(RoundsCommentActivity.class, replyIntent).setup();
        TextView input = first.get().findViewById(R.id.etNewComment);
        String mention = input.getText().toString();
        input.append(" widal test");
        first.pause().stop().destroy();
        RoundsCommentActivity thread = Robolectric.buildActivity(RoundsCommentActivity.class, replyIntent).setup().get();
        input = thread.findViewById(R.id.etNewComment);
        assertEquals(mention + " widal test", input.getText().toString());

        // An empty reply is refused; a written one is stored under the comment and shown on the talk.
        input.setText("");
        thread.findViewById(R.id.btnSendComment).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please enter comment text"));
        assertEquals(1, server.store.comments.size());
        input.setText("Blood culture first");
        thread.findViewById(R.id.btnSendComment).performClick();
        AppTestSupport.await("the reply sent", thread::isFinishing);
        assertTrue(server.store.comments.values().stream()
                .anyMatch(c -> c.text.equals("Blood culture first") && root.id.equals(c.rootId)));
        shadowOf(detail).receiveResult(replyIntent, Activity.RESULT_OK, shadowOf(thread).getResultIntent());
        assertTrue(texts(list).contains("Blood culture first"));
    }

    @Test
    public void aCommentIsThankedAndSetBackToNeutral() {
        Store.Talk talk = talk("Wheeze");
        Store.Comment theirs = comment(talk, ann, "Try salbutamol", null);
        TalkDetailActivity detail = Robolectric.buildActivity(TalkDetailActivity.class,
                TalkDetailActivity.createIntent(AppTestSupport.app(), talk.id, null)).setup().get();
        RecyclerView list = detail.findViewById(R.id.rlTalkDetails);
        AppTestSupport.await("the comments listed", () -> texts(list).contains("Try salbutamol"));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the thank sound

        TextView thanks = list.findViewById(R.id.thank_count);
        thanks.performClick();
        AppTestSupport.await("the thank stored", () -> theirs.thanks.contains(me.id));
        assertEquals("1", thanks.getText().toString());
        thanks.performClick();
        AppTestSupport.await("the thank withdrawn", () -> theirs.thanks.isEmpty());
        assertEquals("0", thanks.getText().toString());

    }

    @Test
    public void theAuthorDeletesTheirCommentOthersOfferNoDelete() {
        Store.Talk talk = talk("Seizure");
        comment(talk, ann, "Check sugar", null);
        Store.Comment mine = comment(talk, me, "Check calcium", null);
        TalkDetailActivity detail = Robolectric.buildActivity(TalkDetailActivity.class,
                TalkDetailActivity.createIntent(AppTestSupport.app(), talk.id, null)).setup().get();
        RecyclerView list = detail.findViewById(R.id.rlTalkDetails);
        AppTestSupport.await("the comments listed", () -> texts(list).contains("Check calcium"));
        View myRow = row(list, "Check calcium"), theirRow = row(list, "Check sugar");
        assertEquals(View.GONE, theirRow.findViewById(R.id.options_image_view).getVisibility());
        View options = myRow.findViewById(R.id.options_image_view);
        assertEquals(View.VISIBLE, options.getVisibility());
        options.performClick();
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.await("the comment gone from the list", () -> !texts(list).contains("Check calcium"));
        assertTrue(!server.store.comments.containsKey(mine.id));
        assertTrue(texts(list).contains("Check sugar"));
    }

    // ---------------------------------------------------------------- helpers

    private Store.Talk talk(String title) {
        Store.Talk t = new Store.Talk();
        t.id = server.store.newId();
        t.userId = ann.id;
        t.type = "qa";
        t.body = "A case body";
        t.published = t.updated = Store.now();
        t.fields.put("title", title);
        server.store.talks.put(t.id, t);
        return t;
    }

    private Store.Comment comment(Store.Talk talk, Store.User by, String text, Store.Comment root) {
        Store.Comment c = new Store.Comment();
        c.id = server.store.newId();
        c.userId = by.id;
        c.text = text;
        c.contentId = root == null ? talk.id : root.id;
        c.contentType = root == null ? "talk" : "comment";
        c.rootId = root == null ? null : root.id;
        c.talkId = talk.id;
        c.published = Store.now();
        server.store.comments.put(c.id, c);
        return c;
    }


    /** The comment row (the view tagged with its holder) showing the text. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError("no row shows " + text);
    }

    /** The texts of the shown TextViews under a view, laid out first. */
    static List<String> texts(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }
}
