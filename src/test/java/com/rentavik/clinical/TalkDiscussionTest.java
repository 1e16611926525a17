package com.rentavik.clinical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import backend.BackendServer;
import backend.Store;

/** J25–J26: a case's discussion, its replies and the comment screen, against the stand-in. */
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
