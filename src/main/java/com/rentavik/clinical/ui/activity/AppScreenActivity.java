/*
 * Hosts one screen inside a frame, chosen by the integer extra "screenType". Before building the
 * screen, navigateHome checks connectivity. Without a connection it shows a retry dialog: retrying
 * runs the check again 500 ms later, and dismissing the dialog closes the activity. When
 * connected, types 1 and 5 each create a fragment, log a view event with the title, and replace
 * the frame content. onCreate sets a toolbar title for types 1, 2, 4 and 5, but only types 1 and 5
 * get a fragment here.
 */
package com.rentavik.clinical.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.assist.DialogHelper;
import com.rentavik.clinical.ui.discussion.RoundsFragment;
import com.rentavik.clinical.util.NetworkUtils;
import com.rentavik.pedrounds.R;

public class AppScreenActivity extends BaseActivity {

    public static Intent createNotificationIntent(final Context context) {
        return createIntent(context, NOTIFICATION_SCREEN);
    }

    public static Intent createRoundsIntent(final Context context) {
        return createIntent(context, ROUNDS_SCREEN);
    }

    /**
     * Only screen types 2 and 5 have public factories here, and neither adds the "fragmentArgs"
     * extra.
     */
    private static Intent createIntent(final Context context, final int screenType) {
        Intent intent = new Intent(context, AppScreenActivity.class);
        intent.putExtra(EXTRA_SCREEN_TYPE, screenType);
        return intent;
    }

    static final int CHALLENGES_SCREEN = 1;
    private static final int NOTIFICATION_SCREEN = 2;
    private static final int FOLLOWERS_SCREEN = 4;
    private static final int ROUNDS_SCREEN = 5;
    static final String EXTRA_SCREEN_TYPE = "screenType";

    private final String TAG = AppScreenActivity.class.getSimpleName();

    private Toolbar toolbar2;

    /**
     * Stays -1 when the extra is missing. That value matches no branch, so the screen gets neither
     * a title nor a fragment.
     */
    private int screenType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);

        if (getIntent() != null) {
            screenType = getIntent().getIntExtra(EXTRA_SCREEN_TYPE, -1);
        }
        // This runs before the toolbar lookup. When offline, the retry only posts a delayed call,
        // so onCreate still finishes setting the title.
        navigateHome();

        toolbar2 = findViewById(R.id.toolbar);

        String title = null;
        if (screenType == CHALLENGES_SCREEN) {
            title = "Challenges";
        } else if (screenType == FOLLOWERS_SCREEN) {
            title = "Followers";
        } else if (screenType == ROUNDS_SCREEN) {
            title = getString(R.string.rounds_cases);
        } else if (screenType == NOTIFICATION_SCREEN) {
            title = getResources().getString(R.string.notification_action_bar_text);
        }

        if (toolbar2 != null && title != null) {
            setSupportActionBar(toolbar2);
            applyTitle(title);
            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void navigateHome() {
        if (!NetworkUtils.isConnected(AppScreenActivity.this)) {
            showNoNetworkDialog(new DialogHelper.RetryListener() {
                @Override
                public void onRetry() {
                    // Retries are skipped once the activity is finishing. The Handler binds to the
                    // looper of the calling thread.
                    if (!isFinishing()) {
                        new Handler().postDelayed(
                            new Runnable() {public void run() { navigateHome(); }}
                            , 500);
                    }
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        } else {
            String title = null;
            Fragment fragment = null;

            if (screenType == CHALLENGES_SCREEN) {
                com.rentavik.clinical.ui.activities.home.share.RoundsFragment challengesFragment = new com.rentavik.clinical.ui.activities.home.share.RoundsFragment();
                // The refresh flag is set before the transaction so the fragment sees it when it
                // is attached.
                challengesFragment.hasRefreshPending = true;
                title = "Challenges";
                fragment = challengesFragment;
            } else if (screenType == ROUNDS_SCREEN) {
                title = getString(R.string.rounds_cases);
                RoundsFragment roundsFragment = new RoundsFragment();
                fragment = roundsFragment;
                roundsFragment.needsSync = true;
            }

            if (title != null) {
                Analytics.instance.setActionName(title).setScreenName(title).setEvent(EventName.viewed);
            }
            if (fragment != null) {
                // A "fragmentArgs" bundle extra, when present, becomes the fragment's arguments.
                Bundle fragmentArgs = getIntent().getBundleExtra("fragmentArgs");
                if (fragmentArgs != null) {
                    fragment.setArguments(fragmentArgs);
                }

                // load fragment into frame
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Using replace means the frame holds only this fragment even if something was
                // attached earlier.
                transaction.replace(R.id.frame, fragment);
                transaction.commit();
            }
        }
    }

    @Override
    public final boolean useTransition() {
        return true;
    }
}
