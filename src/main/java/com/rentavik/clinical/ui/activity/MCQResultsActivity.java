/*
 * Shows the results screen after a case is completed. onCreate logs the completion, plays an end
 * sound, reads this case's score from the intent and the user's overall score from the local-user
 * table. It also looks up one score row for each attempted speciality except "General". initViews
 * then builds one coloured bar with a name and a percentage per speciality. After that, onCreate
 * fills the overall bar, the donut and a rating text. The close button and the review text both
 * finish this screen and open the case details for the same case.
 */
package com.rentavik.clinical.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.database.ContentUris;
import com.rentavik.clinical.profile.Size;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.customviews.SegmentedLevelDrawable;
import com.rentavik.clinical.util.AnalyticsTracker;
import com.rentavik.clinical.util.AppLogger;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.clinical.util.SoundPlayer;
import com.rentavik.pedrounds.R;

import java.util.ArrayList;

public class MCQResultsActivity extends BaseActivity {

    private final String tag = MCQResultsActivity.class.getSimpleName();
    private ProgressBar donutProgress;
    private ProgressBar testProgressBar;
    private ImageButton closeButton;
    private TextView overallRatingText;
    private TextView scoresTotalText;
    private TextView performanceText;
    private TextView donutProgressText;
    private TextView reviewText;
    /**
     * Overall totals from the first local-user row; both stay 0 when the query returns no row.
     */
    private int totalPossibleScore, totalScore;
    private LinearLayout dynamicContainer;
    private LinearLayout.LayoutParams progressLayoutParams;
    private String primaryColor = "#2D6EB9";
    private String darkColor = "#233952";
    private String whiteColor = "#FFFFFF";
    private ArrayList<String> attemptedSpecialities;
    /**
     * Filled in onCreate before initViews runs, because initViews reads it to build the speciality
     * bars.
     */
    private ArrayList<SpecialityScore> specialityScores = new ArrayList<>();
    private int currentPossibleScore = 0;
    private int currentTotalScore = 0;
    private String caseId;

    /**
     * Four colour pairs, added by initViews, that the speciality bars cycle through.
     */
    private ArrayList<Size> progressColors = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreenView(this, "MCQ answer");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mcq_results);

        /* Required parameters of intent will be
         * case_id, current_possible_score, current_total_score
         */

        // Tracking MCQ results activity as an event
        caseId = getIntent().getStringExtra("case_id");
        AnalyticsTracker.trackEvent(this, "Case", caseId, "Completed");

        /* Analytics */
        Analytics analytics = Analytics.instance;
        analytics.action = ActionName.caseAction;
        analytics.setScreenName(caseId)
                .setEventName("Completed");


        /* Play sound */
        SoundPlayer soundPlayer = SoundPlayer.getInstance();
        // The shared SoundPlayer's old MediaPlayer is released first, and the new player is stored
        // back in the singleton, so it holds one player at a time.
        if (soundPlayer.isSoundEnabled(getApplicationContext())) {
            Context applicationContext = getApplicationContext();
            if (soundPlayer.mediaPlayer != null)
                soundPlayer.mediaPlayer.release();
            soundPlayer.mediaPlayer = null;
            soundPlayer.mediaPlayer = MediaPlayer.create(applicationContext, R.raw.case_ends);
            soundPlayer.mediaPlayer.start();
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();

        // Each score defaults to 0 when its extra is missing.
        currentPossibleScore = intent.getIntExtra("current_possible_score", 0);
        currentTotalScore = intent.getIntExtra("current_total_score", 0);

        AppLogger.debug("SPECIALITY in scores in mcq reults  mCurrentPossibleScore " + currentPossibleScore + "  mCurrentTotalScore : " + currentTotalScore);

        attemptedSpecialities = intent.getStringArrayListExtra("attempted_speciality");
        this.caseId = intent.getStringExtra("case_id");

        Cursor cursor = getContentResolver().query(ContentUris.LocalUserUris.notifyOnUri, null, null, null, null);
        // Only the first row is read, and the cursor is closed whether or not a row was found.
        if (cursor != null && cursor.moveToFirst()) {
            totalScore = cursor.getInt(cursor.getColumnIndex("total_score"));
            totalPossibleScore = cursor.getInt(cursor.getColumnIndex("total_possible_score"));
        }

        if (cursor != null)
            cursor.close();

        if (attemptedSpecialities != null) {
            for (int i = 0; i < attemptedSpecialities.size(); i++) {
                AppLogger.debug("SPECIALITY in mcqresults from inent " + attemptedSpecialities.get(i));

                // "General" is skipped, so it never gets a bar of its own; each other speciality
                // costs one query.
                if (!attemptedSpecialities.get(i).equals("General")) {
                    Cursor mCursor = getContentResolver().query(ContentUris.AttSpecialityUris.notifyOnUri, null,
                            "attemted_speciality = ? ", new String[]{attemptedSpecialities.get(i)}, null);

                    // Only the first matching row is used. A speciality with no row is dropped
                    // without notice and gets no bar.
                    if (mCursor != null && mCursor.moveToFirst()) {
                        SpecialityScore specialityScore = new SpecialityScore();
                        specialityScore.speciality = mCursor.getString(mCursor.getColumnIndex("attemted_speciality"));
                        specialityScore.specialityTotalScore = mCursor.getInt(mCursor.getColumnIndex("speciality_total_score"));
                        specialityScore.specialityPossibleScore = mCursor.getInt(mCursor.getColumnIndex("speciality_possible_score"));
                        specialityScores.add(specialityScore);


                    }

                    if (mCursor != null)
                        mCursor.close();
                }
            }
        }

        // initViews has to run here. It relies on totalScore and specialityScores already being
        // loaded, and it creates the progressLayoutParams used just below.
        initViews();
        SegmentedLevelDrawable levelDrawable = new SegmentedLevelDrawable(Color.parseColor(primaryColor), Color.parseColor(darkColor));
        testProgressBar.setLayoutParams(progressLayoutParams);
        testProgressBar.setProgressDrawable(levelDrawable);
        // Max and progress are the raw point totals, so 30 of 40 points fills three quarters of
        // the bar.
        testProgressBar.setMax(totalPossibleScore);
        testProgressBar.setProgress(totalScore);
        // The division is done in double before rounding: 30 of 40 gives 75.0, shown as 75, and 1
        // of 3 gives 33.33, shown as 33. With both totals 0 the result is NaN, which Math.round
        // turns into 0.
        int percentage = (int) Math.round((totalScore * 100.0) / totalPossibleScore);
        overallRatingText.setText(getString(R.string.percentage, percentage));
        // The donut uses only this case's score: 7 of 10 gives 70.
        int donutPercentage = (int) Math.round((currentTotalScore * 100.0) / currentPossibleScore);
        donutProgress.setMax(100);
        donutProgress.setProgress(donutPercentage);
        donutProgressText.setText(getString(R.string.percentage, donutPercentage));

        // Rating bands: 24 and below is bad, 25 to 49 average, 50 to 74 good, 75 and above very
        // good. A score of 70 falls in good.
        if (donutPercentage <= 24) {
            performanceText.setText(R.string.performance_bad);
        } else if (donutPercentage >= 25 && donutPercentage <= 49) {
            performanceText.setText(R.string.performance_average);
        } else if (donutPercentage >= 50 && donutPercentage <= 74) {
            performanceText.setText(R.string.performance_good);
        } else if (donutPercentage >= 75) {
            performanceText.setText(R.string.performance_very_good);
        }
    }

    private void initViews() {
        // Each Size holds a background colour and a progress colour for one bar; the list is read
        // by index k below.
        progressColors.add(new Size(getResources().getColor(R.color.first_progress_bar_background_color), getResources().getColor(R.color.first_progress_bar_progress_color)));
        progressColors.add(new Size(getResources().getColor(R.color.second_progress_bar_background_color), getResources().getColor(R.color.second_progress_bar_progress_color)));
        progressColors.add(new Size(getResources().getColor(R.color.third_progress_bar_background_color), getResources().getColor(R.color.third_progress_bar_progress_color)));
        progressColors.add(new Size(getResources().getColor(R.color.fourth_progress_bar_background_color), getResources().getColor(R.color.fourth_progress_bar_progress_color)));

        performanceText = (RoundsTextView) findViewById(R.id.you_did_great_text);
        donutProgress = (ProgressBar) findViewById(R.id.donut_progress);
        donutProgressText = (RoundsTextView) findViewById(R.id.donut_progress_text);
        reviewText = (RoundsTextView)findViewById(R.id.review_text_view);
        testProgressBar = (ProgressBar) findViewById(R.id.progress_bar_test);

        closeButton = (ImageButton) findViewById(R.id.closeButton);
        scoresTotalText = (RoundsTextView) findViewById(R.id.scores_total_value_textView);
        overallRatingText = (RoundsTextView) findViewById(R.id.overall_rating_percent_textView);
        // Container for the dynamically added speciality progress bars and labels
        dynamicContainer = (LinearLayout) findViewById(R.id.dynamic_addition_of_progress_bar);
        scoresTotalText.setText(String.valueOf(totalScore));
        progressLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, and this one LayoutParams object is shared by the overall bar and
        // every speciality bar.
        progressLayoutParams.setMargins(32, 20, 32, 0);
        int k = 0;
        for (int j = 0; j < specialityScores.size(); j++) {

            // k runs 0, 1, 2, 3 and then wraps to 0, so six specialities use colour pairs 0, 1, 2,
            // 3, 0, 1.
            Size size = progressColors.get(k);
            if (k == 3) {
                k = 0;
            } else {
                k++;
            }
            if (size != null) {

                // The two ints stored in the Size are passed as the drawable's two colours.
                SegmentedLevelDrawable levelDrawable1 = new SegmentedLevelDrawable(size.height, size.width);
                ProgressBar progressBar1 = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
                progressBar1.setLayoutParams(progressLayoutParams);
                progressBar1.setProgressDrawable(levelDrawable1);
                progressBar1.setMax(specialityScores.get(j).specialityPossibleScore);
                progressBar1.setProgress(specialityScores.get(j).specialityTotalScore);

                // Same rounding as the overall percentage, per speciality: 5 of 8 gives 62.5,
                // which Math.round turns into 63.
                int score_percentage = (int) Math.round((specialityScores.get(j).specialityTotalScore * 100.0) / specialityScores.get(j).specialityPossibleScore);
                // Each speciality gets a vertical block: a row with the name on the left and the
                // percentage on the right, with its progress bar below.
                final LinearLayout daynamicLinearLayout = new LinearLayout(this);
                daynamicLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                daynamicLinearLayout.setOrientation(LinearLayout.VERTICAL);
                final RelativeLayout dynamicRelativeLayout = new RelativeLayout(this);
                dynamicRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.setMargins(AppUtils.getInstance().dpToPx(8.0F), AppUtils.getInstance().dpToPx(8.0F), AppUtils.getInstance().dpToPx(8.0F), AppUtils.getInstance().dpToPx(8.0F));
                final TextView dynamicTv = new TextView(this);
                final TextView dynamicTvWithParcentage = new TextView(this);
                dynamicTv.setPadding(AppUtils.getInstance().dpToPx(8.0F), AppUtils.getInstance().dpToPx(8.0F), AppUtils.getInstance().dpToPx(8.0F), AppUtils.getInstance().dpToPx(8.0F));
                dynamicTv.setTextColor(ContextCompat.getColor(this, R.color.white));
                dynamicTvWithParcentage.setTextColor(ContextCompat.getColor(this, R.color.white));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                dynamicTvWithParcentage.setLayoutParams(layoutParams);
                dynamicRelativeLayout.addView(dynamicTv);
                dynamicRelativeLayout.addView(dynamicTvWithParcentage);
                dynamicTv.setText(specialityScores.get(j).speciality);
                dynamicTvWithParcentage.setText(getString(R.string.percentage, score_percentage));
                daynamicLinearLayout.addView(dynamicRelativeLayout);
                daynamicLinearLayout.addView(progressBar1);
                // Blocks are appended in specialityScores order, which follows the order of the
                // intent's attempted specialities.
                dynamicContainer.addView(daynamicLinearLayout);
                Log.d(tag, " Code executed till here ");
            }
        }


        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This screen finishes before CaseDetailsActivity starts. CLEAR_TOP removes any
                // activities above an existing CaseDetailsActivity in the task, so the user
                // returns to that instance.
                MCQResultsActivity.this.finish();
                Intent intentdata = CaseDetailsActivity.createIntent(MCQResultsActivity.this, caseId);
                intentdata.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentdata);
            }
        });

        reviewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same navigation as the close button: back to the case details for caseId.
                MCQResultsActivity.this.finish();
                Intent intentdata = CaseDetailsActivity.createIntent(MCQResultsActivity.this, caseId);
                intentdata.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentdata);
            }
        });
    }

    /**
     * One speciality's row from the attempted-speciality table: its name, the points scored and
     * the points possible.
     */
    final class SpecialityScore {
        public String speciality;
        public int specialityTotalScore;
        public int specialityPossibleScore;
    }

}
