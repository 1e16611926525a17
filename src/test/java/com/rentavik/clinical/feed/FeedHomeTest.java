package com.rentavik.clinical.feed;

import static com.rentavik.clinical.AppTestSupport.*;
import static com.rentavik.clinical.feed.FeedListTest.talk;
import static com.rentavik.clinical.feed.FeedListTest.texts;
import static org.junit.Assert.*;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.ui.activities.home.drawer.HomeActivity;
import com.rentavik.clinical.ui.dialog.topic.TopicChooserDialog;
import com.rentavik.pedrounds.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The MVVM feed, the Cases tab of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedHomeTest {
    private BackendServer server;
    private String me;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        signUp("home@example.com", "secret12", "Ann", "Lee");
        me = server.store.users.values().iterator().next().id;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void casesTabShowsTheServersTalks() {
        talk(server, me, "qa", "Wheeze in a toddler", "asthma");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await("list", () -> home.findViewById(R.id.recyclerview) != null);
        RecyclerView list = home.findViewById(R.id.recyclerview);
        await("cards", () -> { list.measure(0, 0); list.layout(0, 0, 1080, 5000); return list.getChildCount() > 0; });
        String shown = texts(list).toString();
        assertTrue(shown, shown.contains("Wheeze in a toddler"));
    }

    @Test
    public void chosenTopicsAreSavedOnTheProfile() {
        talk(server, me, "qa", "Burns in a child", "T03");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // As the home screen's menu action 4 does.
        TopicChooserDialog dialog = new TopicChooserDialog();
        dialog.show(home.getSupportFragmentManager(), "Topic_Chooser");
        await("dialog", () -> dialog.getView() != null);
        RecyclerView topics = dialog.getView().findViewById(R.id.rlTopics);
        await("topics", () -> { topics.measure(0, 0); topics.layout(0, 0, 1080, 3000); return topics.getChildCount() == 3; });
        assertTrue(texts(topics).toString(), texts(topics).contains("Neonatology"));
        topics.getChildAt(0).performClick();
        topics.getChildAt(2).performClick();
        dialog.getView().findViewById(R.id.btnDone).performClick();
        await("topics saved", () -> server.store.users.get(me).profile.get("topics") != null);
        assertEquals("[T01, T03]", server.store.users.get(me).profile.get("topics").toString());
        // The saved topics reach the Cases tab's presenter (this threw before), and the feed shows again.
        RecyclerView list = home.findViewById(R.id.recyclerview);
        await("feed shown", () -> { list.measure(0, 0); list.layout(0, 0, 1080, 5000); return texts(list).toString().contains("Burns"); });
    }
}
