package com.rentavik.clinical.onboarding;

import static com.rentavik.clinical.AppTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rentavik.clinical.AppTestSupport;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activities.home.HomeActivity;
import com.rentavik.clinical.ui.activities.pharma.CalculatorActivity;
import com.rentavik.clinical.ui.activities.talk.TalkDetailActivity;
import com.rentavik.clinical.ui.activities.talk.RoundsCommentActivity;
import com.rentavik.clinical.ui.activity.AppScreenActivity;
import com.rentavik.clinical.ui.activity.CaseDetailsActivity;
import com.rentavik.clinical.ui.activity.FlipCaseActivity;
import com.rentavik.clinical.ui.activity.MoleculeListViewActivity;
import com.rentavik.clinical.ui.activity.TalksListActivity;
import com.rentavik.clinical.ui.activity.WebViewActivity;
import com.rentavik.clinical.ui.pharma.activities.BrandDetailActivity;
import com.rentavik.clinical.ui.pharma.activities.MoleculeDetailActivity;
import com.rentavik.clinical.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;

/** An in-app link of each type the resolver knows opens the screen the code names. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.freshStatics();
        AppTestSupport.signUp("dee@example.org", "secret1", "Dee", "Link");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent open(String link) {
        AppUtils.getInstance().openUrl("pedrounds://" + link);
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("nothing opened for " + link, intent);
        return intent;
    }

    private static void opens(String link, Class<?> screen) {
        assertEquals(link, screen.getName(), open(link).getComponent().getClassName());
    }

    private static void opensFragment(String link, int fragmentKey) {
        Intent intent = open(link);
        assertEquals(link, SingleFragmentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(link, fragmentKey, intent.getIntExtra("fragment_key", -1));
    }

    @Test
    public void eachLinkTypeOpensItsScreen() {
        opens("talk/t1", TalkDetailActivity.class);
        opens("pharma/m1", MoleculeDetailActivity.class);
        opens("pharma/m1/dosage", MoleculeDetailActivity.class);
        opens("bpharma/b1", BrandDetailActivity.class);
        opens("lib_calc/c1", CalculatorActivity.class);
        opens("pharma_list/l1", MoleculeListViewActivity.class);
        opens("hashlist/fever", TalksListActivity.class);
        opens("ext_link/https://example.org/page", WebViewActivity.class);
        assertEquals(Intent.ACTION_VIEW, open("int_link/pedrounds://talk/t2").getAction());
        opensFragment("lib_file/f1", 115);
        opensFragment("lib_list/l1", 114);
        opensFragment("user/u1", 111);
        opensFragment("user_follow/u1", 117);
        opensFragment("profile_edit/me", 112);
        opensFragment("app/editor", 119);
        opens("app/notification", AppScreenActivity.class);
        assertEquals("challenges", open("app/challenge").getStringExtra("home_tab"));
        assertEquals("cases", open("app/rounds").getStringExtra("home_tab"));
        assertEquals("drugs", open("app/pharma").getStringExtra("home_tab"));
        opens("no_such_type/1", HomeActivity.class);
    }

    /** Case and comment links ask the server first, then open the case's screen or the comment's thread. */
    @Test
    public void caseAndCommentLinksOpenWhatTheServerHolds() {
        String me = server.store.byEmail("dee@example.org").id;
        Intent answered = awaitOpened("case/C01");
        assertEquals(CaseDetailsActivity.class.getName(), answered.getComponent().getClassName());
        assertEquals(FlipCaseActivity.class.getName(), awaitOpened("case/C02").getComponent().getClassName());
        // Fetched once, the case is now stored: the second link opens it from the database.
        opens("case/C01", CaseDetailsActivity.class);
        AppUtils.getInstance().openUrl("pedrounds://case/NOPE");
        AppTestSupport.await("not found", () -> "Content not found".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app()).getNextStartedActivity());

        Store.Comment comment = new Store.Comment();
        comment.id = "k1";
        comment.userId = me;
        comment.text = "Check the urine";
        comment.contentId = "t7";
        comment.contentType = "talk";
        server.store.comments.put(comment.id, comment);
        Intent thread = awaitOpened("comment/k1");
        assertEquals(RoundsCommentActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("t7", thread.getStringExtra("extra_content_id"));
        assertEquals(HomeActivity.class.getName(), awaitOpened("comment/gone").getComponent().getClassName());
    }

    private static Intent awaitOpened(String link) {
        AppUtils.getInstance().openUrl("pedrounds://" + link);
        Intent[] opened = new Intent[1];
        AppTestSupport.await(link, () -> (opened[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return opened[0];
    }
}
