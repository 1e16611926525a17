/*
 * Opens the drug database screen. It sets a frame layout, records a library View event for the
 * screen named top, titles the toolbar, enables the up button and shows the default
 * DrugListFragment.
 */
package com.rentavik.clinical.ui.pharma;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.pedrounds.R;

public class PharmaActivity extends BaseActivity {

    private final String tag = PharmaActivity.class.getSimpleName();

    @Override public final boolean useTransition() {
        return true;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frame);

        Analytics analytics = Analytics.instance;
        analytics.action = ActionName.library;
        analytics.setScreenName("top").setEventName("View");
        initToolbar("Drug Database");

        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs only on first creation; after recreation, the fragment manager restores the
        // fragment already in the frame.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame, DrugListFragment.newDefaultInstance());
            transaction.commit();
        }
    }


}
