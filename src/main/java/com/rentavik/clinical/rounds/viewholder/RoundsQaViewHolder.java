/*
 * Binds a question-and-answer talk to a feed card: publish status and time, the title, the
 * inherited gallery binding and a list of answer rows rebuilt on each call. Each comment becomes
 * one inflated row. The row uses the verified layout when the comment's featured flag is set, and
 * the unverified one otherwise. A card tap opens the talk's detail screen, and the more button
 * gets the share action.
 */
package com.rentavik.clinical.rounds.viewholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.rentavik.clinical.featured.FeaturedItem;
import com.rentavik.clinical.content.model.Talk;
import com.rentavik.clinical.model.profile.DoctorProfile;
import com.rentavik.clinical.services.ImageHelper;
import com.rentavik.clinical.ui.activities.talk.TalkDetailActivity;
import com.rentavik.clinical.ui.customviews.CircleImageView;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.helper.RoundsRequestManager;
import com.rentavik.clinical.util.RoundsViewHelper;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.clinical.util.TimeFormatter;
import com.rentavik.pedrounds.R;

public final class RoundsQaViewHolder extends RoundsActionViewHolder {
    private TextView publishedInfo;
    private TextView qaTitle;
    private View moreButton;

    public RoundsQaViewHolder(View itemView) {
        super(itemView);

        publishedInfo = (RoundsTextView) itemView.findViewById(R.id.rounds_user_published_info);
        qaTitle = (RoundsTextView) itemView.findViewById(R.id.layout_rounds_qa_title);
        moreButton = itemView.findViewById(R.id.rounds_user_more_button);
    }

    @Override
    protected final void openDetail(Context context, Talk talk, boolean tapped) {
        // Without the inherited activity the detail screen starts directly. With one, the intent
        // gets has_transition and goes to onIntentReady instead.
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
        // A null talk leaves every view as the previous bind left it.
        if (talk != null) {
            bindPublishedStatus(talk);
            publishedInfo.setText(TimeFormatter.timeAgo(talk.publishedOn));
            RoundsViewHelper.bindTitle(qaTitle, talk);
            bindWithGallery(talk, false);
            FeaturedItem[] answers = talk.comments;
            if (answers != null && answers.length != 0) {
                commentLayout.setVisibility(View.VISIBLE);
                // Rows from an earlier bind are removed first; otherwise each rebind would append
                // another copy of them.
                commentLayout.removeAllViews();

                for (int i = 0; i < answers.length; ++i) {
                    View layout;
                    if (answers[i].featured) {
                        // Each row is inflated with the comment container as parent, for its
                        // layout params, but not attached. It is added explicitly at the end of
                        // the loop.
                        layout = LayoutInflater.from(commentLayout.getContext()).inflate(
                                R.layout.layout_comment_verified, commentLayout, false);
                        FeaturedItem answer = answers[i];
                        TextView textTitle = (RoundsTextView) layout.findViewById(R.id.layout_comment_verified_title);
                        TextView textAnswer = (RoundsTextView) layout.findViewById(R.id.layout_comment_verified_description);
                        DoctorProfile answeredBy = answer.userDetails;

                        int verifiedColor = ContextCompat.getColor(itemView.getContext(), R.color.primary_color);
                        // The title reads "Verified Answer : Name commented ". The first 15
                        // characters are bold in the primary color and the name is bold. The name
                        // span starts at 18, just after " : ".
                        SpannableStringBuilder builder = new SpannableStringBuilder("Verified Answer");
                        builder.setSpan(new ForegroundColorSpan(verifiedColor), 0, builder.length(), 0);
                        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), 0);
                        builder.append(" : ");

                        // Without an author, the title keeps the freshly inflated layout's text,
                        // while the answer text is still set.
                        if (answeredBy != null) {
                            int start = builder.length();
                            builder.append(TextFormatter.getSummaryName(answeredBy));
                            builder.setSpan(new StyleSpan(Typeface.BOLD), start, builder.length(), 0);
                            builder.append(" commented ");
                            textTitle.setText(builder);
                        }

                        textAnswer.setText(answer.title);
                    } else {
                        layout = LayoutInflater.from(commentLayout.getContext()).inflate(
                                R.layout.layout_comment_unverified, commentLayout, false);
                        FeaturedItem answer = answers[i];
                        TextView textTitle = (RoundsTextView) layout.findViewById(R.id.layout_comment_unverified_title);
                        TextView textAnswer = (RoundsTextView) layout.findViewById(R.id.layout_comment_unverified_description);
                        CircleImageView userImage = (CircleImageView) layout.findViewById(R.id.layout_comment_unverified_user_image);
                        View followingBadge = layout.findViewById(R.id.layout_comment_unverified_user_badge);
                        DoctorProfile answeredBy = answer.userDetails;

                        // The name, avatar and following badge are filled only when the comment
                        // has author details.
                        if (answeredBy != null) {
                            textTitle.setText(TextFormatter.getSummaryName(answeredBy));
                            ImageHelper.loadUserAvatar((RoundsRequestManager) Glide.with(itemView.getContext()),
                                    answeredBy.firstName, answeredBy.lastName, answeredBy.profilePic, userImage);
                            followingBadge.setVisibility(answeredBy.isFollowing() ? View.VISIBLE : View.GONE);
                        }

                        textAnswer.setText(answer.title);
                    }

                    commentLayout.addView(layout);
                }
            } else {
                // Null or empty comments hide the whole container.
                commentLayout.setVisibility(View.GONE);
            }
            OnClickListener onCardClickListener = new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    openDetail(v.getContext(), talk, false);
                }
            };
            itemView.setOnClickListener(onCardClickListener);
            RoundsViewHelper.setShareOnClick(moreButton, talk);
        }
    }
}
