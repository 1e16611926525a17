package com.rentavik.clinical.feed;

import static com.rentavik.clinical.AppTestSupport.*;
import static com.rentavik.clinical.feed.FeedListTest.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.ui.activity.AppScreenActivity;
import com.rentavik.clinical.ui.activity.TalksListActivity;
import com.rentavik.pedrounds.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The rounds topic list groups the server's topics and opens a topic's talks. */
@RunWith(RobolectricTestRunner.class)
public class TopicListTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        signUp("topics@example.com", "secret12", "Ann", "Lee");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void topicsAreGroupedAndOpenTheirTalks() {
        AppScreenActivity screen = Robolectric.buildActivity(AppScreenActivity.class,
                new Intent(app(), AppScreenActivity.class).putExtra("screenType", 5)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        await("topics", () -> { list.measure(0, 0); list.layout(0, 0, 1080, 5000); return list.getChildCount() > 0; });
        assertEquals("[Neonatology, Care of the newborn, Infectious diseases, Fevers and infections, Emergency, Acute care]",
                texts(list).toString());
        String me = server.store.users.values().iterator().next().id;
        FeedListTest.talk(server, me, "qa", "Jaundice on day two", "T01");
        FeedListTest.talk(server, me, "qa", "Burns in a child", "T03");
        list.getChildAt(0).findViewById(R.id.primary_click_action).performClick();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(TalksListActivity.class.getName(), next.getComponent().getClassName());
        TalksListActivity talks = Robolectric.buildActivity(TalksListActivity.class, next).setup().get();
        RecyclerView cards = talks.findViewById(R.id.recyclerview);
        await("talks", () -> { cards.measure(0, 0); cards.layout(0, 0, 1080, 5000); return cards.getChildCount() > 0; });
        assertEquals("T01", ((com.rentavik.clinical.profile.Credential) next.getSerializableExtra("topic")).name);
        assertTrue(texts(cards).contains("Jaundice on day two"));
        assertFalse(texts(cards).contains("Burns in a child"));
    }
}
