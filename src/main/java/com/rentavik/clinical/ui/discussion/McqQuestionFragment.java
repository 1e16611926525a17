/*
 * Presents one four-option multiple-choice question taken from a serialized Comment, colours the
 * chosen option against the correct one, and then offers explanation, continue and, optionally,
 * case-detail buttons. The host activity must implement both LoadCallbacks and ActionListener,
 * since onAttach casts it to each. onCreateView binds the views. onActivityCreated reads the
 * question, case id and footer flag from saved state or arguments, fills the option buttons, tags
 * them 0 to 3 and sizes and loads the optional image, and only then calls setupListeners, whose
 * touch handler depends on those tags. The first completed tap on an option locks all four buttons
 * and reports the answer to both listeners.
 */
package com.rentavik.clinical.ui.discussion;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.callbacks.ActionListener;
import com.rentavik.clinical.callbacks.LoadCallbacks;
import com.rentavik.clinical.profile.Comment;
import com.rentavik.clinical.ui.activity.CaseDetailDialog;
import com.rentavik.clinical.ui.activity.FullScreenImageActivity;
import com.rentavik.clinical.ui.customviews.CustomButtonFlat;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.util.SoundPlayer;
import com.rentavik.clinical.util.TypefaceProvider;
import com.rentavik.pedrounds.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class McqQuestionFragment extends androidx.fragment.app.Fragment {

    private static final String TAG = McqQuestionFragment.class.getSimpleName();

    private LoadCallbacks listener;
    private ActionListener answerListener;

    /**
     * Letter prefixes by button index; question.options needs at least four entries because
     * onActivityCreated indexes it from 0 to 3.
     */
    private static final String[] OPTION_LETTERS = new String[]{"A", "B", "C", "D"};
    Comment question;

    private String caseId;

    private TextView questionTitle;
    private View imageContainer;

    private Button viewCaseButton;
    private Button explanationButton;
    private Button continueButton;
    /**
     * Kept in the order A, B, C, D; the index in this array is also the tag that onTouch maps to
     * "option_1" through "option_4".
     */
    private CustomButtonFlat[] answerButtons;

    /**
     * Static, so one value is shared by every instance of this fragment; it is public so other
     * code can set it, and each onCreateView resets it to false.
     */
    public static boolean resultsShown = false;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private Vibrator vibrator;
    private boolean showFooter;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement LoadCallbacks or
        // ActionListener.
        this.listener = (LoadCallbacks) context;
        this.answerListener = (ActionListener) context;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mcq_questions, container, false);
        this.vibrator = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);
        this.questionTitle = (RoundsTextView) root.findViewById(R.id.mcq_question_title_textView);
        TypefaceProvider provider = TypefaceProvider.getInstance(getActivity());
        this.questionTitle.setTypeface(provider.getDefaultTypefaceAlt());

        this.imageContainer = root.findViewById(R.id.container_image);

        this.viewCaseButton = (Button) root.findViewById(R.id.mcq_question_viewCaseButton);
        this.viewCaseButton.setTypeface(TypefaceProvider.getDefaultTypefaceAlt());

        this.explanationButton = (Button) root.findViewById(R.id.mcq_question_explanationButton);
        this.explanationButton.setTypeface(TypefaceProvider.getDefaultTypefaceAlt());

        this.continueButton = (Button) root.findViewById(R.id.mcq_question_continueButton);
        this.continueButton.setTypeface(TypefaceProvider.getDefaultTypefaceAlt());

        this.answerButtons = new CustomButtonFlat[4];
        this.answerButtons[0] = (CustomButtonFlat) root.findViewById(R.id.answerA);
        this.answerButtons[1] = (CustomButtonFlat) root.findViewById(R.id.answerB);
        this.answerButtons[2] = (CustomButtonFlat) root.findViewById(R.id.answerC);
        this.answerButtons[3] = (CustomButtonFlat) root.findViewById(R.id.answerD);
        // Clears the shared flag so a new question starts with Continue moving on to the next
        // question.
        resultsShown = false;


        // Images are cached both in memory and on disk, so reopening the same question need not
        // download the image again.
        final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        this.imageOptions = builder.build();
        this.imageLoader = ImageLoader.getInstance();

        return root;

    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releases the shared SoundPlayer singleton, the same one playCorrectSound fills with a
        // new MediaPlayer.
        SoundPlayer.getInstance().release();

    }

    @Override
    public final void onResume() {
        super.onResume();

        Analytics.trackScreenView(getActivity(), "MCQ");
    }

    private void setupListeners() {
        final View.OnTouchListener optionsListener = new View.OnTouchListener() {
            // Nothing plays when sound is disabled; otherwise any earlier MediaPlayer on the
            // shared SoundPlayer is released before a new one is created, so repeated correct
            // answers do not leave old players holding audio resources.
            private void playCorrectSound() {
                if (SoundPlayer.getInstance().isSoundEnabled(getActivity())) {
                    SoundPlayer player = SoundPlayer.getInstance();
                    androidx.fragment.app.FragmentActivity activity = getActivity();
                    if (player.mediaPlayer != null) {
                        player.mediaPlayer.release();
                    }
                    player.mediaPlayer = null;
                    player.mediaPlayer = MediaPlayer.create(activity, R.raw.correct_option_click_sound);
                    player.mediaPlayer.start();
                }
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String selectedOption = "";
                String correctAnswer = "";
                CustomButtonFlat button = (CustomButtonFlat) v;
                // The tag set in onActivityCreated picks both forms of the answer: tag 2 gives
                // selectedOption "3" for the listener and correctAnswer "option_3" for comparison
                // and storage; a tag outside 0 to 3 throws.
                switch ((Integer) v.getTag()) {
                    case 0:
                        selectedOption = "1";
                        correctAnswer = "option_1";
                        break;
                    case 1:
                        selectedOption = "2";
                        correctAnswer = "option_2";
                        break;
                    case 2:
                        selectedOption = "3";
                        correctAnswer = "option_3";
                        break;
                    case 3:
                        selectedOption = "4";
                        correctAnswer = "option_4";
                        break;
                    default:
                        throw new IllegalStateException("impossible state " + v.getTag());
                }
                // Consuming ACTION_DOWN is what lets the view receive the matching ACTION_UP;
                // other actions such as move or cancel fall through and return false.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    button.setRippleSpeed(10f);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The tapped button is painted as wrong first; the matching branch below
                    // repaints it as correct when it was the right one.
                    button.setBackgroundResource(R.color.wrong_mcq_color);
                    button.setRippleSpeed(10f);
                    explanationButton.setVisibility(View.VISIBLE);
                    continueButton.setVisibility(View.VISIBLE);
                    viewCaseButton.setVisibility(View.INVISIBLE);
                    // Removing every option's listener locks the answer, so only the first release
                    // is scored.
                    for (CustomButtonFlat button1 : answerButtons)
                        button1.setOnTouchListener(null);
                    // Stores the "option_N" form, the same form that correctOption is compared
                    // with.
                    question.selectedOption = correctAnswer;
                    listener.onSuccess();
                    // correctOption is matched ignoring case, while correctAnswer is always lower
                    // case. For example, correctOption "OPTION_2" with tag 0 reaches the second
                    // branch, leaves the tapped button painted wrong, paints answerButtons[1] as
                    // correct, reports ("1", false) and vibrates for 100 ms. If correctOption
                    // matches none of the four, onSelected is never called.
                    if (question.correctOption.equalsIgnoreCase("option_1")) {
                        if ("option_1".equals(correctAnswer)) {
                            button.setBackgroundResource(R.color.correctMCQAnswer);
                            answerListener.onSelected(question, selectedOption, true);
                            playCorrectSound();
                        } else {
                            button.setBackgroundResource(R.color.wrong_mcq_color);
                            answerButtons[0].setBackgroundResource(R.color.correctMCQAnswer);
                            answerListener.onSelected(question, selectedOption, false);
                            vibrator.vibrate(100);
                        }

                    } else if (question.correctOption.equalsIgnoreCase("option_2")) {
                        if ("option_2".equals(correctAnswer)) {
                            button.setBackgroundResource(R.color.correctMCQAnswer);
                            answerListener.onSelected(question, selectedOption, true);
                            playCorrectSound();
                        } else {
                            button.setBackgroundResource(R.color.wrong_mcq_color);
                            answerButtons[1].setBackgroundResource(R.color.correctMCQAnswer);
                            answerListener.onSelected(question, selectedOption, false);
                            vibrator.vibrate(100);
                        }

                    } else if (question.correctOption.equalsIgnoreCase("option_3")) {
                        if ("option_3".equals(correctAnswer)) {
                            button.setBackgroundResource(R.color.correctMCQAnswer);
                            answerListener.onSelected(question, selectedOption, true);
                            playCorrectSound();
                        } else {
                            button.setBackgroundResource(R.color.wrong_mcq_color);
                            answerButtons[2].setBackgroundResource(R.color.correctMCQAnswer);
                            answerListener.onSelected(question, selectedOption, false);
                            vibrator.vibrate(100);
                        }

                    } else if (question.correctOption.equalsIgnoreCase("option_4")) {
                        if ("option_4".equals(correctAnswer)) {
                            button.setBackgroundResource(R.color.correctMCQAnswer);
                            answerListener.onSelected(question, selectedOption, true);
                            playCorrectSound();
                        } else {
                            button.setBackgroundResource(R.color.wrong_mcq_color);
                            answerButtons[3].setBackgroundResource(R.color.correctMCQAnswer);
                            answerListener.onSelected(question, selectedOption, false);
                            vibrator.vibrate(100);

                        }

                    }

                }
                // Returning false after the release leaves the event to the button's own handling.
                return false;
            }
        };
        for (CustomButtonFlat button1 : answerButtons)
            button1.setOnTouchListener(optionsListener);

        // Without the footer the case button is hidden and gets no click listener.
        if (!showFooter) {
            // hide
            viewCaseButton.setVisibility(View.INVISIBLE);
        } else {
            // display
            viewCaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics analytics = Analytics.instance;
                    analytics.action = ActionName.caseAction;
                    // Records the case action with the case id as screen name before the dialog
                    // opens.
                    analytics.setScreenName(caseId).setEventName("PopupView");
                    new CaseDetailDialog(getActivity(), caseId).show();
                }
            });
        }

        this.explanationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics analytics = Analytics.instance;
                analytics.action = ActionName.caseAction;
                analytics.setScreenName(caseId).setEventName("Explanation");
                final androidx.appcompat.app.AppCompatDialog dialog = new androidx.appcompat.app.AppCompatDialog(getActivity(), R.style.Theme_AppCompat_Light_Dialog);

                dialog.setContentView(R.layout.explanation_layout);
                RoundsTextView title = (RoundsTextView) dialog.findViewById(R.id.explanation_title);
                title.setTextColor(requireContext().getResources().getColor(R.color.text_primary));
                TypefaceProvider provider = TypefaceProvider.getInstance(getActivity());
                title.setTypeface(provider.getBoldTypefaceAlt());
                // Tapping the title also closes the dialog.
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                RoundsTextView explanationText = (RoundsTextView) dialog.findViewById(R.id.explanation_text);
                explanationText.setTextColor(requireContext().getResources().getColor(R.color.text_secondary));
                provider = TypefaceProvider.getInstance(getActivity());
                explanationText.setTypeface(provider.getDefaultTypefaceAlt());
                explanationText.setText(question.explanation);
                // close the dialog when touched outside
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

            }
        });
        this.continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.instance.setActionName("CaseQuestion").setScreenName(question.id).setEventName("Continue");
                // Once results are shown, Continue calls onError and is relabelled "Results";
                // before that it calls showNextQuestion.
                if (resultsShown) {
                    listener.onError();
                    continueButton.setCompoundDrawables(null, null, null, null);
                    continueButton.setText("Results");
                } else {
                    listener.showNextQuestion();
                }
            }
        });
    }

    /**
     * The three keys match those in onSaveInstanceState, so onActivityCreated reads a saved-state
     * bundle and an argument bundle the same way; the Comment is stored by serialization.
     */
    public static androidx.fragment.app.Fragment newInstance(Comment question, String caseId, boolean showFooter) {
        androidx.fragment.app.Fragment fragment = new McqQuestionFragment();
        Bundle args = new Bundle();
        args.putSerializable("bundle_key_question", question);
        args.putString("bundle_key_caseid", caseId);
        args.putBoolean("bundle_key_show_footer", showFooter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;
        this.question = (Comment) args.getSerializable("bundle_key_question");
        this.caseId = args.getString("bundle_key_caseid");
        // The fallback is the current field value, false for a fresh instance.
        this.showFooter = args.getBoolean("bundle_key_show_footer", showFooter);

        if (question != null) {
            // populate the question text.
            this.questionTitle.setText(question.text);
            final Resources resources = requireContext().getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // Converts 15 dp to pixels: at density 2.0 this gives 30 px, applied on all four sides
            // of every option.
            float px = 15 * metrics.density;
            int padding = Math.round(px);
            Log.d(TAG, " Value for padding in pixels is = " + padding);
            for (int i = 0; i < 4; i++) {
                // set the padding for the four options in dp
                CustomButtonFlat button = this.answerButtons[i];
                button.setPadding(padding, padding, padding, padding);
                button.setTextTypeFace(getActivity());
                button.setTextSize(18f);
                button.setText(" " + OPTION_LETTERS[i] + ". " + question.options[i]);
                // onTouch switches on these tags, so they must be set before setupListeners
                // installs the touch listener.
                button.setTag(i);
            }
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            float screenWidth = dm.widthPixels;
            // Default image height in pixels, kept when the size fields are missing or unparsable,
            // or when the width is not positive.
            float screenHeight = 400;
            try {
                int width = Integer.parseInt(question.imageWidth);
                if (width > 0) {
                    // Scales the height to the full screen width while keeping the aspect ratio: a
                    // 1080 px wide screen and an 800 by 600 image give 1080 × 600 / 800 = 810 px.
                    screenHeight = screenWidth * Integer.parseInt(question.imageHeight) / width;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (question.imageUrl != null && question.imageUrl.length() > 0) {
                    imageContainer.getLayoutParams().height = (int) screenHeight;
                    imageContainer.getLayoutParams().width = (int) screenWidth;
                    ((ImageView) imageContainer.findViewById(R.id.image)).setImageResource(R.drawable.image_place_holder);
                    imageContainer.setVisibility(View.VISIBLE);
                    // The placeholder set above stays until the loader replaces it, while
                    // imageLoadingListener shows and hides the progress spinner.
                    imageLoader.displayImage(question.imageUrl, (ImageView) imageContainer.findViewById(R.id.image), imageOptions, imageLoadingListener);
                } else {
                    imageContainer.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any failure while sizing the image area or starting the load hides the image
                // area instead of breaking the screen.
                e.printStackTrace();
                imageContainer.setVisibility(View.GONE);
            }
            // Opens the same URL full screen; the container only receives clicks while it is
            // visible.
            imageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = FullScreenImageActivity.createSingleImageIntent(getActivity(), question.imageUrl);
                    startActivity(intent);
                }
            });
        }
        // Listeners are installed after the tags and texts above, and before super is called.
        setupListeners();

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Shows the spinner inside the image container while loading and hides it on completion or
     * failure; cancellation leaves it as it was.
     */
    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadingListener = new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            final View spinner = imageContainer.findViewById(R.id.progressBarDownload);
            spinner.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            final View spinner = imageContainer.findViewById(R.id.progressBarDownload);
            spinner.setVisibility(View.GONE);
            if (failReason != null) {
                try {
                    // An IO error is reported as a connection problem, and any other failure type
                    // as a generic image-loading error; any exception while building the toast is
                    // ignored.
                    boolean noInternet = failReason.getType() == com.nostra13.universalimageloader.core.assist.FailReason.FailType.IO_ERROR;
                    String message = getActivity().getString(noInternet ? R.string.please_check_internet_settings : R.string.error_image_loading);
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            final View spinner = imageContainer.findViewById(R.id.progressBarDownload);
            spinner.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };


    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Writes the same three keys as newInstance, so onActivityCreated restores the question,
        // case and footer flag after recreation.
        outState.putSerializable("bundle_key_question", question);
        outState.putString("bundle_key_caseid", caseId);
        outState.putBoolean("bundle_key_show_footer", showFooter);
        super.onSaveInstanceState(outState);

    }
}
