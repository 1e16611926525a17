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
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import backend.Store;

/** The MVP feed in TalksListActivity, a hashlist's talks. */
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

    public static Store.Talk talk(BackendServer server, String userId, String type, String title, String... topics) {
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

    /** Two tags opened one after the other each show only their own talks. */
    @Test
    public void hashlistOpensItsTalks() {
        talk(server, me, "qa", "Wheeze in a toddler", "asthma");
        talk(server, me, "qa", "Fever and rash", "measles");
        hashlist("asthma", "Wheeze in a toddler");
        hashlist("measles", "Fever and rash");
    }

    /** Opens a tag's list and waits until, of this test's two talks, it shows its own alone. */
    private void hashlist(String name, String own) {
        Credential tag = new Credential(0, name);
        tag.issuer = name;
        ActivityController<TalksListActivity> screen = open(tag);
        RecyclerView list = screen.get().findViewById(R.id.recyclerview);
        await(name + " shows only " + own, () -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 5000);
            List<String> titles = new ArrayList<>(texts(list));
            titles.retainAll(List.of("Wheeze in a toddler", "Fever and rash"));
            return titles.equals(List.of(own));
        });
        screen.pause().stop(); // the next list opens over this one
    }

    /** Opens a list once its load, which the screen starts 500 ms after it opens, has run and ended. */
    private static ActivityController<TalksListActivity> open(Credential topic) {
        ActivityController<TalksListActivity> screen = Robolectric.buildActivity(
                TalksListActivity.class, TalksListActivity.createIntent(app(), topic)).setup();
        boolean[] later = new boolean[1];
        com.rentavik.clinical.DailyRoundApplication.postDelayed(() -> later[0] = true);
        await("load started", () -> later[0]);
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout loading = screen.get().findViewById(R.id.swipe_refresh_layout);
        await("load ended", () -> !loading.isRefreshing());
        return screen;
    }

    /** A topic's list and a tag's list show their pages, the second through talks the first stored already. */
    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        for (int i = 1; i <= 12; i++) talk(server, me, "qa", "Case " + i, "Cases");
        scrollToTheEnd(new Credential(1, "Cases"));
        scrollToTheEnd(new Credential(0, "Cases"));
    }

    private static void scrollToTheEnd(Credential topic) {
        ActivityController<TalksListActivity> screen = open(topic);
        RecyclerView list = screen.get().findViewById(R.id.recyclerview);
        await("first page", () -> list.getAdapter().getItemCount() >= 10);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1900, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1900);
        await("next page", () -> { list.scrollBy(0, 5000); return list.getAdapter().getItemCount() == 12; });
        screen.pause().stop(); // the next list opens over this one
    }
}
