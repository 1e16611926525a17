/*
 * Binds a poll talk to a feed card: the author header, publish time, title, truncated description,
 * an optional image gallery and four answer options. How the options look depends on whether the
 * talk already carries the user's answer. The constructor gives each option view two string tags.
 * bindPollOption compares the talk's right answer and the user's answer against those tags, and
 * refreshCheckboxes compares the tapped selection held in selectedAnswer. Each bind resets that
 * selection and the check button. The check button's listener then rebinds all four options with
 * the user's pick, disables itself and submits an AnswerRequest.
 */
package com.rentavik.clinical.rounds.viewholder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.model.ApiResult;
import com.rentavik.clinical.content.model.Talk;
import com.rentavik.clinical.content.model.Thumbnail;
import com.rentavik.clinical.model.profile.DoctorProfile;
import com.rentavik.clinical.network.request.talk.AnswerRequest;
import com.rentavik.clinical.services.ImageHelper;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activities.talk.TalkDetailActivity;
import com.rentavik.clinical.ui.adapter.ImagePagerAdapter;
import com.rentavik.clinical.ui.assist.SnappyLinearLayoutManager;
import com.rentavik.clinical.ui.customviews.CircleImageView;
import com.rentavik.clinical.ui.customviews.PollOptionView;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.customviews.SnappyRecyclerView;
import com.rentavik.clinical.ui.helper.RoundsRequestManager;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.clinical.util.DebugLog;
import com.rentavik.clinical.util.RoundsViewHelper;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.clinical.util.TimeFormatter;
import com.rentavik.pedrounds.R;

public final class RoundsPollViewHolder extends RoundsActionViewHolder {

    private CircleImageView userImage;
    private TextView userName;
    private TextView publishedInfo;
    private TextView specialty;
    private TextView pollTitle;
    private TextView pollDescription;
    SnappyRecyclerView pollGallery;
    private View userBadge;
    View checkButton;
    private View moreButton;
    private TextView chooseAnswerLabel;
    /**
     * Text the label has in the layout, read once in the constructor so bind can restore it after
     * a result message such as "Aww, wrong answer." has replaced it.
     */
    private CharSequence chooseAnswerPrompt;
    PollOptionView option4;
    PollOptionView option3;
    PollOptionView option2;
    PollOptionView option1;
    ImagePagerAdapter adapter;
    /**
     * The poll_my_answer tag of the option tapped since the last bind. Each bind resets it to
     * null, and the check button will not submit while it is empty.
     */
    String selectedAnswer;

    public RoundsPollViewHolder(View itemView) {
        super(itemView);
        userImage = (CircleImageView) itemView.findViewById(R.id.rounds_user_image);
        userName = (RoundsTextView) itemView.findViewById(R.id.rounds_user_name);
        publishedInfo = (RoundsTextView) itemView.findViewById(R.id.rounds_user_published_info);
        specialty = (RoundsTextView) itemView.findViewById(R.id.rounds_user_specialty);
        pollTitle = (RoundsTextView) itemView.findViewById(R.id.layout_rounds_poll_title);
        pollDescription = (RoundsTextView) itemView.findViewById(R.id.layout_rounds_poll_description);
        userName = (RoundsTextView) itemView.findViewById(R.id.rounds_user_name);
        pollGallery = itemView.findViewById(R.id.layout_rounds_poll_gallery);
        userBadge = itemView.findViewById(R.id.rounds_user_badge);
        checkButton = itemView.findViewById(R.id.layout_rounds_poll_check_button);
        moreButton = itemView.findViewById(R.id.rounds_user_more_button);
        chooseAnswerLabel = (RoundsTextView)itemView.findViewById(R.id.layout_rounds_poll_choose_answer_label);
        chooseAnswerPrompt = chooseAnswerLabel.getText();
        option4 = (PollOptionView) itemView.findViewById(R.id.layout_rounds_poll_option_4);
        option3 = (PollOptionView) itemView.findViewById(R.id.layout_rounds_poll_option_3);
        option2 = (PollOptionView) itemView.findViewById(R.id.layout_rounds_poll_option_2);
        option1 = (PollOptionView) itemView.findViewById(R.id.layout_rounds_poll_option_1);
        // Tags under poll_right_answer are matched against the talk's answer to find the correct
        // option. The poll_my_answer tags below are matched against the user's answer, and a tap
        // stores one of them as the selection.
        option1.setTag(R.id.poll_right_answer, getString(R.string.tag_right_answer_option_1));
        option2.setTag(R.id.poll_right_answer, getString(R.string.tag_right_answer_option_2));
        option3.setTag(R.id.poll_right_answer, getString(R.string.tag_right_answer_option_3));
        option4.setTag(R.id.poll_right_answer, getString(R.string.tag_right_answer_option_4));

        option1.setTag(R.id.poll_my_answer, getString(R.string.tag_my_answer_option_1));
        option2.setTag(R.id.poll_my_answer, getString(R.string.tag_my_answer_option_2));
        option3.setTag(R.id.poll_my_answer, getString(R.string.tag_my_answer_option_3));
        option4.setTag(R.id.poll_my_answer, getString(R.string.tag_my_answer_option_4));
        // The gallery keeps one adapter for the holder's lifetime; each bind only changes its
        // images and click listener.
        pollGallery.setLayoutManager(new SnappyLinearLayoutManager(itemView.getContext()));
        adapter = new ImagePagerAdapter(itemView.getContext());
        pollGallery.setAdapter(adapter);
    }

    @Override
    protected final void openDetail(Context context, Talk talk, boolean tapped) {
        // With no inherited activity the detail screen is started directly. Otherwise the intent
        // gets the has_transition extra and is handed to the activity's onIntentReady instead of
        // being started here.
        if (activity == null) {
            context.startActivity(TalkDetailActivity.createIntentWithTapped(context, talk.recordId, tapped, talk.title));
        } else {
            Intent intent = TalkDetailActivity.createIntentWithTapped(context, talk.recordId, tapped, talk.title);
            intent.putExtra("has_transition", true);
            activity.onIntentReady(intent);
        }
    }

    @Override
    public final void bind(final Talk talk) {
        // Taps on the avatar, name or specialty open the author's profile screen, built from the
        // talk's userId.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                String userId = talk.userId;
                Intent intent = SingleFragmentActivity.createIntent(itemView.getContext(), userId);
                itemView.getContext().startActivity(intent);
            }
        };
        userImage.setOnClickListener(onClickListener);
        userName.setOnClickListener(onClickListener);
        specialty.setOnClickListener(onClickListener);

        bindPublishedStatus(talk);
        DoctorProfile userDetails = talk.userDetails;
        if (userDetails != null) {
            String url = userDetails.profilePic;
            ImageHelper.loadUserAvatar((RoundsRequestManager) Glide.with(itemView.getContext()),
                    userDetails.firstName, userDetails.lastName, url, userImage);
            String name = TextFormatter.getSummaryName(userDetails);
            userName.setText(name);
            // The specialty line stays blank when AppUtils lists the specialty, and otherwise
            // shows the profile's display title.
            if (AppUtils.getInstance().isSpecialtyListed(userDetails.specialty)) {
                specialty.setText("");
            } else {
                specialty.setText(userDetails.getDisplayTitle());
            }
            userBadge.setVisibility(userDetails.isFollowing() ? View.VISIBLE : View.GONE);
        } else {
            // Without author details every header view is cleared, so no value from an earlier
            // bind stays on the card.
            Glide.with(itemView.getContext()).clear(userImage);
            userImage.setImageDrawable(null);
            userName.setText("");
            specialty.setText("");
            userBadge.setVisibility(View.GONE);
        }

        publishedInfo.setText(TimeFormatter.timeAgo(talk.publishedOn));

        RoundsViewHelper.bindTitle(pollTitle, talk);
        RoundsViewHelper.bindTruncatedText(pollDescription, talk);

        final Thumbnail[] thumbnails = talk.multiThumbnails;
        boolean hasThumbnails = thumbnails != null && thumbnails.length > 0;
        if (hasThumbnails) {
            adapter.itemClickListener = new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    openDetail(v.getContext(), talk, false);
                }
            };
            // INVISIBLE keeps the gallery's space in the layout while the images are set later, in
            // a runnable posted to the view's message queue. The two debug lines log how long the
            // runnable waited and how long setImages took.
            pollGallery.setVisibility(View.INVISIBLE);
            final long postTime = System.currentTimeMillis();
            pollGallery.post(new Runnable() {
                @Override
                public void run() {
                    pollGallery.setVisibility(View.VISIBLE);
                    long animationRun = System.currentTimeMillis();
                    adapter.setImages(thumbnails);
                    long time = System.currentTimeMillis();
                    DebugLog.debug("Queue Execution Time : " + (animationRun - postTime));
                    DebugLog.debug("Gallery Load time : " + (time - animationRun));
                }
            });
        } else {
            // Null or empty multiThumbnails removes the gallery from the layout.
            pollGallery.setVisibility(View.GONE);
        }

        boolean answered = !TextUtils.isEmpty(talk.myAnswer);
        // Passing null as the selection gives the percentages for the talk as it stands. Indices 0
        // to 3 belong to option1 to option4.
        int[] percentages = RoundsViewHelper.computeAnswerPercentages(talk, itemView.getResources(), null);

        // Per-bind reset: the check button is enabled and the prompt visible only while the talk
        // is unanswered, the prompt text is restored, and the selection is cleared before the
        // marks are redrawn. The option binds below run after this refresh, so an answered talk's
        // result marks replace the cleared ones.
        checkButton.setEnabled(!answered);
        chooseAnswerLabel.setVisibility(answered ? View.INVISIBLE : View.VISIBLE);
        chooseAnswerLabel.setText(chooseAnswerPrompt);
        checkButton.setSelected(false);
        selectedAnswer = null;
        refreshCheckboxes();
        checkButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Submitting needs a tapped option; without one, a short toast asks for one.
                if (TextUtils.isEmpty(selectedAnswer)) {
                    Toast.makeText(view.getContext(), R.string.toast_choose_an_option, Toast.LENGTH_SHORT).show();
                } else {
                    // Percentages are recomputed with the pick passed in. With animate true, each
                    // option shows its bar with animation, marks the pick as right or wrong and
                    // sets the label to the result text.
                    int[] percentages = RoundsViewHelper.computeAnswerPercentages(talk, itemView.getResources(), selectedAnswer);
                    bindPollOption(option1, talk.option1, talk.answer, selectedAnswer, percentages[0], true);
                    bindPollOption(option2, talk.option2, talk.answer, selectedAnswer, percentages[1], true);
                    bindPollOption(option3, talk.option3, talk.answer, selectedAnswer, percentages[2], true);
                    bindPollOption(option4, talk.option4, talk.answer, selectedAnswer, percentages[3], true);

                    // Disabling the button before the request is sent stops further taps from
                    // submitting the pick again from this bind.
                    checkButton.setEnabled(false);
                    DailyRoundApplication.getInstance().getDataStore().submit(
                            new AnswerRequest(talk, selectedAnswer), new ResultCallback() {
                                @Override
                                public void onResult(Object response) {
                                    ((ApiResult) response).isSuccess();
                                }
                            });
                }
            }
        });

        bindPollOption(option1, talk.option1, talk.answer, talk.myAnswer, percentages[0], false);
        bindPollOption(option2, talk.option2, talk.answer, talk.myAnswer, percentages[1], false);
        bindPollOption(option3, talk.option3, talk.answer, talk.myAnswer, percentages[2], false);
        bindPollOption(option4, talk.option4, talk.answer, talk.myAnswer, percentages[3], false);

        bindActions(talk);

        OnClickListener onCardClickListener = new OnClickListener() {
            @Override
            public final void onClick(View v) {
                openDetail(v.getContext(), talk, false);
            }
        };
        itemView.setOnClickListener(onCardClickListener);
        // Gallery image taps share the card's listener, so both open the detail screen with tapped
        // false.
        adapter.itemClickListener = onCardClickListener;

        RoundsViewHelper.setShareOnClick(moreButton, talk);
    }

    /**
     * Shows one option. Whether it counts as answered comes from myAnswer alone, so the same call
     * renders the stored answer (animate false) and a fresh pick from the check button (animate
     * true). Example: talk.answer matches option3's right tag, the pick is option2's my tag, and
     * animate is true. Option2 gets state 2 and the label reads the wrong-answer text, option3
     * gets 1 and the others 0. With animate false the user's own option gets no mark of its own
     * and the label text is left as it is.
     */
    private void bindPollOption(PollOptionView pollOptionView, String optionValue, String answer,
                                String myAnswer, int percentage, boolean animate) {
        boolean correctAnswer = pollOptionView.getTag(R.id.poll_right_answer).equals(answer);
        boolean myAnswerOption = pollOptionView.getTag(R.id.poll_my_answer).equals(myAnswer);
        boolean answered = !TextUtils.isEmpty(myAnswer);

        pollOptionView.setOption(optionValue);
        if (answered) {
            // The percentage arrives as a whole percent and is scaled to a fraction, so 40 becomes
            // 0.4f.
            pollOptionView.setPercentage(percentage / 100f, animate);
            // Once the talk is answered the option takes no more taps, so it can't be picked
            // again.
            pollOptionView.setOnClickListener(null);
            pollOptionView.setClickable(false);
            // checkbox states: 0 none, 1 correct answer, 2 wrong pick
            if (myAnswerOption && animate) {
                pollOptionView.setCheckbox(correctAnswer ? 1 : 2);
                chooseAnswerLabel.setText(correctAnswer ? "Congrats, Correct answer" : "Aww, wrong answer.");
            } else {
                pollOptionView.setCheckbox(correctAnswer ? 1 : 0);
            }
        } else {
            // While unanswered, a tap stores this view's my-answer tag as the selection. It then
            // redraws the marks so only this option shows the chosen mark, and puts the check
            // button in its selected state.
            pollOptionView.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    selectedAnswer = (String) v.getTag(R.id.poll_my_answer);
                    refreshCheckboxes();
                    checkButton.setSelected(true);
                }
            });
            // Unanswered options hide the filler bar and percent, so no results show before a
            // pick.
            pollOptionView.hideFillerAndPercent();
        }
    }

    /**
     * Redraws the marks of all four options from selectedAnswer: 3 on the option whose my-answer
     * tag matches, 0 on the rest. Both bind and each option tap run it, and it overwrites any
     * right or wrong marks already set.
     */
    final void refreshCheckboxes() {
        PollOptionView[] options = new PollOptionView[]{option1, option2, option3, option4};
        for (PollOptionView option : options) {
            boolean answer = TextFormatter.equalsNonNull(selectedAnswer, (String) option.getTag(R.id.poll_my_answer));
            // 3 marks the currently chosen option, 0 clears it
            if (answer) {
                option.setCheckbox(3);
            } else {
                option.setCheckbox(0);
            }
        }
    }
}
