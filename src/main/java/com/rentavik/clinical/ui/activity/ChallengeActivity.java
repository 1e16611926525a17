/*
 * Shows a "Challenges" screen. onCreate records the challenge action in the shared Analytics
 * singleton, sets up the toolbar with an up arrow, and fills the frame container with a
 * RoundsFragment flagged for refresh. onResume logs a screen view each time the activity comes
 * back to the foreground.
 */
package com.rentavik.clinical.ui.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.activities.home.share.RoundsFragment;
import com.rentavik.pedrounds.R;

public class ChallengeActivity extends BaseActivity {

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
        analytics.action = ActionName.challenge;
        analytics.setScreenName("Top").setEventName("View");

        /* Configure toolbar */
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The layout may have no toolbar; in that case no title or up arrow is set.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            applyTitle("Challenges");
            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        /* Add round listing fragment to activity */
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        RoundsFragment frag = new RoundsFragment();
        // The flag is set before the transaction is committed, so the fragment already has it when
        // it is attached.
        frag.hasRefreshPending = true;
        // replace removes any fragment already in the frame, including one restored after
        // recreation, so each onCreate ends with a fresh RoundsFragment there.
        transaction.replace(R.id.frame, frag);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreenView(this, "Challenge");
    }
}
