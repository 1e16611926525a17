package com.rentavik.clinical.profile;

import static com.rentavik.clinical.AppTestSupport.await;
import static com.rentavik.clinical.profile.ProfileViewTest.settle;
import static com.rentavik.clinical.profile.ProfileViewTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.AppTestSupport;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activity.VerifyProfileActivity;
import com.rentavik.clinical.ui.profile.edit.ProfileEditFragment;
import com.rentavik.pedrounds.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;

/** Profile edit (screens 112 and 118) and the verification upload. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {
    private BackendServer server;
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        ProfileViewTest.freshAppUtils();
        server = AppTestSupport.startBackend();
        AppTestSupport.signUp("me@example.com", "secret12", "Ravi", "Kumar");
        me = server.store.byEmail("me@example.com");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ActivityController<SingleFragmentActivity> editScreen() {
        ActivityController<SingleFragmentActivity> controller = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(AppTestSupport.app(), 112, "Edit", ProfileEditFragment.newInstance(me.id))).setup();
        settle(controller.get().findViewById(R.id.recyclerview));
        return controller;
    }

    private static SingleFragmentActivity follow(Activity from, int code) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(code, intent.getIntExtra("fragment_key", 0));
        return Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
    }

    private static void pick(int index) {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, index, index);
        ShadowLooper.idleMainLooper();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void professionAndSpecialityAreSavedWithDone() {
        SingleFragmentActivity edit = editScreen().get();
        assertEquals("Ravi Kumar", ((TextView) edit.findViewById(R.id.tvProfileName)).getText().toString());
        edit.findViewById(R.id.btnProfession).performClick();
        pick(1); // Student, and the student specialities open
        assertEquals("Student", ((TextView) edit.findViewById(R.id.btnProfession)).getText().toString());
        String speciality = edit.getResources().getStringArray(R.array.student_specialties)[0];
        pick(0);
        assertEquals(speciality, ((TextView) edit.findViewById(R.id.btnSpeciality)).getText().toString());

        edit.findViewById(R.id.btnEdit).performClick();
        await("the edit screen closes", edit::isFinishing);
        assertEquals("Student", me.profile.get("profession"));
        assertEquals(speciality, me.profile.get("specialty"));
        assertEquals("Ravi", me.profile.get("fname"));
    }

    @Test
    public void nameAndEducationAreSavedAndShownAfterAndABadYearIsRefused() {
        ActivityController<SingleFragmentActivity> controller = editScreen();
        SingleFragmentActivity edit = controller.get();
        edit.findViewById(R.id.tvProfileName).performClick();
        SingleFragmentActivity name = follow(edit, 118);
        ((EditText) name.findViewById(R.id.profile_edit_name_first)).setText("Ravindra");
        idle();
        shadowOf(name).clickMenuItem(R.id.menu_item_tick);
        await("the name screen closes", name::isFinishing);
        assertEquals("Ravindra", me.profile.get("fname"));

        RecyclerView list = edit.findViewById(R.id.recyclerview);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.add_button).performClick();
        SingleFragmentActivity degree = follow(edit, 118);
        ((EditText) degree.findViewById(R.id.profile_edit_degree_value)).setText("MD Pediatrics");
        ((EditText) degree.findViewById(R.id.profile_edit_institute_value)).setText("City College");
        EditText year = degree.findViewById(R.id.profile_edit_degree_year_value);
        year.setText("2001");
        year.setText("20x1");
        idle();
        shadowOf(degree).clickMenuItem(R.id.menu_item_tick);
        await("the degree screen closes", degree::isFinishing);
        Map<?, ?> education = (Map<?, ?>) ((List<?>) me.profile.get("education")).get(0);
        assertEquals("MD Pediatrics", education.get("degree"));
        assertEquals(2001, ((Number) education.get("yop")).intValue());

        controller.pause().resume();
        settle(list);
        String screen = texts(list);
        assertTrue(screen, screen.contains("[Ravindra Kumar]"));
        assertTrue(screen, screen.contains("[MD Pediatrics]") && screen.contains("[2001]"));
    }

    @Test
    public void aFailedSaveShowsTheErrorAndKeepsTheScreen() {
        SingleFragmentActivity edit = editScreen().get();
        server.stop();
        edit.findViewById(R.id.btnEdit).performClick();
        await("an error toast", () -> ShadowToast.getLatestToast() != null);
        assertFalse(edit.isFinishing());
        assertFalse(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().isEmpty());
    }

    @Test
    public void certificateUploadShowsSuccessDialogThatClosesTheScreen() throws Exception {
        File photo = new File(AppTestSupport.app().getCacheDir(), "certificate.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(AppTestSupport.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        VerifyProfileActivity verify = Robolectric.buildActivity(VerifyProfileActivity.class).setup().get();
        verify.findViewById(R.id.image_view).performClick();
        AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(source).clickOnItem(0);
        Intent gallery = shadowOf(verify).getNextStartedActivityForResult().intent;
        shadowOf(verify).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        verify.findViewById(R.id.submit_button).performClick();
        await("the success dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != source);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(done.isShowing());
        assertNotNull(me.certificate);
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(verify.isFinishing());
    }
}
