/*
 * Binds the action row shared by feed cards (thank, discuss, save), the first verified comment and
 * a tooltip, all from a Talk. Subclasses call bindActions or bindWithGallery from their bind and
 * supply openDetail for navigation. Thank and save clicks change the label before the request is
 * submitted to the application data store. They roll back with a toast when the ApiResult fails.
 * Tooltip state lives in ContentProviderPreferences as a per-kind record id plus dismissal bits,
 * so each tooltip sticks to one talk until closed.
 */
package com.rentavik.clinical.rounds.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.model.ApiResult;
import com.rentavik.clinical.content.model.Talk;
import com.rentavik.clinical.featured.FeaturedItem;
import com.rentavik.clinical.model.profile.DoctorProfile;
import com.rentavik.clinical.network.request.talk.FavouriteRequest;
import com.rentavik.clinical.network.request.talk.ThankRequest;
import com.rentavik.clinical.sync.ContentProviderPreferences;
import com.rentavik.clinical.sync.Preferences;
import com.rentavik.clinical.util.NetworkUtils;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.clinical.util.UiHelper;
import com.rentavik.clinical.util.broadcast.BroadcastHelper;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.pedrounds.R;

public abstract class RoundsActionViewHolder extends BaseRoundsViewHolder {
    View actionContainer;
    TextView thankText;
    private TextView discussText;
    private TextView saveText;
    /**
     * May be null when the layout has no tooltip; bindVerifiedTooltip then does nothing.
     */
    View verifiedIntroView;
    /**
     * May be null when the layout has no status view; bindPublishedStatus checks for that.
     */
    private TextView publishedStatus;
    protected LinearLayout commentLayout;
    private TextView commentTitle, commentDescription;

    public RoundsActionViewHolder(View itemView) {
        super(itemView);

        discussText = (RoundsTextView) itemView.findViewById(R.id.layout_card_action_discuss_text);
        saveText = (RoundsTextView) itemView.findViewById(R.id.layout_card_action_save_text);
        thankText = (RoundsTextView) itemView.findViewById(R.id.layout_card_action_thank_text);
        commentLayout = (LinearLayout) itemView.findViewById(R.id.layout_card_action_comment_layout);
        // Looked up inside commentLayout, so the layout must contain that block or construction
        // fails with a NullPointerException.
        commentTitle = (RoundsTextView) commentLayout.findViewById(R.id.layout_comment_verified_title);
        commentDescription = (RoundsTextView) commentLayout.findViewById(R.id.layout_comment_verified_description);
        verifiedIntroView = itemView.findViewById(R.id.verified_comment_intro_root_view);
        publishedStatus = (RoundsTextView) itemView.findViewById(R.id.layout_rounds_base_published_status);
        actionContainer = itemView.findViewById(R.id.layout_rounds_base_action_container);
    }

    @Override
    public final Context getContext() {
        return itemView.getContext();
    }

    @Override
    public final String getString(int stringRes) {
        return itemView.getResources().getString(stringRes);
    }

    /**
     * A null talk leaves the row as it was. hasGallery is always passed as true, so the
     * verified-answer block is refreshed on every bind.
     */
    protected final void bindActions(final Talk talk) {
        if (talk != null) {
            bindWithGallery(talk, true);
        }
    }


    /**
     * Renders the thank, discuss and save labels from the talk and wires their clicks. The
     * listeners capture this talk, so flags changed by clicks are written into the same object.
     * hasGallery decides whether the verified-answer block is bound; the tooltip is bound either
     * way.
     */
    protected final void bindWithGallery(final Talk talk, boolean hasGallery) {
        final Resources res = itemView.getResources();
        // getQuantityString picks the plural form by thankedCount and also inserts it, so counts 1
        // and 5 can use different wordings. The thanked variant applies once isThanked is set.
        String thankText = res.getQuantityString(talk.isThanked ? R.plurals.rounds_card_thanked : R.plurals.rounds_card_thank, talk.thankedCount, talk.thankedCount);
        String discussText = res.getQuantityString(R.plurals.rounds_card_discuss, talk.commentCount, talk.commentCount);
        this.thankText.setText(thankText);
        this.discussText.setText(discussText);
        this.saveText.setText(talk.isSaved ? R.string.sfc_saved : R.string.sfc_save);
        this.thankText.setSelected(talk.isThanked);

        this.thankText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // The UI and talk.isThanked are updated before the request; handleThank adds
                // the count on success.
                if (!talk.isThanked) {// allow thanking once
                    // The label shows one more than thankedCount, e.g. 4 becomes 5, while
                    // thankedCount itself is not changed here.
                    int count = talk.thankedCount + 1;
                    // Set before the request, so a second tap while it is pending fails the
                    // isThanked check and does nothing.
                    talk.isThanked = true;
                    RoundsActionViewHolder.this.thankText.setSelected(true);
                    final String thankText = res.getQuantityString(R.plurals.rounds_card_thanked, count, count);
                    RoundsActionViewHolder.this.thankText.setText(thankText);
                    ThankRequest thankRequest = new ThankRequest(talk);
                    DailyRoundApplication.getInstance().getDataStore().submit(thankRequest, new ResultCallback<ApiResult>() {
                        @Override
                        public void onResult(ApiResult result) {
                            // Only failure is handled: the selected state and isThanked are rolled
                            // back and the server's error message is shown.
                            if (!result.isSuccess()) {
                                RoundsActionViewHolder.this.thankText.setSelected(false);
                                talk.isThanked = false;
                                // Rebuilt from the restored talk fields, so this restores exactly
                                // the text shown before the tap.
                                String oldThankText = res.getQuantityString(talk.isThanked ? R.plurals.rounds_card_thanked : R.plurals.rounds_card_thank, talk.thankedCount, talk.thankedCount);
                                RoundsActionViewHolder.this.thankText.setText(oldThankText);
                                Toast.makeText(v.getContext(), result.errorMessage, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        });

        this.saveText.setSelected(talk.isFavourited);
        this.saveText.setOnClickListener(v -> onSaveClicked(talk, v));

        this.discussText.setOnClickListener(v -> onDiscussClicked(talk, v));

        this.discussText.setSelected(talk.hasVerifiedComment);
        // Only the first comment is shown. A null or empty array passes null, which hides the
        // block.
        if (hasGallery) {
            FeaturedItem feedItem = null;
            if (talk.comments != null && talk.comments.length != 0) {
                feedItem = talk.comments[0];
            }
            bindVerifiedAnswer(feedItem);
        }

        bindVerifiedTooltip(talk);
    }

    /**
     * The label flips at once to the opposite of isFavourited, but isFavourited itself is not
     * changed here, so the result handler can read the pre-tap value. Without a network the tap
     * only shows a toast and changes nothing.
     */
    private void onSaveClicked(final Talk uncheckedTalk, final View v) {
        if (NetworkUtils.isNetworkAvailable(v.getContext())) {
            boolean saved = !uncheckedTalk.isFavourited;
            saveText.setSelected(saved);
            saveText.setText(saved ? R.string.sfc_saved : R.string.sfc_save);
            FavouriteRequest favouriteRequest = new FavouriteRequest(uncheckedTalk);
            DailyRoundApplication.getInstance().getDataStore().submit(favouriteRequest,
                    result -> onSaveResult(uncheckedTalk, v, result));
        } else {
            Toast.makeText(v.getContext(), "Please check your Internet connection", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On failure the label is redrawn from isFavourited, which still holds the pre-tap value.
     * Success leaves the flipped label in place.
     */
    private void onSaveResult(Talk uncheckedTalk, View v, ApiResult result) {
        if (!result.isSuccess()) {
            boolean saved = uncheckedTalk.isFavourited;
            saveText.setSelected(saved);
            saveText.setText(saved ? R.string.sfc_saved : R.string.sfc_save);
            Toast.makeText(v.getContext(), result.errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Discuss opens the detail with openVerifiedFragment true; the card tap in RoundsViewHolder
     * passes false.
     */
    private void onDiscussClicked(Talk talk, View v) {
        openDetail(v.getContext(), talk, true);
    }

    protected abstract void openDetail(Context context, Talk talk, boolean openVerifiedFragment);

    /**
     * Shows a coloured banner for "unpublished" (review text) and "deleted" (rejected text) and
     * hides it for any other status. A String switch compares with equals.
     */
    public final void bindPublishedStatus(Talk talk) {
        if (publishedStatus != null) {
            switch (talk.publishedStatus) {
                case "unpublished":
                    publishedStatus.setVisibility(View.VISIBLE);
                    publishedStatus.setBackgroundResource(R.color.rounds_highlight);
                    publishedStatus.setText(R.string.text_published_status_review);
                    break;
                case "deleted":
                    publishedStatus.setVisibility(View.VISIBLE);
                    publishedStatus.setBackgroundResource(R.color.red_primary_color);
                    publishedStatus.setText(R.string.text_published_status_rejected);
                    break;
                default:
                    publishedStatus.setVisibility(View.GONE);
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void bindVerifiedTooltip(Talk talk) {
        // Cards without the tooltip view skip all tooltip logic, including the preference write at
        // the end.
        if (verifiedIntroView == null) return;

        Preferences preferences = ContentProviderPreferences.getInstance(itemView.getContext());
        final boolean isVerifiedCommentTooltip = talk.hasVerifiedComment;
        // Each tooltip kind remembers the record id of the talk it was last bound to, under its
        // own key.
        String tooltipIdKey = isVerifiedCommentTooltip ? "verified_tool_tip_id" : "unverified_tool_tip_id";
        String tooltipId = preferences.getString(tooltipIdKey, "");
        // flag 1 marks the verified tooltip as dismissed, flag 2 the unverified one
        int tooltipFlag = isVerifiedCommentTooltip ? 1 : 2;
        boolean flaggedTooltip = preferences.hasFlag(tooltipFlag);
        boolean sameTooltip = TextFormatter.equalsNonNull(talk.recordId, tooltipId);

        // Hidden when another talk already claimed this tooltip, when it was dismissed, or when
        // the talk has no thumbnails. Example: stored "" and talk "A" shows it, and "A" is stored;
        // talk "B" then sees "A" != "B" and hides it; rebinding "A" shows it again.
        if (((!TextUtils.isEmpty(tooltipId) && !sameTooltip) || flaggedTooltip) || talk.multiThumbnails.length == 0) {
            verifiedIntroView.setVisibility(View.GONE);
            return;
        }

        Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_discuss_verified);

        TextView introText = (RoundsTextView) verifiedIntroView.findViewById(R.id.verified_comment_intro_text);
        TextView introTitle = (RoundsTextView) verifiedIntroView.findViewById(R.id.verified_comment_title_intro_text);

        // Read now and captured by the posted runnable, which shifts the tooltip left by their
        // sum.
        int drawableLeftPadding = introText.getCompoundPaddingLeft();
        int drawableWidth = drawable.getIntrinsicWidth();

        if (isVerifiedCommentTooltip) {
            introTitle.setText(R.string.text_rounds_tooltip_verified_title);
            String introText1 = getString(R.string.text_rounds_tooltip_verified_msg);
            // The message holds a four-character "$img" marker, and the span below covers exactly
            // those characters so the icon is drawn in their place.
            int imgIndex = introText1.indexOf("$img");

            int margin = UiHelper.getInstance().dpToPx(2);
            SpannableString spannableString = new SpannableString(introText1);
            // Bounds are inset 2dp on every side, so the icon draws slightly smaller than its
            // intrinsic size; ImageSpan sizes itself from these bounds.
            drawable.setBounds(margin, margin, drawableWidth - margin, drawable.getIntrinsicHeight() - margin);
            spannableString.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE), imgIndex, imgIndex + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            introText.setText(spannableString);
        } else {
            introTitle.setText(R.string.text_rounds_tooltip_unverified_title);
            introText.setText(R.string.text_rounds_tooltip_unverified_msg);
        }

        // The first post makes the tooltip visible, and the inner post runs after that change so
        // actionContainer's measured height is ready. The tooltip then moves up by that height
        // less 2dp, e.g. 120px with 2dp as 6px gives -114px.
        if (actionContainer != null) {
            actionContainer.post(new Runnable() {
                @Override
                public final void run() {
                    verifiedIntroView.setVisibility(View.VISIBLE);
                    verifiedIntroView.post(new Runnable() {
                        @Override
                        public final void run() {
                            int height = actionContainer.getMeasuredHeight();
                            int tvHeight = UiHelper.getInstance().dpToPx(2);
                            verifiedIntroView.setTranslationX(-(drawableWidth + drawableLeftPadding));
                            verifiedIntroView.setTranslationY(-height + tvHeight);
                        }
                    });
                }
            });
        }

        verifiedIntroView.findViewById(R.id.verified_comment_intro_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                BroadcastHelper.sendBroadcast(v.getContext(), "intro_close", (Bundle) null);
                verifiedIntroView.setVisibility(View.GONE);
                ContentProviderPreferences preferences = ContentProviderPreferences.getInstance(v.getContext());
                int flags = preferences.getInt("tooltip_flags", 0);
                flags |= isVerifiedCommentTooltip ? 1 : 2;

                preferences.put("tooltip_flags", flags);
            }
        });

        // Runs on every bind that reaches here, so this talk claims the tooltip and other talks
        // hide it through the id check above.
        preferences.put(isVerifiedCommentTooltip ? "verified_tool_tip_id" : "unverified_tool_tip_id", talk.recordId);
    }


    /**
     * Hides the comment block for null. Otherwise it shows the block together with its first child
     * before filling the title and text.
     */
    private void bindVerifiedAnswer(FeaturedItem feedItem) {
        if (feedItem == null) {
            commentLayout.setVisibility(View.GONE);
            return;
        }
        commentLayout.setVisibility(View.VISIBLE);
        commentLayout.getChildAt(0).setVisibility(View.VISIBLE);
        DoctorProfile user = feedItem.userDetails;
        int primaryColor = ContextCompat.getColor(itemView.getContext(), R.color.primary_color);
        // Builds e.g. "Verified Answer by <name> <specialty> ". The prefix is bold in the primary
        // colour, the name bold, and the space-padded specialty in the secondary colour. Without
        // user details the text ends at " by ".
        SpannableStringBuilder builder = new SpannableStringBuilder("Verified Answer");
        builder.setSpan(new ForegroundColorSpan(primaryColor), 0, builder.length(), 0);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), 0);
        builder.append(" by ");
        if (user != null) {
            int start = builder.length();
            builder.append(TextFormatter.getSummaryName(user));
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, builder.length(), 0);

            String specialty = user.specialty;
            if (!TextUtils.isEmpty(specialty)) {
                int start1 = builder.length();
                int secondaryColor = ContextCompat.getColor(itemView.getContext(), R.color.secondary_text_color);
                builder.append(" ").append(specialty).append(" ");
                builder.setSpan(new ForegroundColorSpan(secondaryColor), start1, builder.length(), 0);
            }

        }
        // The title and the description are always set.
        commentTitle.setText(builder);
        commentDescription.setText(feedItem.title);
    }
}
