package com.rentavik.clinical.feed;

import static com.rentavik.clinical.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.profile.Credential;
import com.rentavik.clinical.ui.activity.TalksListActivity;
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

/** J20 and J23: the MVP feed in TalksListActivity, a hashlist's talks. */
@RunWith(RobolectricTestRunner.class)
public class FeedListTest {
    private BackendServer server;
    private String me;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        signUp("feed@example.com", "secret12", "Ann", "Lee");
        me = server.store.users.values().iterator().next().id;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static Store.Talk talk(BackendServer server, String userId, String type, String title, String... topics) {
        Store.Talk t = new Store.Talk();
        t.id = server.store.newId();
        t.userId = userId;
        t.type = type;
        t.body = "Body of " + title;
        t.published = t.updated = Store.now();
        t.fields.put("title", title);
        for (String topic : topics) t.topics.add(topic);
        server.store.talks.put(t.id, t);
        return t;
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** Two tags opened one after the other each show only their own talks, also when the feed has stored them already. */
    @Test
    public void hashlistOpensItsTalks() {
        talk(server, me, "qa", "Wheeze in a toddler", "asthma");
        talk(server, me, "qa", "Fever and rash", "measles");
        app().openDeepLink(app(), "app", "pull_to_refresh", null);
        runQueuedWork();
        assertEquals("[Wheeze in a toddler]", hashlist("asthma", "Wheeze in a toddler").toString());
        assertEquals("[Fever and rash]", hashlist("measles", "Fever and rash").toString());
    }

    /** The titles of this test's talks a tag's list shows once its own talk is there. */
    private List<String> hashlist(String name, String own) {
        Credential tag = new Credential(0, name);
        tag.issuer = name;
        TalksListActivity activity = Robolectric.buildActivity(TalksListActivity.class,
                TalksListActivity.createIntent(app(), tag)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        await(name, () -> { list.measure(0, 0); list.layout(0, 0, 1080, 5000); return texts(list).contains(own); });
        List<String> titles = new ArrayList<>();
        for (String text : texts(list)) if (text.equals("Wheeze in a toddler") || text.equals("Fever and rash")) titles.add(text);
        return titles;
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        for (int i = 1; i <= 12; i++) talk(server, me, "qa", "Case " + i, "Cases");
        TalksListActivity activity = Robolectric.buildActivity(TalksListActivity.class,
                TalksListActivity.createIntent(app(), new Credential(1, "Cases"))).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        await("first page", () -> list.getAdapter().getItemCount() == 10);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1900, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1900);
        await("next page", () -> { list.scrollBy(0, 5000); return list.getAdapter().getItemCount() == 12; });
    }
}
