package com.rentavik.clinical.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.rentavik.clinical.AppTestSupport;
import com.rentavik.clinical.ui.activities.search.SearchActivity;
import com.rentavik.clinical.ui.pharma.activities.BrandDetailActivity;
import com.rentavik.pedrounds.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.Store;

/** Search from the home search bar, per tab, paged, and a result opens its item. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private BackendServer server;
    private SearchActivity screen;
    private RecyclerView list;

    @Before
    public void open() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.signUp("me@example.com", "secret1", "Maya", "Rao");
        // As the home search bar starts it.
        screen = Robolectric.buildActivity(SearchActivity.class,
                SearchActivity.createIntent(AppTestSupport.app(), new ArrayList<>())).setup().get();
        list = screen.findViewById(R.id.rlSearchResults);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void typedQueryListsResultsPerTabAndOpensOne() {
        TabLayout tabs = screen.findViewById(R.id.tabs);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) labels.add(tabs.getTabAt(i).getText().toString());
        assertEquals(List.of("All", "Cases", "Drugs", "Brands", "Library"), labels);
        // An empty query shows the empty state and no list.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_search_empty_container).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.cross).getVisibility());

        // The forced layouts in rows() would fire load-more between tabs (paging is proven below).
        list.clearOnScrollListeners();
        type("febri");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cross).getVisibility());
        AppTestSupport.await("results of all types", () -> rows().containsAll(List.of("Febrile seizure", "Febrinil 250 Syrup")));

        tabs.getTabAt(3).select();
        AppTestSupport.await("brand results only", () -> rows().equals(List.of("Febrinil 250 Syrup")));

        list.getChildAt(0).performClick();
        Intent next = shadowOf(AppTestSupport.app()).getNextStartedActivity();
        assertEquals(BrandDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getExtras().toString().contains("B01"));

        // The clear button empties the query and brings the empty state back.
        screen.findViewById(R.id.cross).performClick();
        assertEquals("", ((TextView) screen.findViewById(R.id.etSearchText)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_search_empty_container).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        for (int i = 0; i < 25; i++) {
            Store.Talk talk = new Store.Talk();
            talk.id = server.store.newId();
            talk.type = "case";
            talk.body = "wheeze " + i;
            talk.fields.put("title", "Wheeze case " + i);
            talk.published = Store.now();
            server.store.talks.put(talk.id, talk);
        }
        type("wheeze");
        AppTestSupport.await("the first page", () -> count() >= 20);
        assertEquals(20, count());

        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        list.scrollBy(0, 100000);
        AppTestSupport.await("the second page appended", () -> count() == 25);
    }

    @Test
    public void noResultsAreSaidSo() {
        type("zzzz");
        AppTestSupport.await("the no-results row", () -> rows().contains(screen.getString(R.string.no_results)));
    }

    private void type(String text) {
        ((TextView) screen.findViewById(R.id.etSearchText)).setText(text);
    }

    /** Result rows in the list (the loader row aside). */
    private int count() {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) if (list.getAdapter().getItemViewType(i) == 5160) n++;
        return n;
    }

    private List<String> rows() {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView value = list.getChildAt(i).findViewById(R.id.suggestion_value);
            if (value != null) out.add(value.getText().toString());
            else collect(list.getChildAt(i), out);
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), out);
    }
}
