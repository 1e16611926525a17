/*
 * Shows a molecule monograph in three tabs: information, brands and combinations. The tab base
 * class gets loader callbacks from createLoaderCallbacks. Its DetailLoader first makes sure flags
 * for fileId are stored locally, and onLoadResult then keeps the loaded item in pharmaFile, or
 * shows a toast and closes the screen. getPageCount reports three pages only once pharmaFile is
 * set, and createPage reads pharmaFile for the first page. fileId, scrollId and the monograph are
 * saved and restored across recreation.
 */
package com.rentavik.clinical.ui.pharma.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.content.model2.ContentFlags;
import com.rentavik.clinical.viewlog.ContentViewLog;
import com.rentavik.clinical.loader.DetailLoader;
import com.rentavik.clinical.pharma.Monograph;
import com.rentavik.clinical.ui.activities.home.HomeActivity;
import com.rentavik.clinical.ui.activities.search.SearchActivity;
import com.rentavik.clinical.ui.fragments.documents.DocumentListFragment;
import com.rentavik.clinical.ui.pharma.DrugListFragment;
import com.rentavik.clinical.ui.pharma.PharmaHeaderFragment;
import com.rentavik.clinical.ui.pharma.PharmaInfoFragment;
import com.rentavik.clinical.ui.pharma.PharmaTabActivity;
import com.rentavik.clinical.util.NetworkUtils;
import com.rentavik.pedrounds.R;

public class MoleculeDetailActivity extends PharmaTabActivity {
    public static Intent createIntent(Context context, String documentId) {
        return createIntent(context, documentId, null);
    }

    /**
     * sectionId may be null; it is passed unchanged to PharmaInfoFragment through the
     * "extra_scroll_id" extra.
     */
    public static Intent createIntent(Context context, String documentId, String sectionId) {
        Intent intent = new Intent(context, MoleculeDetailActivity.class);
        intent.putExtra("extra_file_id", documentId);
        intent.putExtra("extra_scroll_id", sectionId);
        return intent;
    }
    private LoaderCallbacks loaderCallbacks2 = new LoaderCallbacks();
    private Monograph pharmaFile;
    private String fileId;
    private String scrollId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so both are already set if the base class builds pages or
        // starts loading during its own onCreate.
        fileId = getIntent().getStringExtra("extra_file_id");
        scrollId = getIntent().getStringExtra("extra_scroll_id");
        super.onCreate(savedInstanceState);

        if(fileId != null){
            // Records a view of this document, tagged with content type "pharma", only when an id
            // arrived.
            ContentViewLog log = new ContentViewLog(fileId);
            log.contentType = "pharma";
            DailyRoundApplication.getInstance().getUserRepository().save(log);
            com.crashlytics.android.Crashlytics.log("Loading molecule detail page : "+ fileId);
        }
    }

    @Override
    public final Fragment createHeaderFragment() {
        Monograph f = pharmaFile;
        return PharmaHeaderFragment.newInstance(f);
    }

    @Override
    public final Fragment createPage(int position) {
        switch (position) {
            case 0:
                Monograph f = this.pharmaFile;
                // pharmaType 0 or 2 shows the information page with the section id. Any other
                // type, such as 1, shows the documents listed by author for this file.
                if (f.pharmaType == 0 ||
                        f.pharmaType == 2) {
                    return PharmaInfoFragment.newInstance(pharmaFile, scrollId);
                } else {
                    return DocumentListFragment.newByAuthorInstance(fileId);
                }
            case 1:
                // The brand and combination tabs share DrugListFragment with modes 2 and 3;
                // default covers position 2 and any higher position.
                return DrugListFragment.newInstance(fileId, 2);
            default:
                return DrugListFragment.newInstance(fileId, 3);
        }
    }

    @Override
    public final int getPageCount() {
        // Zero pages until a monograph is loaded or restored, then exactly three.
        return pharmaFile != null ? 3 : 0;
    }

    @Override
    public final PharmaTabActivity.LoaderCallbacks createLoaderCallbacks() {
        return loaderCallbacks2;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                // Titles follow the same positions as createPage.
                return "Information";
            case 1:
                return "Brands";
            default:
                return "Combinations";
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("extra_file_id", fileId);
        outState.putString("extra_scroll_id", scrollId);
        outState.putSerializable("extra_pharma_file", pharmaFile);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            fileId = savedInstanceState.getString("extra_file_id");
            scrollId = savedInstanceState.getString("extra_scroll_id");
            pharmaFile = (Monograph) savedInstanceState.getSerializable("extra_pharma_file");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
    // life cycle callbacks



    // nav callbacks
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_library, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_home:
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.menu_search:
                Intent searchIntent = new Intent(this, SearchActivity.class);
                startActivity(searchIntent);
                break;
        }
        return false;
    }

    final class LoaderCallbacks extends PharmaTabActivity.LoaderCallbacks {
        @Override
        public final void onLoadResult(Object data1) {
            DetailLoader.Result data = (DetailLoader.Result) data1;
            // A null item ends the screen. The toast says the content is unavailable when the
            // device is online, or asks the user to check internet settings when it is offline.
            if (data.item != null) {
                pharmaFile = data.item;
            } else {
                if (NetworkUtils.isConnected(MoleculeDetailActivity.this)) {
                    Toast.makeText(MoleculeDetailActivity.this, R.string.content_unavailable, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MoleculeDetailActivity.this, R.string.please_check_internet_settings, Toast.LENGTH_LONG).show();
                }
                finish();
            }
        }

        @Override
        public final void onLoaderReset(androidx.loader.content.Loader loader) {

        }

        @Override
        public final androidx.loader.content.Loader<DetailLoader.Result> onCreateLoader(int id, Bundle args) {
            return new DetailLoader(MoleculeDetailActivity.this) {

                @Override
                public final String getItemId() {
                    // Runs when the loader asks for the id. If the user repository lacks fileId, a
                    // flags node for it is processed locally first; fileId is returned either way.
                    if(!DailyRoundApplication.getInstance().getUserRepository().exists(fileId)){
                        // not cached yet: store flags for this document locally
                        ContentFlags flags = new ContentFlags();
                        flags.itemId = fileId;
                        DailyRoundApplication.getInstance().getLocalRepository().processMonographResponse(flags, 0);
                    }
                    return fileId;
                }
            };
        }
    }
}
