package com.rentavik.clinical.submit;

import static com.rentavik.clinical.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.AppTestSupport;
import com.rentavik.clinical.kt.choice.view.ChoiceBottomSheetFragment;
import com.rentavik.clinical.service.talk.TalkSubmissionService;
import com.rentavik.clinical.ui.activities.home.drawer.HomeActivity;
import com.rentavik.clinical.ui.activities.submit.SubmissionActivity;
import com.rentavik.clinical.ui.activities.submit.SubmissionTopicsFragment;
import com.rentavik.clinical.ui.activities.submit.SubmitFragment;
import com.rentavik.pedrounds.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.Store;

/** The home FAB, the choice sheet, the conditions gate and the form steps up to the server. */
@RunWith(RobolectricTestRunner.class)
public class SubmitCaseTest {
    private BackendServer server;

    /** The services take the app's data store through a process-wide holder; each test has a new app. */
    static void forgetDataStore() throws Exception {
        java.lang.reflect.Field holder = com.rentavik.clinical.data.DataRepository.class.getDeclaredField("instance");
        holder.setAccessible(true);
        holder.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        forgetDataStore();
        server = AppTestSupport.startBackend();
        AppTestSupport.signUp("ana@example.com", "secret12", "Ana", "Rao");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static Fragment current(SubmissionActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.submissionFragmentContainer);
    }

    /** Types into the current step's description and taps the toolbar's single action. */
    static void next(SubmissionActivity activity, String text) {
        ((EditText) current(activity).getView().findViewById(R.id.etCaseDescription)).setText(text);
        shadowOf(activity).clickMenuItem(R.id.menu_single_item);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits for the app to start the given service, skipping others; returns its intent. */
    static Intent startedService(Class<?> type) {
        Intent[] found = new Intent[1];
        await(type.getSimpleName() + " started", () -> {
            Intent i;
            while ((i = shadowOf(AppTestSupport.app()).getNextStartedService()) != null)
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void blogCaseFromHomeFabReachesServer() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnAddNewCase).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ChoiceBottomSheetFragment sheet = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof ChoiceBottomSheetFragment) sheet = (ChoiceBottomSheetFragment) f;
        ViewGroup rows = sheet.getView().findViewById(R.id.addNewCaseChoiceContainer);
        rows.getChildAt(0).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SubmissionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("blog", started.getStringExtra("submission_type"));

        SubmissionActivity activity = Robolectric.buildActivity(SubmissionActivity.class, started).setup().get();
        assertEquals(activity.getString(R.string.text_submit_talk), activity.getSupportActionBar().getTitle().toString());
        Dialog conditions = ShadowDialog.getLatestDialog();
        ((CheckBox) conditions.findViewById(R.id.chkCondition1)).setChecked(true);
        ((CheckBox) conditions.findViewById(R.id.chkCondition2)).setChecked(true);
        assertFalse(conditions.findViewById(R.id.btnDone).isEnabled());
        ((CheckBox) conditions.findViewById(R.id.chkCondition3)).setChecked(true);
        assertTrue(conditions.findViewById(R.id.btnDone).isEnabled());
        conditions.findViewById(R.id.btnDone).performClick();
        assertFalse(conditions.isShowing());

        next(activity, "A 3 year old with fever and rash for five days");
        String longTitle = new String(new char[141]).replace('\0', 'x');
        next(activity, longTitle);
        EditText title = current(activity).getView().findViewById(R.id.etCaseDescription);
        assertEquals("You've exceeded limit of 140 characters", title.getError().toString());
        title.setText("Fever");
        assertEquals("5/140", ((android.widget.TextView) current(activity).getView().findViewById(R.id.tvCharacCount)).getText().toString());
        next(activity, "Fever with rash. What is it?");
        next(activity, "Kawasaki disease");
        assertTrue(current(activity) instanceof SubmissionTopicsFragment);
        RecyclerView topics = current(activity).getView().findViewById(R.id.rlTopics);
        await("topics", () -> topics.getAdapter().getItemCount() == 3 && topics.getChildCount() == 3);
        topics.getChildAt(0).findViewById(R.id.primary_click_action).performClick();
        topics.getChildAt(2).findViewById(R.id.primary_click_action).performClick();
        assertTrue(((CheckBox) topics.getChildAt(2).findViewById(R.id.checkbox)).isChecked());
        shadowOf(activity).clickMenuItem(R.id.menu_single_item);
        assertTrue(activity.isFinishing());

        Intent service = startedService(TalkSubmissionService.class);
        Robolectric.buildService(TalkSubmissionService.class, service).create().startCommand(0, 1);
        await("talk stored", () -> server.store.talks.size() == 1);
        Store.Talk talk = server.store.talks.values().iterator().next();
        assertEquals("blog", talk.type);
        assertEquals("A 3 year old with fever and rash for five days", talk.body);
        assertEquals("Fever with rash. What is it?", talk.fields.get("title"));
        assertEquals(new java.util.HashSet<>(java.util.List.of("T01", "T03")), new java.util.HashSet<>(talk.topics));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        await("result notification", () -> "Case submitted".equals(
                shadowOf(nm).getNotification(10) == null ? null : shadowOf(nm).getNotification(10).extras.getString(Notification.EXTRA_TITLE)));
    }

    @Test
    public void conditionsTermsOpenTheWebPageAndCancelLeaves() {
        SubmissionActivity activity = Robolectric.buildActivity(SubmissionActivity.class,
                SubmissionActivity.newIntent(AppTestSupport.app(), "qa")).setup().get();
        assertEquals(activity.getString(R.string.text_submit_a_qa), activity.getSupportActionBar().getTitle().toString());
        Dialog conditions = ShadowDialog.getLatestDialog();
        conditions.findViewById(R.id.tvTermsAndConditions).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.terms_and_conditions_urls), terms.getStringExtra("web_view_url"));
        conditions.findViewById(R.id.btnCancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
