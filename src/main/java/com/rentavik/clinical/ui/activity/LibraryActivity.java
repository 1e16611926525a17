/*
 * Shows a "Library" screen. onCreate records the library action in the shared Analytics singleton,
 * adds a toolbar with an up arrow when the layout has one, and puts a LibraryFragment flagged for
 * refresh into the frame container.
 */
package com.rentavik.clinical.ui.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.discussion.LibraryFragment;
import com.rentavik.pedrounds.R;

public class LibraryActivity extends BaseActivity {

    private final String tag = LibraryActivity.class.getSimpleName();
    private Toolbar toolbar;

    @Override
    public final boolean useTransition() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        Analytics analytics = Analytics.instance;
        analytics.action = ActionName.library;
        analytics.setScreenName("Top").setEventName("View");

        /* Configure toolbar */
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // If the layout has no toolbar, the title and up arrow are skipped.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            applyTitle("Library");
            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        /* Add library fragment to the frame */
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        LibraryFragment frag = new LibraryFragment();
        // needsRefresh is set before commit, so the fragment has it when it is attached.
        frag.needsRefresh = true;
        // replace clears any fragment the frame already holds, so a recreated activity also ends
        // up with a new LibraryFragment.
        transaction.replace(R.id.frame, frag);
        transaction.commit();
    }
}
