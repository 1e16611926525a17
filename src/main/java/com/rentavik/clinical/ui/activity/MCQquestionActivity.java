/*
 * Runs a multiple-choice quiz for one case. onCreate loads the case's questions from the content
 * provider into Comment objects, keeps those with exactly four options, and pages through them in
 * a ViewPager. The callback methods carry the rest of the flow: onSelected records each answer and
 * tallies correct ones, onSuccess advances the progress bar, and showNextQuestion moves the pager.
 * onError turns the tally into a score and submits it with the answers. When the submit returns,
 * it adds the score to the stored user and per-speciality totals and opens the results screen.
 */
package com.rentavik.clinical.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.callbacks.ActionListener;
import com.rentavik.clinical.callbacks.LoadCallbacks;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.database.ContentUris;
import com.rentavik.clinical.network.response.FeedResponse;
import com.rentavik.clinical.profile.Comment;
import com.rentavik.clinical.services.BackgroundSoundController;
import com.rentavik.clinical.sync.ContentProviderPreferences;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.adapter.SectionPagerAdapter;
import com.rentavik.clinical.ui.customviews.NoSwipeViewPager;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.discussion.McqQuestionFragment;
import com.rentavik.clinical.util.AppLogger;
import com.rentavik.clinical.util.SoundPlayer;
import com.rentavik.pedrounds.R;

import java.util.ArrayList;

public class MCQquestionActivity extends BaseActivity implements ActionListener,LoadCallbacks {
    private static final String TAG = MCQquestionActivity.class.getSimpleName();

    private ImageButton closeButton;
    private NoSwipeViewPager viewPager;
    private SectionPagerAdapter adapter;
    private ProgressBar progressBar;
     TextView questionNumberView;
    /**
     * The kept questions in cursor order; this same list is handed to the pager adapter.
     */
    private ArrayList<Comment> questions = new ArrayList<>();
    /**
     * userAnswers and selectedAnswers grow together, one entry per onSelected call, so index i of
     * each refers to the same answer; both are sent as they stand in onError.
     */
    private ArrayList<Comment> userAnswers = new ArrayList<>();
    ArrayList<String> selectedAnswers = new ArrayList<>();
    /**
     * Number of kept questions; stays 0 if the cursor is null or empty. It sets the pager size,
     * the "n of m" label, the progress maximum and the possible score.
     */
    int questionCount = 0;
    ImageView soundToggleView;
    String caseId;
    ArrayList<String> specialities;
    /**
     * One-based number of the page shown, kept current by the page listener.
     */
    int currentPosition = 0;
    /**
     * Count of answers reported correct; each is worth 10 points in onError.
     */
    private int correctCount = 0;
    /**
     * A value of 1 makes the adapter's last argument false; any other value makes it true.
     */
    private int caseType;

    /**
     * The three extra keys must match those read in onCreate and written in onSaveInstanceState.
     */
    public static Intent createIntent(Context context, int caseType, String casetId, ArrayList<String> specialities) {

        Intent newIntent = new Intent(context, MCQquestionActivity.class);
        newIntent.putExtra("case_type", caseType);
        newIntent.putExtra("id",casetId);
        newIntent.putStringArrayListExtra("case_speciality",specialities);


        return newIntent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_mcq_question);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Falls back to the saved state when there is no intent
        Bundle b = savedInstanceState;
        if(getIntent()!=null)
            b = getIntent().getExtras();

        if(b!=null)
        {
            caseId = b.getString("id");
            specialities= b.getStringArrayList("case_speciality");
            caseType = b.getInt("case_type");

        }



        AppLogger.debug("ROUND ID CASE GET QUESTION "+caseId);

        // Looks up the round for this case id; its type column is only logged and does not change
        // the quiz.
        Cursor nc = getContentResolver().query(ContentUris.RoundsUris.notifyOnUri,null,"rounds_id= ? ",new String[]{caseId},null);
        if(nc!=null)
        {
            if(nc.moveToFirst()) {
                int cast = nc.getInt(nc.getColumnIndex("type"));
                AppLogger.debug("Type "+cast);
            }
            nc.close();
        }

        Cursor c = getContentResolver().query(ContentUris.CaseQuestionUris.notifyOnUri,null,"rounds_id = ?",new String[]{caseId},null);


        if(c!=null)
        {
            if(c.moveToFirst())
            {

                // Rows without four options are skipped below, so the count is taken from the kept
                // questions. The pager size, the "n of m" label and the progress maximum all use this count.
                do {
                    AppLogger.debug("Read qustion");
                  Comment com = new Comment(c.getString(c.getColumnIndexOrThrow("question_id")));
                    com.text = c.getString(c.getColumnIndexOrThrow("title"));
                    com.correctOption = c.getString(c.getColumnIndexOrThrow("answer"));
                    String options = c.getString(c.getColumnIndexOrThrow("options"));
                    // Options are stored as one string split on "><": a value with four parts
                    // yields an array of length 4 and the question is kept, while three parts
                    // yield length 3 and the question is dropped below.
                    String[] o = options.split("><");

                    com.options = o;
                    com.sequence = c.getString(c.getColumnIndexOrThrow("sequence"));

                    com.imageUrl = c.getString(c.getColumnIndexOrThrow("thumbnail"));
                    com.explanation = c.getString(c.getColumnIndexOrThrow("answer_dis"));
                    com.imageHeight = c.getString(c.getColumnIndexOrThrow("img_height"));
                    com.imageWidth = c.getString(c.getColumnIndexOrThrow("img_width"));
                    com.lastUpdated = c.getString(c.getColumnIndexOrThrow("last_updated"));
                    // Only questions with exactly four options are shown
                    if(o.length==4)
                    questions.add(com);
                }while (c.moveToNext());
                questionCount = questions.size();



            }

        }
        // finish() only asks the framework to close the activity; the rest of onCreate still runs,
        // so the views and adapter below are set up with a count of zero.
        if(questions.size()==0)
            finish();
        if (c != null)
            c.close();

        questionNumberView = (RoundsTextView) findViewById(R.id.mcq_textPagerValue);
        closeButton = (ImageButton) findViewById(R.id.mcq_closeButton);
        progressBar = (ProgressBar) findViewById(R.id.mcq_indicator);
        viewPager = (NoSwipeViewPager) findViewById(R.id.mcq_pager);
        soundToggleView = (ImageView) findViewById(R.id.sounds_on_image_view);
        // The icon starts from the stored sound setting, and the click listener below keeps the
        // icon and the setting in step.
        if (SoundPlayer.getInstance().isSoundEnabled(getApplicationContext())) soundToggleView.setImageResource(R.drawable.icon_sounds);

        else soundToggleView.setImageResource(R.drawable.sound_mute);
        soundToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Muting stores false under "sound" and stops the background sound; unmuting
                // stores true first and then calls playSoundIfEnabled.
                if (SoundPlayer.getInstance().isSoundEnabled(getApplicationContext())) {

                    SoundPlayer.getInstance();
                    ContentProviderPreferences.getInstance(getApplicationContext()).put("sound", Boolean.FALSE);
                    SoundPlayer.getInstance();
                    BackgroundSoundController.stop(getApplicationContext());
                    soundToggleView.setImageResource(R.drawable.sound_mute);

                } else {

                    SoundPlayer.getInstance();
                    ContentProviderPreferences.getInstance(getApplicationContext()).put("sound", Boolean.TRUE);

                    SoundPlayer.getInstance().playSoundIfEnabled(getApplicationContext());
                    soundToggleView.setImageResource(R.drawable.icon_sounds);

                }

            }
        });

        adapter = new SectionPagerAdapter(getSupportFragmentManager(), questionCount, questions,caseId,caseType==1?false:true);

        viewPager.setAdapter(adapter);

        questionNumberView.setText(getString(R.string.mcq_question_number, 1, questionCount));
        currentPosition = viewPager.getCurrentItem() + 1;
        // Each question is worth 10 progress units and each onSuccess call adds 10: with 5
        // questions the maximum is 50, and three calls give 30.
        progressBar.setMax(questionCount * 10);
        progressBar.setProgress(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // The pager index is zero-based, so index 4 of a 5-question quiz shows position 5
                // of 5.
                currentPosition = i + 1;
                questionNumberView.setText(getString(R.string.mcq_question_number, currentPosition, questionCount));
                if (currentPosition == questionCount) {
                    // Reaching the last page sets a static flag on McqQuestionFragment, shared by
                    // all its instances; nothing here resets it.
                    McqQuestionFragment.resultsShown = true;
                }
            }


            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreenView(this, "MCQ answer");
        SoundPlayer.getInstance().playSoundIfEnabled(getApplicationContext());
    }


    @Override
    public void onPause() {
        super.onPause();
      SoundPlayer.getInstance();
      BackgroundSoundController.stop(getApplicationContext());
    }

    @Override
    public final void showNextQuestion() {
    // Moves one page forward with no scroll animation; on the last page the index stays where it
    // is.
    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1,false);
    }


    @Override
    public final void onSuccess() {

        progressBar.setProgress(progressBar.getProgress()+10);

    }



    @Override
    public final void onSelected(Comment comment,String tag, boolean isCorrect) {
        // The order of calls fixes the order of both answer lists.
        if (isCorrect) {

            correctCount++;


        }

        userAnswers.add(comment);
        selectedAnswers.add(tag);
        AppLogger.debug("USER ANSWER "+comment.getUserAnswer());
    }

    @Override
    public void onSaveInstanceState(Bundle state) {

        // Uses the same keys as createIntent so the fallback in onCreate can read them back from
        // the saved state.
        state.putStringArrayList("case_speciality",specialities);
        state.putInt("case_type",caseType);
        state.putString("id", caseId);
        super.onSaveInstanceState(state);

    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        caseId = state.getString("id");
        specialities= state.getStringArrayList("case_speciality");
        caseType = state.getInt("case_type");
        // The three keys are copied into fields and removed from the bundle before it is passed to
        // the superclass.
        state.remove("case_speciality");
        state.remove("case_type");
        state.remove("id");
        super.onRestoreInstanceState(state);
    }

    @Override
    public final void onError() {
        // Each question is worth 10 points: with 4 questions and 3 correct answers, possibleScore
        // is 40 and currentScore is 30.
        final int possibleScore = questionCount * 10;
        final int currentScore = correctCount * 10;
        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(MCQquestionActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.normal_loading_message));
        // In the submission, offset carries the earned score and limit the possible score,
        // alongside the answers and their tags.
        FeedResponse cc = new FeedResponse();
        cc.id = caseId;
        cc.comments = userAnswers;
        cc.tags = selectedAnswers;

        cc.offset = currentScore;
        cc.limit = possibleScore;
        DailyRoundApplication.getInstance().getDataStore().submit(cc,new ResultCallback<FeedResponse>() {
            @Override
            public void onResult(FeedResponse response) {


                // The first local-user row's totals are raised by this attempt: 120 of 200 before
                // and 30 of 40 now gives setRange(150, 240). With no row, the totals are left as
                // they are.
                Cursor pp = getContentResolver().query(ContentUris.LocalUserUris.notifyOnUri, null, null, null, null);

                if (pp != null) {
                    if (pp.moveToFirst()) {

                        int prevoius_possible_score = pp.getInt(pp.getColumnIndexOrThrow("total_possible_score"));
                        int previous_score = pp.getInt(pp.getColumnIndexOrThrow("total_score"));
                        DailyRoundApplication.getInstance().getUserRepository().setRange(previous_score + currentScore, prevoius_possible_score + possibleScore);
                    }
                    pp.close();
                }

                // Setting the speciality results
                if(specialities!=null) {
                    for (int i = 0; i < specialities.size(); i++) {
                        // An existing speciality row's totals are raised the same way; if no row
                        // matches, updateAt starts that speciality from this attempt's scores
                        // alone.
                        Cursor c = getContentResolver().query(ContentUris.AttSpecialityUris.notifyOnUri, null, "attemted_speciality=?", new String[]{specialities.get(i)}, null);


                        if (c != null && c.moveToFirst()) {


                                int prevoius_possible_score = c.getInt(c.getColumnIndexOrThrow("speciality_possible_score"));
                                int previous_score = c.getInt(c.getColumnIndexOrThrow("speciality_total_score"));
                                c.close();
                                DailyRoundApplication.getInstance().getUserRepository().updateAt(previous_score + currentScore, prevoius_possible_score + possibleScore, specialities.get(i));
                        } else {
                                if (c != null) c.close();
                                DailyRoundApplication.getInstance().getUserRepository().updateAt(currentScore, possibleScore, specialities.get(i));
                        }


                    }
                }
                if (progressDialog.isShowing()) progressDialog.cancel();
                // The results screen receives this attempt's scores, the specialities and the case
                // id; this activity then finishes so back does not return to the quiz.
                Intent newIntent = new Intent(MCQquestionActivity.this, MCQResultsActivity.class);
                newIntent.putExtra("attempted_speciality", specialities);
                newIntent.putExtra("current_possible_score", possibleScore);
                newIntent.putExtra("current_total_score", currentScore);
                newIntent.putExtra("case_id",caseId);
                startActivity(newIntent);
                MCQquestionActivity.this.finish();
            }
        });




    }
}
