package com.rentavik.clinical.library;

import static com.rentavik.clinical.AppTestSupport.app;
import static com.rentavik.clinical.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.rentavik.clinical.AppTestSupport;
import com.rentavik.clinical.services.BackgroundSoundService;
import com.rentavik.clinical.sync.ContentProviderPreferences;
import com.rentavik.clinical.ui.activity.CaseDetailsActivity;
import com.rentavik.clinical.ui.activity.ChallengeActivity;
import com.rentavik.clinical.ui.activity.FlipCaseActivity;
import com.rentavik.clinical.ui.activity.LibraryActivity;
import com.rentavik.clinical.ui.activity.MCQResultsActivity;
import com.rentavik.clinical.ui.activity.MCQquestionActivity;
import com.rentavik.pedrounds.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.BackendServer;

/** The challenges list, case detail, quiz and results, flip case, quiz music. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.signUp("quiz@example.com", "secret12", "Quiz", "Taker");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static View titled(View root, String title) {
        for (View v : LibraryChapterTest.views(root))
            if (v.getId() == R.id.challenges_title && title.equals(((TextView) v).getText().toString())) return v;
        return null;
    }

    /** From the library home's Challenges entry to the list, then a tap on a case. */
    public static Intent openCase(String title) {
        LibraryActivity home = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView entries = home.findViewById(R.id.recyclerview);
        await("entries", () -> LibraryHomeTest.titles(entries).size() >= 4);
        entries.getChildAt(LibraryHomeTest.titles(entries).indexOf(app().getString(R.string.challenges_and_reads))).performClick();
        Intent listIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(ChallengeActivity.class.getName(), listIntent.getComponent().getClassName());
        ChallengeActivity list = Robolectric.buildActivity(ChallengeActivity.class, listIntent).setup().get();
        View root = list.findViewById(R.id.recyclerview);
        await("challenge " + title, () -> titled(root, title) != null);
        View row = titled(root, title);
        while (row.getTag() == null || !(row.getTag() instanceof com.rentavik.clinical.ui.viewholder.ChallengeMiniViewHolder))
            row = (View) row.getParent();
        ((com.rentavik.clinical.ui.viewholder.ChallengeMiniViewHolder) row.getTag()).clickArea.performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void caseIsSolvedAsQuizScoredPostedAndShownWithMusic() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A question without four options is left out of the quiz, its pages and its score.
        java.util.List<java.util.Map<String, Object>> questions = (java.util.List<java.util.Map<String, Object>>) server.store.challenges.get("C01").get("questions");
        java.util.Map<String, Object> twoOptions = new java.util.HashMap<>(questions.get(0));
        twoOptions.put("_id", "Q03");
        twoOptions.put("title", "Is it urgent?");
        twoOptions.remove("option_3");
        twoOptions.remove("option_4");
        questions.add(twoOptions);
        Intent detailIntent = openCase("A febrile infant");
        assertEquals(CaseDetailsActivity.class.getName(), detailIntent.getComponent().getClassName());
        CaseDetailsActivity detail = Robolectric.buildActivity(CaseDetailsActivity.class, detailIntent).setup().get();
        TextView caseTitle = detail.findViewById(R.id.case_detail_case_title);
        await("case detail", () -> "A febrile infant".equals(caseTitle.getText().toString()));
        detail.findViewById(R.id.case_detail_solveCaseButton).performClick();
        Intent quizIntent = shadowOf(detail).getNextStartedActivity();

        ActivityController<MCQquestionActivity> controller = Robolectric.buildActivity(MCQquestionActivity.class, quizIntent).setup();
        MCQquestionActivity quiz = controller.get();
        Intent music = shadowOf(app()).getNextStartedService();
        while (music.getComponent() == null || !BackgroundSoundService.class.getName().equals(music.getComponent().getClassName()))
            music = shadowOf(app()).getNextStartedService();
        ServiceController<BackgroundSoundService> sound = Robolectric.buildService(BackgroundSoundService.class, music).create().startCommand(0, 1);
        MediaPlayer player = playerOf(sound.get());
        assertTrue(player.isLooping() && player.isPlaying());

        ViewPager pager = quiz.findViewById(R.id.mcq_pager);
        View page1 = page(quiz, "What is the first step?");
        // Explanation and Continue show only once the question is answered.
        assertEquals(View.INVISIBLE, page1.findViewById(R.id.mcq_question_explanationButton).getVisibility());
        assertEquals(View.INVISIBLE, page1.findViewById(R.id.mcq_question_continueButton).getVisibility());
        tap(page1.findViewById(R.id.answerB));
        page1.findViewById(R.id.mcq_question_continueButton).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        View page2 = page(quiz, "Which sample matters most?");
        tap(page2.findViewById(R.id.answerA));
        page2.findViewById(R.id.mcq_question_continueButton).performClick();
        await("results", () -> quiz.isFinishing());
        Intent results = shadowOf(quiz).getNextStartedActivity();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(MCQResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(10, results.getIntExtra("current_total_score", -1));
        assertEquals(20, results.getIntExtra("current_possible_score", -1));
        backend.Store.User me = server.store.users.values().iterator().next();
        assertTrue(me.solved.containsKey("C01"));
        assertEquals(10, me.score);
        Robolectric.buildActivity(MCQResultsActivity.class, results).setup();

        controller.pause();
        assertEquals(BackgroundSoundService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        sound.destroy();
    }

    /** The quiz page showing the question titled so. */
    static View page(MCQquestionActivity quiz, String question) {
        for (androidx.fragment.app.Fragment f : quiz.getSupportFragmentManager().getFragments()) {
            View v = f.getView();
            if (v != null && question.equals(((TextView) v.findViewById(R.id.mcq_question_title_textView)).getText().toString()))
                return v;
        }
        throw new AssertionError("no page " + question);
    }

    static MediaPlayer playerOf(BackgroundSoundService service) {
        try {
            java.lang.reflect.Field f = BackgroundSoundService.class.getDeclaredField("player");
            f.setAccessible(true);
            return (MediaPlayer) f.get(service);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void flipCasePagesThroughToItsClosingPage() {
        Intent flipIntent = openCase("A rash in a toddler");
        assertEquals(FlipCaseActivity.class.getName(), flipIntent.getComponent().getClassName());
        FlipCaseActivity flip = Robolectric.buildActivity(FlipCaseActivity.class, flipIntent).setup().get();
        ViewPager pager = flip.findViewById(R.id.viewpager);
        await("pages", () -> pager.getAdapter().getCount() == 3);
        assertEquals(1, ContentProviderPreferences.getInstance(app()).getInt("swipe_up_cnt", 0));
        View close = flip.findViewById(R.id.action_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        // Sharing a page: the wait dialog stays up while the link is made, then the text goes out.
        // As the system grants the manifest's install-time permission (the link service checks it).
        shadowOf(app()).grantPermissions(android.Manifest.permission.INTERNET);
        pager.findViewById(R.id.action_share).performClick();
        android.app.ProgressDialog wait = (android.app.ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Initiating , please wait", shadowOf(wait).getMessage().toString());
        assertTrue(wait.isShowing());
        await("the share intent", () -> {
            Intent next = shadowOf(app()).getNextStartedActivity();
            return next != null && Intent.ACTION_SEND.equals(next.getAction());
        });
        assertFalse(wait.isShowing());
        pager.setCurrentItem(2);
        await("closing page", () -> close.getVisibility() == View.GONE);
        assertNotNull(pager);
    }
}
