/*
 * Shows the document list for one file id in a fragment container, titled with the caller's title
 * or the app's default action-bar title. Each creation records a content view of type "pharma" for
 * that file id, and the menu offers back, home and search.
 */
package com.rentavik.clinical.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.viewlog.ContentViewLog;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.activities.home.HomeActivity;
import com.rentavik.clinical.ui.activities.search.SearchActivity;
import com.rentavik.clinical.ui.fragments.documents.DocumentListFragment;
import com.rentavik.pedrounds.R;

/**
 * An activity that displays a list of molecule documents.
 */

public class MoleculeListViewActivity extends BaseActivity {

    /**
     * Extra keys shared by createIntent and onCreate; both must use the same strings.
     */
    private static final String PARAM_FILE_ID_KEY = "Param_File_Id";
    private static final String PARAM_TITLE = "Param_Title";

    public static Intent createIntent(Context context, String fileId, String title){
        Intent intent = new Intent(context, MoleculeListViewActivity.class);
        intent.putExtra(PARAM_FILE_ID_KEY, fileId);
        intent.putExtra(PARAM_TITLE, title);
        return intent;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreenView(this, "Molecule list");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment_holder);
        String fileId = getIntent().getStringExtra(PARAM_FILE_ID_KEY);
        String title = getIntent().getStringExtra(PARAM_TITLE);
        // A null or empty title falls back to the app name string.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.app_name_actionbar);
        }
        initToolbar(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without a file id there is nothing to list; returning right after finish keeps the
        // fragment and the view log from being created.
        if(fileId == null){
            Toast.makeText(this, "Some error occurred.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // On recreation the fragment manager restores the existing fragment, so it is added only
        // on first creation.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.base_fragment_container, DocumentListFragment.newByFileIdInstance(fileId));
            fragmentTransaction.commit();
        }

        // Runs on every onCreate, recreation included, so one visit can be logged more than once.
        ContentViewLog contentViewLog = new ContentViewLog(fileId);
        contentViewLog.contentType = "pharma";

        DailyRoundApplication
                .getInstance()
                .getUserRepository()
                .save(contentViewLog);
    }

    @Override
    public final void applyTitle(String getTitleString) {
        super.applyTitle(getTitleString);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_library, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back, menu_home returns to HomeActivity with the activities above
        // it cleared, and menu_search opens SearchActivity.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_home: {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            case R.id.menu_search: {
                startActivity(new Intent(this, SearchActivity.class));
                break;
            }
        }
        // Returns false in every case, handled items included.
        return false;
    }
}
