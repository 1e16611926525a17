package com.rentavik.clinical.library;

import static com.rentavik.clinical.AppTestSupport.app;
import static com.rentavik.clinical.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.AppTestSupport;
import com.rentavik.clinical.sync.ContentProviderPreferences;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activity.LibraryActivity;
import com.rentavik.clinical.ui.pharma.activities.PharmaHomeActivity;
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
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** The library home reached through the app's "library" route. */
@RunWith(RobolectricTestRunner.class)
public class LibraryHomeTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.signUp("lib@example.com", "secret12", "Lib", "Reader");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.text_view)).getText().toString());
        return titles;
    }

    /** Runs the library sync the fragment queued, as the job scheduler would. */
    static void runLibrarySync() {
        AppTestSupport.runQueuedWork();
    }

    @Test
    public void homeListsFoldersRecentUpdatesAndOpensItsEntries() {
        app().openDeepLink(app(), "app", "library", null);
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class, next).setup();
        LibraryActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        await("fixed entries", () -> titles(list).size() == 4);
        assertEquals("Drugs", titles(list).get(0));

        runLibrarySync();
        await("folders", () -> titles(list).contains("Emergency care"));
        assertTrue(titles(list).contains("Infections"));
        ViewGroup recent = activity.findViewById(R.id.recent_updates_linear_layout);
        await("recent updates", () -> recent.getChildCount() > 0);

        ViewGroup editors = activity.findViewById(R.id.editors_photos_linear_layout);
        editors.performClick();
        Intent editorsIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(119, editorsIntent.getIntExtra("fragment_key", 0));

        list.getChildAt(0).performClick();
        assertEquals(PharmaHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        list.getChildAt(list.getChildCount() - 1).performClick();
        Intent saved = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleFragmentActivity.class.getName(), saved.getComponent().getClassName());
    }

    @Test
    public void offlineSwitchAsksThenKeepsFilesOfflineWithProgress() {
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        CheckBox offline = activity.findViewById(R.id.download_library_files_switch);
        long t = SystemClock.uptimeMillis();
        offline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        offline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue("the tap alone flips nothing", !offline.isChecked());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("offline on", () -> ContentProviderPreferences.getInstance(app()).getBoolean("keep_files_offline", false));
        assertTrue(offline.isChecked());
        TextView status = activity.findViewById(R.id.tvDownloadStatus);
        assertEquals(View.VISIBLE, status.getVisibility());

        runLibrarySync();
        await("progress done", () -> status.getVisibility() == View.GONE);
        try (android.database.Cursor files = app().getContentResolver().query(
                com.rentavik.clinical.database.ContentUris.LibraryFileUris.notifyOnUri, null, null, null, null)) {
            assertTrue("chapters kept offline", files.getCount() >= 3);
        }
    }

    @Test
    public void editorsRowAndEditorsListShowPeopleThatOpenProfiles() {
        AppTestSupport.signUp("editor@example.com", "secret12", "Ed", "Itor");
        AppTestSupport.logIn("lib@example.com", "secret12");
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        ViewGroup photos = activity.findViewById(R.id.editors_photos_linear_layout);
        await("editor photos", () -> photos.getChildCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_library_editor_title).getVisibility());
        photos.performClick();
        SingleFragmentActivity editors = Robolectric.buildActivity(SingleFragmentActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        View list = editors.findViewById(R.id.recyclerView);
        await("editor cards", () -> LibraryChapterTest.views(list).stream().anyMatch(v -> v.getId() == R.id.tvProfileName
                && ((TextView) v).getText().toString().contains("Ed")));
        View name = LibraryChapterTest.views(list).stream().filter(v -> v.getId() == R.id.tvProfileName).findFirst().get();
        View card = name;
        while (card.getParent() != list) card = (View) card.getParent();
        card.performClick();
        Intent profile = shadowOf(editors).getNextStartedActivity();
        assertEquals(111, profile.getIntExtra("fragment_key", 0));
    }
}
