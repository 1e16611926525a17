package com.rentavik.clinical.library;

import static com.rentavik.clinical.AppTestSupport.app;
import static com.rentavik.clinical.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.AppTestSupport;
import com.rentavik.clinical.database.ContentUris;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activities.pharma.CalculatorActivity;
import com.rentavik.clinical.ui.activity.LibraryActivity;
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
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Folders and favourites, the chapter reader, the calculator chapter. */
@RunWith(RobolectricTestRunner.class)
public class LibraryChapterTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.signUp("chapter@example.com", "secret12", "Chap", "Ter");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Every view under root, depth first. */
    static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup group)
            for (int i = 0; i < group.getChildCount(); i++) all.addAll(views(group.getChildAt(i)));
        return all;
    }

    static View row(View root, String title) {
        for (View v : views(root))
            if (v.getId() == R.id.listitem_library_title && title.equals(((TextView) v).getText().toString()))
                return v;
        return null;
    }

    static View clickArea(View title) {
        View v = title;
        while (v.getId() != R.id.primary_click_action) v = (View) v.getParent();
        return v;
    }

    static SingleFragmentActivity open(Intent intent) {
        return Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
    }

    static Intent route(String type, String id) {
        app().openDeepLink(app(), type, id, null);
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void folderFromLibraryHomeListsChildrenThatOpenTheirScreens() {
        LibraryActivity home = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        LibraryHomeTest.runLibrarySync();
        RecyclerView list = home.findViewById(R.id.recyclerview);
        await("folders", () -> LibraryHomeTest.titles(list).contains("Emergency care"));
        list.getChildAt(LibraryHomeTest.titles(list).indexOf("Emergency care")).performClick();
        Intent folderIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(114, folderIntent.getIntExtra("fragment_key", 0));

        SingleFragmentActivity folder = open(folderIntent);
        View root = folder.findViewById(R.id.recyclerview);
        await("children", () -> row(root, "Dehydration") != null && row(root, "Fluid calculator") != null);
        clickArea(row(root, "Dehydration")).performClick();
        Intent chapter = shadowOf(folder).getNextStartedActivity();
        assertEquals(115, chapter.getIntExtra("fragment_key", 0));
        assertEquals("L03", chapter.getBundleExtra("fragment_bundle_args").getString("file_id"));
        clickArea(row(root, "Fluid calculator")).performClick();
        assertEquals(CalculatorActivity.class.getName(), shadowOf(folder).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void folderFetchesMissingChildrenFavouritesAndUnknownFolders() {
        SingleFragmentActivity folder = open(route("lib_list", "L02"));
        await("fetched child", () -> row(folder.findViewById(R.id.recyclerview), "Dengue") != null);

        Bundle favourites = new Bundle();
        favourites.putBoolean("isFavorite", true);
        SingleFragmentActivity saved = open(SingleFragmentActivity.newIntent(app(), 121, "Library", favourites));
        TextView empty = saved.findViewById(R.id.tvContentNotFound);
        await("no favourites", () -> empty.isShown());
        assertEquals(app().getString(R.string.text_library_no_favorites), empty.getText().toString());

        ActivityController<SingleFragmentActivity> unknown =
                Robolectric.buildActivity(SingleFragmentActivity.class, route("lib_list", "L99")).setup();
        await("closed", unknown.get()::isFinishing);
        assertEquals("Content is not available", ShadowToast.getTextOfLatestToast());
        // Destroyed as the system does after finish(), so no answer reaches it after the test.
        unknown.pause().stop().destroy();
    }

    @Test
    public void chapterShowsSectionsJumpLinksEditorsAndIsSavedCommentedAndLogged() {
        SingleFragmentActivity reader = open(route("lib_file", "L03"));
        TextView title = reader.findViewById(R.id.frag_poc_title);
        await("chapter", () -> "Dehydration".equals(title.getText().toString()));
        TextView jump = reader.findViewById(R.id.jump_links);
        assertTrue(jump.getText().toString(), jump.getText().toString().contains("Treatment"));
        TextView editors = reader.findViewById(R.id.frag_poc_editor_info);
        assertTrue(editors.getText().toString().contains("Clinical Editor"));
        View list = reader.findViewById(R.id.recyclerview);
        await("sections", () -> views(list).stream().anyMatch(v -> v instanceof WebView
                && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null
                && shadowOf((WebView) v).getLastLoadDataWithBaseURL().data.contains("skin pinch")));

        View favourite = reader.findViewById(R.id.action_favorite);
        favourite.performClick();
        assertTrue(favourite.isSelected());
        String me = server.store.users.values().iterator().next().id;
        await("saved on server", () -> server.store.users.get(me).savedLib.contains("L03"));
        favourite.performClick();
        await("unsaved on server", () -> !server.store.users.get(me).savedLib.contains("L03"));
        assertFalse(favourite.isSelected());

        reader.findViewById(R.id.action_suggest_edit).performClick();
        Intent comments = shadowOf(reader).getNextStartedActivity();
        assertEquals(116, comments.getIntExtra("fragment_key", 0));

        try (Cursor log = app().getContentResolver().query(ContentUris.ViewCountUris.notifyOnUri, null, null, null, null)) {
            assertTrue("view logged", log.getCount() > 0);
        }
    }

    @Test
    public void calculatorShowsItsHtmlWithShareAndFavouriteBar() {
        SingleFragmentActivity reader = open(route("lib_file", "L06"));
        await("handed to the calculator", reader::isFinishing);
        Intent calc = shadowOf(reader).getNextStartedActivity();
        CalculatorActivity calculator = Robolectric.buildActivity(CalculatorActivity.class, calc).setup().get();
        View bar = calculator.findViewById(R.id.calculator_bottom_bar);
        await("bar", () -> bar.getVisibility() == View.VISIBLE);
        WebView web = (WebView) views(calculator.getWindow().getDecorView()).stream().filter(v -> v instanceof WebView).findFirst().get();
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Deficit"));
        bar.findViewById(R.id.action_favorite).performClick();
        await("saved on server", () -> server.store.users.values().iterator().next().savedLib.contains("L06"));
        await("kept among the saved entries", () -> {
            try (Cursor saved = app().getContentResolver().query(ContentUris.FoldersUris.notifyOnUri, null,
                    "id = ? AND is_fav = 1", new String[]{"L06"}, null)) {
                return saved.getCount() == 1;
            }
        });
    }
}
