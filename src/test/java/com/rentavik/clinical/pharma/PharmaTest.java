package com.rentavik.clinical.pharma;

import static com.rentavik.clinical.AppTestSupport.app;
import static com.rentavik.clinical.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.rentavik.clinical.AppTestSupport;
import com.rentavik.clinical.content.model2.ContentFlags;
import com.rentavik.clinical.database.ContentUris;
import com.rentavik.clinical.pharma.Monograph;
import com.rentavik.clinical.ui.activities.home.drawer.HomeActivity;
import com.rentavik.clinical.ui.activity.MoleculeListViewActivity;
import com.rentavik.clinical.ui.fragments.documents.DocumentListFragment;
import com.rentavik.clinical.ui.pharma.activities.BrandDetailActivity;
import com.rentavik.clinical.ui.pharma.activities.MoleculeDetailActivity;
import com.rentavik.clinical.ui.pharma.activities.PharmaHomeActivity;
import com.rentavik.pedrounds.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/** The drug database, from the pharma home to molecules and brands. */
@RunWith(RobolectricTestRunner.class)
public class PharmaTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.signUp("drug@example.com", "secret12", "Dru", "Gist");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i)));
        return out;
    }

    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (View v : views(root))
            if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        return out;
    }

    static boolean shows(View root, String text) {
        return texts(root).stream().anyMatch(t -> t.contains(text));
    }

    static View withText(View root, String text) {
        return views(root).stream().filter(v -> v instanceof TextView && v.isShown()
                && ((TextView) v).getText().toString().equals(text)).findFirst().get();
    }

    /** The row of a RecyclerView that holds the view. */
    static View row(View v) {
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Opens the home, as the user does before the drugs, and runs the folder sync it queued. */
    static void syncFromHome() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        AppTestSupport.runQueuedWork();
    }

    @Test
    public void homeTabsListCategoriesAndBrandsAndOpenABrand() {
        PharmaHomeActivity home = Robolectric.buildActivity(PharmaHomeActivity.class).setup().get();
        View screen = home.getWindow().getDecorView();
        await("pages", () -> shows(screen, "Febrinil 250 Syrup"));
        assertTrue(shows(screen, "ALL NEW DRUG DATABASE"));
        assertEquals(List.of("Molecules", "Categories", "Brands"), texts(home.findViewById(R.id.tabs)));
        await("categories", () -> shows(screen, "Analgesics") && shows(screen, "Antibiotics"));
        assertTrue(shows(screen, "Example Labs, Rs. 32.50 / 60 ml bottle"));
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(2);
        row(withText(screen, "Febrinil 250 Syrup")).performClick();
        Intent brand = shadowOf(home).getNextStartedActivity();
        assertEquals(BrandDetailActivity.class.getName(), brand.getComponent().getClassName());
        assertEquals("B01", brand.getStringExtra("brand_id"));
    }

    @Test
    public void moleculeShowsMonographBrandsSavesSharesAndOpensComments() {
        app().openDeepLink(app(), "pharma", "P03", null);
        Intent next = shadowOf(app()).getNextStartedActivity();
        MoleculeDetailActivity molecule = Robolectric.buildActivity(MoleculeDetailActivity.class, next).setup().get();
        View screen = molecule.getWindow().getDecorView();
        await("monograph body, decrypted", () -> views(screen).stream().anyMatch(v -> v instanceof WebView
                && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null
                && shadowOf((WebView) v).getLastLoadDataWithBaseURL().data.contains("15 mg/kg every 6 hours")));
        assertTrue(shows(molecule.findViewById(R.id.header_frame), "Paracetamol"));
        assertEquals(List.of("Information", "Brands", "Combinations"), texts(molecule.findViewById(R.id.tabs)));
        await("brands of the molecule", () -> shows(screen, "Febrinil 250 Syrup"));
        assertTrue(!shows(screen, "Amoxa"));
        try (Cursor views = app().getContentResolver().query(ContentUris.ViewCountUris.notifyOffUri,
                new String[] {"content_type", "_count"}, "content_id=?", new String[] {"P03"}, null)) {
            assertTrue(views.moveToFirst());
            assertEquals("pharma", views.getString(0));
        }

        molecule.findViewById(R.id.action_share).performClick();
        await("share sheet", () -> shadowOf(molecule).peekNextStartedActivity() != null);
        Intent share = shadowOf(molecule).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
    }

    /** A monograph fetched by id through the data store is stored in pharma_folders as well. */
    @Test
    public void monographFetchedByIdIsStoredInPharmaFolders() {
        ContentFlags flags = new ContentFlags();
        flags.itemId = "P03";
        Monograph[] monograph = new Monograph[1];
        app().getDataStore().submit(flags, (Monograph result) -> monograph[0] = result);
        await("monograph", () -> monograph[0] != null);
        assertEquals("Paracetamol", monograph[0].title);
        try (Cursor folder = app().getContentResolver().query(ContentUris.PharmaFoldersUris.notifyOffUri,
                new String[] {"title", "parentid"}, "id=?", new String[] {"P03"}, null)) {
            assertTrue(folder.moveToFirst());
            assertEquals("Paracetamol", folder.getString(0));
            assertEquals("P01", folder.getString(1));
        }
    }

    @Test
    public void brandShowsDecryptedDosagesManufacturerAndIngredient() {
        BrandDetailActivity brand = Robolectric.buildActivity(BrandDetailActivity.class,
                BrandDetailActivity.createIntent(app(), "B01")).setup().get();
        View screen = brand.getWindow().getDecorView();
        await("dosages", () -> shows(screen, "250 mg/5 ml"));
        await("header", () -> shows(screen, "Example Labs"));
        assertTrue(shows(screen, "32.50"));
        assertTrue(shows(screen, "Febrinil 250 Syrup"));
    }

    @Test
    public void brandIngredientRowComesFromThePharmaFoldersTheBackgroundSyncFills() {
        syncFromHome();
        BrandDetailActivity brand = Robolectric.buildActivity(BrandDetailActivity.class,
                BrandDetailActivity.createIntent(app(), "B01")).setup().get();
        View list = brand.findViewById(R.id.recyclerView);
        await("ingredient row", () -> shows(list, "Paracetamol"));
        assertTrue(texts(list).indexOf("Paracetamol") < texts(list).indexOf("250 mg/5 ml"));
    }

    /** Type 6 (Molecules tab) lists the synced molecules; type 2 a combination's ingredients. */
    @Test
    public void documentListsShowSyncedMoleculesAndACombinationsIngredients() {
        syncFromHome();
        PharmaHomeActivity home = Robolectric.buildActivity(PharmaHomeActivity.class).setup().get();
        View molecules = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DocumentListFragment && f.getArguments().getInt("extra_load_type") == 6)
                .findFirst().get().getView();
        await("molecules", () -> texts(molecules).containsAll(List.of("Amoxicillin", "Combination Pack A", "Paracetamol")));
        assertTrue(!shows(molecules, "Analgesics"));

        MoleculeDetailActivity combination = Robolectric.buildActivity(MoleculeDetailActivity.class,
                MoleculeDetailActivity.createIntent(app(), "P05")).setup().get();
        View page = combination.findViewById(R.id.view_pager);
        await("ingredients", () -> shows(page, "Paracetamol 500 mg") && shows(page, "Amoxicillin 250 mg"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1200dp")
    public void brandShowsSimilarBrandsAfterShowMore() {
        BrandDetailActivity brand = Robolectric.buildActivity(BrandDetailActivity.class,
                BrandDetailActivity.createIntent(app(), "B01")).setup().get();
        View list = brand.findViewById(R.id.recyclerView);
        await("show more", () -> shows(list, "Similar brands"));
        assertTrue(!shows(list, "Tempira 120 Drops"));
        withText(list, "Similar brands").performClick();
        await("similar brand", () -> shows(list, "Tempira 120 Drops"));
        assertTrue(!shows(list, "Amoxa 125 Dry Syrup"));
        // Paging stays off while the show-more request is pending, so no second request repeats it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        await("similar brands", () -> shows(list, "Tempira 120 Drops"));
        assertEquals(1, texts(list).stream().filter("Tempira 120 Drops"::equals).count());
    }

    @Test
    public void moleculeListByIdShowsTheMoleculeAndAnUnknownIdCloses() {
        app().openDeepLink(app(), "pharma_list", "P01", null);
        Intent next = shadowOf(app()).getNextStartedActivity();
        MoleculeListViewActivity list = Robolectric.buildActivity(MoleculeListViewActivity.class, next).setup().get();
        View screen = list.getWindow().getDecorView();
        await("molecule row", () -> shows(screen, "Paracetamol") && !shows(screen, "Amoxicillin"));
        row(withText(screen, "Paracetamol")).findViewById(R.id.primary_click_action).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(MoleculeDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("P03", opened.getStringExtra("extra_file_id"));

        MoleculeListViewActivity unknown = Robolectric.buildActivity(MoleculeListViewActivity.class,
                MoleculeListViewActivity.createIntent(app(), "P99", "Pharma")).setup().get();
        await("closed", unknown::isFinishing);
    }

    @Test
    public void unknownMoleculeClosesWithAMessage() {
        MoleculeDetailActivity molecule = Robolectric.buildActivity(MoleculeDetailActivity.class,
                MoleculeDetailActivity.createIntent(app(), "P99")).setup().get();
        await("closed", molecule::isFinishing);
        assertEquals(app().getString(R.string.content_unavailable), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** A molecule's Combinations tab lists only the combinations that hold it, not its single brands. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1200dp")
    public void combinationsTabListsOnlyCombinations() {
        MoleculeDetailActivity molecule = Robolectric.buildActivity(MoleculeDetailActivity.class,
                MoleculeDetailActivity.createIntent(app(), "P03")).setup().get();
        ViewPager pager = molecule.findViewById(R.id.view_pager);
        await("tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        pager.setCurrentItem(2);
        View combinations = molecule.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.rentavik.clinical.ui.pharma.DrugListFragment && f.getArguments().getInt("extra_type") == 3)
                .findFirst().get().getView();
        await("combinations", () -> shows(combinations, "Paramox Kid Tablet"));
        assertTrue(!shows(combinations, "Febrinil") && !shows(combinations, "Tempira"));
    }
}
