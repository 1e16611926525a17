/*
 * Shows the pages of one case in a vertically swiping pager. onCreate reads the case id, and a
 * loader queries that case's question rows. onLoadFinished turns each row into an Attachment,
 * gives the list to the pager adapter and, on the first load only, schedules the swipe tutorial.
 * The adapter adds one trailing page after the rows, and the page listener hides the close button
 * there. finishTask reads the adapter's list and progressDialog, so it can only run after a load
 * has delivered cases and progressDialog has been assigned.
 */
package com.rentavik.clinical.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.profile.Attachment;
import com.rentavik.clinical.profile.ImageInfo;
import com.rentavik.clinical.database.ContentUris;
import com.rentavik.clinical.sync.ContentProviderPreferences;
import com.rentavik.clinical.sync.Preferences;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.discussion.CaseFragment;
import com.rentavik.clinical.ui.customviews.VerticalViewPager;
import com.rentavik.pedrounds.R;

import java.util.ArrayList;
import java.util.List;

public class FlipCaseActivity extends BaseActivity {

    private final String tag = this.getClass().getSimpleName();
    private VerticalViewPager viewPager;
    private ImageView closeButton;
    /**
     * The loader id passed to initLoader and destroyLoader is this object's hashCode, so both
     * calls must use this same instance.
     */
    private FlipCaseLoaderCallbacks loaderCallbacks = new FlipCaseLoaderCallbacks();
    public String caseId;
    FlipCasePagerAdapter pagerAdapter;
    public ProgressDialog progressDialog;
    public boolean isExternal;
    public final FlipCaseFinishRunnable finishTask = new FlipCaseFinishRunnable(this);
    /**
     * Kept between tutorial runs, so a later run cancels the toast already showing before showing
     * it again.
     */
    Toast toast;

    /**
     * These keys must match the ones onCreate reads: "case_id" and "ext_bool".
     */
    public static Intent createIntent(Context context, String caseId, boolean isExternal) {
        Intent intent = new Intent(context, FlipCaseActivity.class);
        intent.putExtra("case_id", caseId);
        intent.putExtra("ext_bool", isExternal);
        return intent;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreenView(this, "Flip case");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_flipboard);

        Bundle extras = getIntent().getExtras();
        // Intent extras take priority; the saved-state bundle is used only when the intent has
        // none. If both are null, caseId stays null and isExternal stays false.
        Bundle args = extras != null ? extras : savedInstanceState;

        if (args != null) {
            caseId = args.getString("case_id", null);
            isExternal = args.getBoolean("ext_bool", false);
        }

        closeButton = (ImageView) findViewById(R.id.action_close);
        viewPager = (VerticalViewPager) findViewById(R.id.viewpager);
        // The adapter starts with no list, so the pager has zero pages until the loader delivers
        // rows.
        viewPager.setAdapter(pagerAdapter = new FlipCasePagerAdapter());

        closeButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlipCaseActivity.this.finish();
            }
        });

        // initLoader reuses an existing loader with the same id instead of starting a new query;
        // results arrive in FlipCaseLoaderCallbacks.onLoadFinished.
        LoaderManager.getInstance(this).initLoader(loaderCallbacks.hashCode(), null, loaderCallbacks);
    }

    @Override
    public void onDestroy() {
        // Destroying the loader stops the query and lets it release its cursor before the activity
        // is torn down.
        LoaderManager.getInstance(this).destroyLoader(loaderCallbacks.hashCode());
        super.onDestroy();
    }

    /* Hides the close button on the last page */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Example: with 4 case rows the count is 5, so the button is hidden on position 4, the
            // extra page, and shown on positions 0 to 3.
            closeButton.setVisibility(position == pagerAdapter.getCount() - 1 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // The listener is added in onStart and removed in onStop, so it only runs while the
        // activity is visible.
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    final class FlipCasePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        List<Attachment> cases;

        public FlipCasePagerAdapter() {
            super(getSupportFragmentManager());
        }

        /* One extra page follows the case pages */
        @Override
        public int getCount() {
            // With 3 rows getCount returns 4. Before any load the list is null and the count is 0,
            // which also keeps getItem from reading the null list.
            return cases == null ? 0 : cases.size() + 1;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position at or past the list size, which is the trailing page, gets a null
            // attachment, so that CaseFragment receives null caseData.
            Attachment attachment = position >= cases.size() ? null : cases.get(position);
            CaseFragment fragment = new CaseFragment();
            fragment.caseData = attachment;
            return fragment;
        }
    }

    final class FlipCaseLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        /**
         * Cleared on the first non-empty delivery. Later reloads still update the pages but do not
         * schedule the tutorial again.
         */
        boolean firstLoad = true;

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Returns only rows whose rounds_id equals caseId, with all columns and the provider's
            // default order.
            return new CursorLoader(FlipCaseActivity.this, ContentUris.CaseQuestionUris.notifyOnUri, null,
                    "rounds_id= ?", new String[]{caseId}, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null or empty cursor returns early. The pager keeps its previous list (or none),
            // and firstLoad is left unchanged.
            if (data == null || !data.moveToFirst()) {
                return;

            }
            List<Attachment> attachments = new ArrayList<>();
            do {
                String id = data.getString(data.getColumnIndex("_id"));

                Attachment attachment = new Attachment(id);
                attachment.image = new ImageInfo(data.getString(data.getColumnIndex("thumbnail")));
                attachment.image.height = data.getInt(data.getColumnIndex("img_width"));
                attachment.image.width = data.getInt(data.getColumnIndex("img_height"));
                // url holds a page label here: the third of five rows gets "3/5", from the 0-based
                // cursor position plus one.
                attachment.url = (data.getPosition() + 1) + "/" + data.getCount();
                attachments.add(attachment);
            } while (data.moveToNext());

            // Replacing the list and calling notifyDataSetChanged makes the pager read getCount
            // again, now including the extra page.
            pagerAdapter.cases = attachments;
            pagerAdapter.notifyDataSetChanged();

            if (firstLoad) {

                firstLoad = false;
                /* Check for the swipe tutorial once, on the first load */
                getApp().post(swipeTutorialRunnable);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        /**
         * Shows the swipe-up tutorial toast, at most three times; the count is kept in preferences.
         */
        private Runnable swipeTutorialRunnable = new Runnable() {

            @Override
            public void run() {
                Preferences prefs = ContentProviderPreferences.getInstance(FlipCaseActivity.this);
                // Trace: a stored count of 0, 1 or 2 becomes 1, 2 or 3, is saved, and the toast is
                // shown. Once the stored value is 3, the new value 4 fails the check and nothing
                // is saved, so the stored count stays at 3.
                int counter = prefs.getInt("swipe_up_cnt", 0) + 1;
                if (counter <= 3) {
                    prefs.put("swipe_up_cnt", counter);
                    // Creating and showing the toast is posted to getApp().mainHandler as a
                    // separate Runnable, apart from the preference update done here.
                    getApp().mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                                    // The first run inflates the custom tutorial layout into a new
                                    // Toast; later runs reuse it, cancelling it before show.
                                    if (toast == null) {
                                        toast = new Toast(FlipCaseActivity.this);
                                        toast.setView(View.inflate(FlipCaseActivity.this, R.layout.toast_upswipe_tutorial, null));
                                    } else
                                        toast.cancel();
                                    toast.show();
                                  }
                    });
                }
            }
        };
    }
}
