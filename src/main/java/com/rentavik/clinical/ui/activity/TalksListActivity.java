/*
 * Shows the talks of one topic, a Credential passed as a serializable "topic" extra built by
 * createIntent. onCreate reads the topic, titles the toolbar with its issuer, and places a
 * RoundsFragment in the frame. The fragment's arguments carry the topic and a talk-type number
 * derived from topic.type.
 */
package com.rentavik.clinical.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.profile.Credential;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.activities.talk.RoundsFragment;
import com.rentavik.pedrounds.R;

/**
 * A TalksListActivity lists the talks of a single topic.
 */
public class TalksListActivity extends BaseActivity {
    /**
     * Read in onCreate from the intent extras or saved state; later lines dereference it, so it
     * must not be null.
     */
    private Credential topic;

    private Toolbar toolbar;

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreenView(this, "Talk");
    }

    public static Intent createIntent(Context context, Credential topic) {
        Intent intent = new Intent(context, TalksListActivity.class);
        // Credential goes in as a Serializable extra, matching the getSerializable read in
        // onCreate.
        intent.putExtra("topic", topic);
        return intent;
    }

    @Override
    public final boolean useTransition() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frame);

        // When the intent has extras, they replace savedInstanceState as the source, so the topic
        // always comes from the launching intent when one is present.
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            savedInstanceState = intentExtras;
        }

        if (savedInstanceState != null) {
            topic = (Credential) savedInstanceState.getSerializable("topic");
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The toolbar title is the topic's issuer field.
            applyTitle(topic.issuer);

            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        RoundsFragment fragment = new RoundsFragment();
        fragment.initialLoadPending = true;
        Bundle args = new Bundle();
        // The talk type comes from topic.type: 0 maps to 8 and any other value maps to 16, so a
        // type of 2 yields 16.
        args.putInt("extra_talk_type", topic.type == 0 ? 8 : 16);
        args.putSerializable("topic", topic);
        fragment.setArguments(args);
        fragment.initialLoadPending = true;
        // replace swaps out whatever fragment is already in the frame for the new RoundsFragment.
        transaction.replace(R.id.frame, fragment);
        transaction.commit();
    }
}
