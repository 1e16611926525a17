package com.rentavik.clinical.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.rentavik.DrawerItem;
import com.rentavik.clinical.AppTestSupport;
import com.rentavik.clinical.library.ChallengeTest;
import com.rentavik.clinical.ui.activity.CaseDetailsActivity;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activity.TextInputActivity;
import com.rentavik.pedrounds.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Invite friends from the drawer's share screen; the contact-us text input screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndInputTest {

    @Test
    public void inviteSharesTextToWhatsAppMailOrAnyApp() {
        // The drawer's "Invite friends" opens this screen.
        ActivityController<SingleFragmentActivity> controller = Robolectric.buildActivity(SingleFragmentActivity.class, SingleFragmentActivity.newScreenIntent(
                AppTestSupport.app(), DrawerItem.INVITE_FRIENDS.ordinal())).setup();
        Activity screen = controller.get();

        // WhatsApp is not installed: the WhatsApp text goes to any app that takes plain text.
        Intent sent = share(screen, R.id.share_whatsapp);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("I use this app to discuss clinical cases with other doctors. *Join me there!*", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(sent.getPackage());

        PackageInfo mail = new PackageInfo();
        mail.packageName = "com.google.android.gm";
        shadowOf(AppTestSupport.app().getPackageManager()).installPackage(mail);
        sent = share(screen, R.id.share_email);
        assertEquals("com.google.android.gm", sent.getPackage());
        assertEquals("I use this app to discuss clinical cases with other doctors. Join me there!", sent.getStringExtra(Intent.EXTRA_TEXT));

        sent = share(screen, R.id.invite_other_way);
        assertNull(sent.getPackage());
        assertEquals("I use this app to discuss clinical cases with other doctors. Join me there!", sent.getStringExtra(Intent.EXTRA_TEXT));

        // The user leaves while the text is still being built: nothing is shared, and nothing fails.
        java.util.List<Runnable> building = new java.util.ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(building::add);
        screen.findViewById(R.id.share_whatsapp).performClick();
        controller.pause().stop().destroy();
        building.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(AppTestSupport.app()).getNextStartedActivity());
    }

    @Test
    public void caseDetailOffersItsShareDialogOnceToWhatsAppOrAnyApp() throws Exception {
        backend.BackendServer server = AppTestSupport.startBackend();
        try {
            AppTestSupport.signUp("quiz@example.com", "secret12", "Quiz", "Taker");
            PackageInfo whatsApp = new PackageInfo();
            whatsApp.packageName = "com.whatsapp";
            shadowOf(AppTestSupport.app().getPackageManager()).installPackage(whatsApp);
            // A case solved before: its dialog comes up when the case's questions have loaded.
            server.store.users.values().iterator().next().solved.put("C01", java.util.List.of(2, 1));
            Robolectric.buildActivity(CaseDetailsActivity.class, ChallengeTest.openCase("A febrile infant")).setup();
            AppTestSupport.await("the share dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            Intent sent = share(dialog.findViewById(R.id.share_whatsapp));
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals("com.whatsapp", sent.getPackage());
            assertEquals(AppTestSupport.app().getString(R.string.share_text_from_share_screen_whatsapp), sent.getStringExtra(Intent.EXTRA_TEXT));
            sent = share(dialog.findViewById(R.id.share_general));
            assertNull(sent.getPackage());
            assertEquals("text/plain", sent.getType());
            assertEquals(AppTestSupport.app().getString(R.string.share_text_from_share_screen), sent.getStringExtra(Intent.EXTRA_TEXT));
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            assertFalse(dialog.isShowing());

            // Within 30 days the case opens without it.
            ShadowDialog.reset();
            CaseDetailsActivity again = Robolectric.buildActivity(CaseDetailsActivity.class, ChallengeTest.openCase("A febrile infant")).setup().get();
            AppTestSupport.await("the case", () -> "A febrile infant".equals(((TextView) again.findViewById(R.id.case_detail_case_title)).getText().toString()));
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            server.stop();
        }
    }

    private static Intent share(android.view.View button) {
        button.performClick();
        return shadowOf(AppTestSupport.app()).getNextStartedActivity();
    }

    private static Intent share(Activity screen, int button) {
        screen.findViewById(button).performClick();
        Intent[] sent = new Intent[1];
        AppTestSupport.await("the share intent", () -> (sent[0] = shadowOf(AppTestSupport.app()).getNextStartedActivity()) != null);
        return sent[0];
    }

    @Test
    public void contactUsReturnsSubjectAndDescription() {
        // As the drawer's "Contact us" starts it.
        TextInputActivity screen = Robolectric.buildActivity(TextInputActivity.class,
                new Intent(AppTestSupport.app(), TextInputActivity.class)).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        assertFalse(((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_attach).isVisible());
        ((TextView) screen.findViewById(R.id.editor_subject)).setText("Dose error");
        ((TextView) screen.findViewById(R.id.editor_description)).setText("Chapter L03 lists 5 ml/kg");
        shadow.clickMenuItem(R.id.action_send);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("Dose error", shadow.getResultIntent().getStringExtra("Subject"));
        assertEquals("Chapter L03 lists 5 ml/kg", shadow.getResultIntent().getStringExtra("Description"));
    }

    @Test
    public void givenSubjectCanBeLockedAndHomeCancels() {
        TextInputActivity screen = Robolectric.buildActivity(TextInputActivity.class,
                new Intent(AppTestSupport.app(), TextInputActivity.class).putExtra("Subject", "Copyright")
                        .putExtra("Title_Editable", false).putExtra("Attachment_Accept", true)).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        TextView subject = screen.findViewById(R.id.editor_subject);
        assertEquals("Copyright", subject.getText().toString());
        assertFalse(subject.isEnabled());
        assertTrue(screen.findViewById(R.id.editor_description).hasFocus());
        assertTrue(((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_attach).isVisible());
        shadow.clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertNull(shadow.getResultIntent());
    }
}
