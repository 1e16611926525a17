package com.rentavik.clinical.profile;

import static com.rentavik.clinical.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.AppTestSupport;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activity.VerifyProfileActivity;
import com.rentavik.clinical.ui.profile.FollowerListFragment;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.pedrounds.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import backend.Store;

/** A profile from the server, its header, posts with load-more, its links; following. */
@RunWith(RobolectricTestRunner.class)
public class ProfileViewTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        freshAppUtils();
        server = AppTestSupport.startBackend();
    }

    /** AppUtils keeps the first Application of the JVM; each test has a new one. */
    static void freshAppUtils() throws Exception {
        java.lang.reflect.Field instance = AppUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppUtils.init(AppTestSupport.app());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void addTalks(BackendServer server, String userId, int count) {
        for (int i = 0; i < count; i++) {
            Store.Talk t = new Store.Talk();
            t.id = server.store.newId();
            t.userId = userId;
            t.type = "qa";
            t.body = "Case " + i;
            t.fields.put("title", "Case " + i);
            t.published = t.updated = Store.now();
            server.store.talks.put(t.id, t);
        }
    }

    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) b.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 30000);
    }

    static void settle(View list) {
        for (int i = 0; i < 30; i++) {
            layout(list);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static SingleFragmentActivity profile(String userId) {
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createProfileIntent(AppTestSupport.app(), userId)).setup().get();
        settle(activity.findViewById(R.id.profile_view_recycler));
        return activity;
    }

    static String text(SingleFragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void otherUsersProfileShowsHeaderPagesPostsAndLinksToFollowers() {
        AppTestSupport.signUp("other@example.com", "secret12", "Asha", "Rao");
        String otherId = server.store.byEmail("other@example.com").id;
        addTalks(server, otherId, 13);
        AppTestSupport.signUp("me@example.com", "secret12", "Ravi", "Kumar");

        SingleFragmentActivity activity = profile(otherId);
        RecyclerView list = activity.findViewById(R.id.profile_view_recycler);
        String screen = texts(list);
        assertEquals(screen, "Asha Rao", text(activity, R.id.tvProfileName));
        assertEquals(screen, "13 Publications", text(activity, R.id.profile_publication));
        // header, heading and 13 posts (a page of 10 and the next 3); the footer is gone at the end
        assertEquals(screen, 15, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.profile_info_follow_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.verify_text_view).getVisibility());

        activity.findViewById(R.id.profile_info_followers).performClick();
        Intent followers = shadowOf(AppTestSupport.app()).getNextStartedActivity();
        assertEquals(117, followers.getIntExtra("fragment_key", 0));
        assertEquals(otherId, followers.getBundleExtra("fragment_bundle_args").getString("key_user_id"));
    }

    @Test
    public void ownProfileLinksToEditAndVerification() {
        AppTestSupport.signUp("me@example.com", "secret12", "Ravi", "Kumar");
        String myId = server.store.byEmail("me@example.com").id;
        SingleFragmentActivity activity = profile(myId);
        assertEquals("Ravi Kumar", text(activity, R.id.tvProfileName));
        assertEquals(View.GONE, activity.findViewById(R.id.profile_info_follow_button).getVisibility());

        activity.findViewById(R.id.verify_text_view).performClick();
        assertEquals(VerifyProfileActivity.class.getName(),
                shadowOf(AppTestSupport.app()).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_single_item);
        Intent edit = shadowOf(AppTestSupport.app()).getNextStartedActivity();
        assertEquals(112, edit.getIntExtra("fragment_key", 0));
        assertEquals(myId, edit.getBundleExtra("fragment_bundle_args").getString("extra_user_id"));
    }

    /** Following from the profile changes the count and the server; the lists show who. */
    @Test
    public void followAndUnfollowChangeCountsAndLists() {
        AppTestSupport.signUp("other@example.com", "secret12", "Asha", "Rao");
        Store.User other = server.store.byEmail("other@example.com");
        AppTestSupport.signUp("me@example.com", "secret12", "Ravi", "Kumar");
        Store.User me = server.store.byEmail("me@example.com");

        SingleFragmentActivity activity = profile(other.id);
        assertEquals("0", text(activity, R.id.profile_info_followers));
        activity.findViewById(R.id.profile_info_follow_button).performClick();
        assertEquals("1", text(activity, R.id.profile_info_followers));
        await("follow stored", () -> me.following.contains(other.id));

        SingleFragmentActivity followers = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(AppTestSupport.app(), 117, "Followers",
                        FollowerListFragment.followersArguments(other.id))).setup().get();
        RecyclerView list = followers.findViewById(R.id.recyclerview);
        settle(list);
        assertTrue(texts(list), texts(list).contains("[You]"));
        activity.findViewById(R.id.profile_info_follow_button).performClick();
        assertEquals("0", text(activity, R.id.profile_info_followers));
        await("unfollow stored", () -> !me.following.contains(other.id));
    }
}
