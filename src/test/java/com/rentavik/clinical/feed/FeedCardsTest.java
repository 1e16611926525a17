package com.rentavik.clinical.feed;

import static com.rentavik.clinical.AppTestSupport.*;
import static com.rentavik.clinical.feed.FeedListTest.talk;
import static com.rentavik.clinical.feed.FeedListTest.texts;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.rounds.viewholder.FollowUsersHolder;
import com.rentavik.clinical.rounds.viewholder.RoundsCardViewHolder;
import com.rentavik.clinical.rounds.viewholder.RoundsPollViewHolder;
import com.rentavik.clinical.rounds.viewholder.RoundsQaViewHolder;
import com.rentavik.clinical.rounds.viewholder.RoundsYoutubeViewHolder;
import com.rentavik.clinical.services.DownloadService;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activities.talk.TalkDetailActivity;
import com.rentavik.clinical.ui.activity.FullScreenImageActivity;
import com.rentavik.clinical.util.broadcast.BroadcastHelper;
import org.robolectric.shadows.ShadowToast;

import com.rentavik.clinical.profile.Credential;
import com.rentavik.clinical.ui.activity.TalksListActivity;
import com.rentavik.pedrounds.R;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.Store;

/** Every card type the feed shows, and the actions on the cards. */
@RunWith(RobolectricTestRunner.class)
public class FeedCardsTest {
    private BackendServer server;
    private String me;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        signUp("cards@example.com", "secret12", "Ann", "Lee");
        me = server.store.users.values().iterator().next().id;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The MVP feed of the topic Cases, which every talk gets here, laid out tall enough for all cards. */
    RecyclerView openFeed(int cards) {
        server.store.talks.values().forEach(t -> t.topics.add("Cases"));
        TalksListActivity activity = Robolectric.buildActivity(TalksListActivity.class,
                TalksListActivity.createIntent(app(), new Credential(1, "Cases"))).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        await("cards", () -> list.getAdapter().getItemCount() >= cards);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 40000);
        return list;
    }

    static Map<String, Object> link(String title, String url, String type) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("title", title);
        m.put("url", url);
        m.put("url_type", type);
        return m;
    }

    @Test
    public void everyCardTypeRendersItsCard() {
        String[] types = {"blog", "dcard", "hcard", "poll", "qa", "pearl", "sponsored"};
        for (String type : types) {
            Store.Talk t = talk(server, me, type, "Card " + type);
            t.extra.put("content_type", "talk");
            t.extra.put("content_id", t.id);
            t.extra.put("sub_title", "Sub " + type);
        }
        talk(server, me, "ext_link", "Card video").extra.put("ext_link", List.of(link("Watch", "https://youtu.be/x", "youtube")));
        talk(server, me, "ext_link", "Card link").extra.put("ext_link", List.of(link("Read", "https://example.org/a.pdf", "pdf")));
        Store.Talk suggest = talk(server, me, "type10", "Card type10");
        RecyclerView list = openFeed(9);
        Map<String, String> shown = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
            shown.put(h.getItemViewType() + " " + h.getClass().getSimpleName(), texts(h.itemView).toString());
        }
        assertEquals("[5480 FollowUsersHolder, 5500 TalkCardHolder, 5420 RoundsYoutubeViewHolder, 5470 PearlCardHolder, "
                + "5460 RoundsQaViewHolder, 5450 RoundsPollViewHolder, 5440 HighlightCardHolder, 5410 RoundsDcardViewHolder, "
                + "5400 RoundsViewHolder]", shown.keySet().toString());
        assertTrue(shown.get("5500 TalkCardHolder").contains("https://example.org/a.pdf"));
        assertTrue(shown.get("5420 RoundsYoutubeViewHolder").contains("Card video"));
        assertTrue(shown.get("5470 PearlCardHolder").contains("Pearl by Ann Lee"));
        assertTrue(shown.get("5460 RoundsQaViewHolder").contains("Card qa"));
        assertTrue(shown.get("5450 RoundsPollViewHolder").contains("Card poll"));
        assertTrue(shown.get("5440 HighlightCardHolder").contains("Sub hcard"));
        assertTrue(shown.get("5410 RoundsDcardViewHolder").contains("Case: Card dcard"));
        assertTrue(shown.get("5400 RoundsViewHolder").contains("Card blog"));
        // The feed never asks for sponsored talks.
        assertFalse(shown.toString().contains("Card sponsored"));
    }

    static RecyclerView.ViewHolder card(RecyclerView list, Class<?> type) {
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
            if (type.isInstance(h)) return h;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void thankSaveAndOpenACard() {
        Store.Talk t = talk(server, me, "qa", "Wheeze in a toddler");
        RecyclerView list = openFeed(1);
        View card = card(list, RoundsQaViewHolder.class).itemView;
        TextView thank = card.findViewById(R.id.layout_card_action_thank_text);
        TextView save = card.findViewById(R.id.layout_card_action_save_text);
        thank.performClick();
        assertEquals("1 Thanked", thank.getText().toString());
        save.performClick();
        assertEquals("Saved", save.getText().toString());
        await("thank and save stored", () -> t.thanks.contains(me) && t.favourites.contains(me));

        card.findViewById(R.id.layout_card_action_discuss_text).performClick();
        Intent detail = shadowOf(app()).getNextStartedActivity();
        assertEquals(TalkDetailActivity.class.getName(), detail.getComponent().getClassName());
        card.performClick();
        assertEquals(TalkDetailActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pollNeedsAChoiceThenStoresTheAnswer() {
        Store.Talk t = talk(server, me, "poll", "Which drug first?");
        for (int i = 1; i <= 4; i++) t.fields.put("option_" + i, "Drug " + i);
        RecyclerView list = openFeed(1);
        View card = card(list, RoundsPollViewHolder.class).itemView;
        card.findViewById(R.id.layout_rounds_poll_check_button).performClick();
        assertEquals("Choose an option", ShadowToast.getTextOfLatestToast());
        assertTrue(t.answers.isEmpty());

        card.findViewById(R.id.layout_rounds_poll_option_2).performClick();
        card.findViewById(R.id.layout_rounds_poll_check_button).performClick();
        await("answer stored", () -> t.answers.containsKey(me));
        assertEquals(app().getString(R.string.tag_my_answer_option_2), t.answers.get(me));
        assertFalse(card.findViewById(R.id.layout_rounds_poll_check_button).isEnabled());

        card.findViewById(R.id.rounds_user_name).performClick();
        Intent profile = shadowOf(app()).getNextStartedActivity();
        assertEquals(SingleFragmentActivity.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void videoCardPlaysAndPdfBroadcastOpensTheFile() {
        talk(server, me, "ext_link", "Card video").extra.put("ext_link", List.of(link("Watch", "https://www.youtube.com/watch?v=abc123", "youtube")));
        RecyclerView list = openFeed(1);
        View card = card(list, RoundsYoutubeViewHolder.class).itemView;
        card.findViewById(R.id.layout_rounds_youtube_image).performClick();
        Intent video = shadowOf(app()).getNextStartedActivity();
        assertEquals("vnd.youtube:abc123", video.getDataString());
        card.performClick();
        assertEquals(TalkDetailActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        Bundle extras = new Bundle();
        extras.putString("pdf", new File(Environment.getExternalStorageDirectory(), "Download/case.pdf").getPath());
        BroadcastHelper.sendBroadcast(app(), "open_pdf", extras);
        await("pdf opened", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(app()).getNextStartedActivity();
        assertEquals("content://com.rentavik.pedrounds.fileprovider/external/Download/case.pdf", viewer.getDataString());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        BroadcastHelper.sendBroadcast(app(), "open_pdf", null);
        await("failure shown", () -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));

        // A PDF not yet downloaded: the detail header's link starts the download and says so.
        Store.Talk pdf = talk(server, me, "ext_link", "Card link");
        pdf.extra.put("ext_link", List.of(link("Read", "https://example.org/a.pdf", "pdf")));
        TalkDetailActivity detail = Robolectric.buildActivity(TalkDetailActivity.class, TalkDetailActivity.createIntent(app(), pdf.id, null)).setup().get();
        RecyclerView items = detail.findViewById(R.id.rlTalkDetails);
        await("the case header", () -> { items.measure(0, 0); items.layout(0, 0, 1080, 20000); return items.getChildCount() > 0; });
        card(items, RoundsCardViewHolder.class).itemView.findViewById(R.id.layout_rounds_detail_external_link).performClick();
        Intent download = shadowOf(app()).getNextStartedService();
        while (download.getComponent() == null || !DownloadService.class.getName().equals(download.getComponent().getClassName()))
            download = shadowOf(app()).getNextStartedService();
        assertEquals("https://example.org/a.pdf", download.getStringExtra("url"));
        assertEquals("Downloading…", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followASuggestedUser() {
        Store.User ravi = server.store.addUser("ravi@example.com", "secret12");
        talk(server, me, "type10", "Doctors to follow").extra.put("users", List.of(Map.of("_id", ravi.id, "fname", "Ravi", "lname", "Kumar")));
        View card = card(openFeed(1), FollowUsersHolder.class).itemView;
        RecyclerView users = card.findViewById(R.id.recyclerView);
        users.measure(0, 0);
        users.layout(0, 0, 1080, 600);
        View row = users.getChildAt(0);
        assertTrue(texts(row).toString(), texts(row).toString().contains("Ravi"));
        View follow = row.findViewById(R.id.action_follow);
        assertFalse(follow.isSelected());
        follow.performClick();
        assertTrue(follow.isSelected());
        await("follow stored", () -> server.store.users.get(me).following.contains(ravi.id));
    }

    @Test
    public void shareACard() {
        talk(server, me, "qa", "Wheeze in a toddler");
        View card = card(openFeed(1), RoundsQaViewHolder.class).itemView;
        card.findViewById(R.id.rounds_user_more_button).performClick();
        Intent[] sent = new Intent[1];
        await("the share intent", () -> (sent[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, sent[0].getAction());
        assertEquals("text/plain", sent[0].getType());
        String text = sent[0].getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Wheeze in a toddler\nBody of Wheeze in a toddler"));
    }

    @Test
    public void openACardsImagesFullScreen() {
        Store.Talk t = talk(server, me, "blog", "Rash on the palms");
        for (String name : new String[]{"a", "b"})
            t.images.add(Map.of("url", "http://127.0.0.1:1/" + name + ".jpg", "twidth", 600, "theight", 400));
        View card = card(openFeed(1), com.rentavik.clinical.rounds.viewholder.RoundsViewHolder.class).itemView;
        card.performClick();
        Intent open = shadowOf(app()).getNextStartedActivity();
        TalkDetailActivity detail = Robolectric.buildActivity(TalkDetailActivity.class, open).setup().get();
        RecyclerView list = detail.findViewById(R.id.rlTalkDetails);
        await("the case header", () -> { list.measure(0, 0); list.layout(0, 0, 1080, 20000); return list.getChildCount() > 0; });
        RecyclerView gallery = card(list, RoundsCardViewHolder.class).itemView.findViewById(R.id.layout_rounds_detail_gallery);
        gallery.measure(0, 0);
        gallery.layout(0, 0, 1080, 800);
        tagged(gallery.getChildAt(0)).performClick();
        Intent full = shadowOf(app()).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("[http://127.0.0.1:1/a.jpg, http://127.0.0.1:1/b.jpg]", java.util.Arrays.toString(full.getStringArrayExtra("urls")));
        assertEquals("http://127.0.0.1:1/a.jpg", full.getStringExtra("image_path"));
    }

    /** The gallery image view, which carries its url as a tag. */
    static View tagged(View v) {
        if (v.getTag(R.id.tag_image_url) != null) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = tagged(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
