/*
 * Shows user profiles with a name, an expertise badge, an avatar, a thanks/trials line and a
 * follow button. Rows come straight from the public users list, which addUsers appends to.
 * bindThanks builds the highlighted info line, and the follow button's state listener reuses it to
 * show a follower count adjusted by one. Tapping a row opens a screen for that user id.
 * followClickListener records analytics, submits a follow or unfollow request through the
 * application's data store, and rebinds the row only when the result reports success.
 */
package com.rentavik.clinical.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.analytics.ScreenName;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.media.BadgeCache;
import com.rentavik.clinical.media.ProfileRepository;
import com.rentavik.clinical.network.response.TagListResponse;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.services.ImageHelper;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.customviews.FollowButton;
import com.rentavik.clinical.ui.helper.RoundsRequestManager;
import com.rentavik.clinical.ui.viewholder.UserViewHolder;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.clinical.util.UiHelper;
import com.rentavik.pedrounds.R;

import java.util.ArrayList;
import java.util.List;

public class FollowerListAdapter extends StableIdAdapter {

    private static final String TAG = FollowerListAdapter.class.getSimpleName();
    private ProfileRepository profileRepository;
    /**
     * RecyclerView positions index directly into this list, so code that changes it must also
     * notify the adapter.
     */
    public final List<UserProfile> users = new ArrayList<>();

    @Override
    public final int getItemCount() {
        return users.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Every row reports the same constant view type.
        return 5260;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final UserViewHolder userViewHolder = (UserViewHolder) holder;
        Resources resources = userViewHolder.itemView.getResources();

        final UserProfile user = users.get(position);
        final String userId = user.userId;
        final boolean isFollowing = user.isFollowing;
        // A row is treated as the current user when isOtherUser returns false. That row shows the
        // "you" string and hides the follow button.
        boolean  isSelf = !user.isOtherUser(context);
        // The user id is set on every bind, hidden button included, because holders are recycled
        // between users.
        userViewHolder.followButton.setUserId(userId);

        if ((isSelf)) {
            userViewHolder.nameText.setText(resources.getString(R.string.you));
            userViewHolder.followButton.setVisibility(View.GONE);
        } else {
            userViewHolder.nameText.setText(TextFormatter.getDisplayName(user));
            userViewHolder.followButton.setVisibility(View.VISIBLE);
        }

        // The button's selected state starts from the loaded isFollowing flag, which the state
        // listener below compares against.
        userViewHolder.followButton.setSelected(isFollowing);
        String tip = user.expertiseIds;

        // The badge is hidden first so that a recycled holder does not keep a previous user's
        // badge. Any expertise whose badge has type 1 makes it visible again.
        userViewHolder.badgeImage.setVisibility(View.GONE);
        // Double quotes are stripped from expertiseIds before parsing, and a null string is passed
        // through as null.
        int[] tipwiseUserExpertiseList = BadgeCache.getIntArray(tip != null ? tip.replace("\"", "") : tip);
        if (tipwiseUserExpertiseList != null && tipwiseUserExpertiseList.length > 0) {
            for (int expertise : tipwiseUserExpertiseList) {
                if (BadgeCache.getBadge(expertise).type == 1) {
                    userViewHolder.badgeImage.setVisibility(View.VISIBLE);
                }

            }
        }

        ImageHelper.loadUserAvatar((RoundsRequestManager) Glide.with(context), user.username, user.headline, user.organization, userViewHolder.avatarImage);

        // user.age is passed as the thanks value and user.trialCount as the trials value.
        bindThanks(userViewHolder, user.age, user.trialCount);
        // The row position is stored as the button tag so that followClickListener can read it
        // back with an int cast.
        userViewHolder.followButton.setTag(Integer.valueOf(position));


        userViewHolder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = SingleFragmentActivity.createIntent(context, userId);
                context.startActivity(intent);
            }
        });

        // Adjusts the shown follower count while the follow state differs from the loaded one.
        userViewHolder.followButton.setOnFollowButtonStateChangeListener(new FollowButton.FollowStateListener() {
            @Override
            public void onStateChanged(boolean currentTab) {
                // Example: if the user was loaded unfollowed with trialCount 4, selecting shows 5
                // and deselecting returns to 4. If the user was loaded followed, deselecting shows
                // 3.
                if (isFollowing == currentTab) {
                    bindThanks(userViewHolder, user.age, user.trialCount);
                } else if (currentTab) {
                    bindThanks(userViewHolder, user.age, user.trialCount + 1);
                } else {
                    bindThanks(userViewHolder, user.age, user.trialCount - 1);
                }
            }
        });
    }

    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final int position = (int) v.getTag();
            // The new state is the opposite of the button's selected state, so an unselected
            // button means a follow request.
            boolean newState = !v.isSelected();
            // The shared Analytics instance gets its action, screen and event set before the
            // request is submitted.
            Analytics analytics = Analytics.instance;
            analytics.action = ActionName.followUnfollow;
            analytics.screen = newState ? ScreenName.userProfileFollow : ScreenName.userProfileUnfollow;
            analytics.setEvent(newState ? EventName.follow : EventName.unfollow);

            // The user is looked up by the position stored at bind time, when the click happens.
            final TagListResponse response = new TagListResponse(users.get(position).userId, newState);
            DailyRoundApplication.getInstance().getDataStore().submit(response, new ResultCallback<TagListResponse>() {
                @Override
                public void onResult(final TagListResponse result) {
                    TagListResponse res = (TagListResponse) result;
                    // Only a successful result rebinds the clicked row. A failed result leaves the
                    // row as it is.
                    if (res.success) {
                        notifyItemChanged(position);
                    }
                }
            });
        }
    };

    public FollowerListAdapter(Context context) {
        super(context, true);
        profileRepository = ProfileRepository.getInstance(context);
    }

    /**
     * The theme colour span from UiHelper is used to highlight the numbers in the info line.
     */
    private final ForegroundColorSpan highlightSpan = UiHelper.getInstance().getThemeColorSpan();

    /**
     * Builds "<thanks> <thanks text>", and when trials is above 0 appends " <trials> <sfc_unfollow
     * text>". Example: thanks 12 and trials 3 give both numbers highlighted, while trials 0 or
     * less leaves only the thanks part. Numbers are formatted by TextFormatter.formatCount.
     */
    final void bindThanks(UserViewHolder viewHolder, int thanks, int trials) {

        SpannableStringBuilder thanksTrialSpan = new SpannableStringBuilder(TextFormatter.formatCount(thanks));
        thanksTrialSpan.setSpan(highlightSpan, 0, thanksTrialSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        thanksTrialSpan.append(" ");
        thanksTrialSpan.append(viewHolder.itemView.getResources().getString(R.string.thanks));
        // startPos is taken before the space is appended, so the second highlight covers the
        // leading space as well as the trials number.
        int startPos = thanksTrialSpan.length();
        if (trials > 0) {
            thanksTrialSpan.append(" ");
            thanksTrialSpan.append(TextFormatter.formatCount(trials));
            thanksTrialSpan.setSpan(highlightSpan, startPos, thanksTrialSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            thanksTrialSpan.append(" ");
            thanksTrialSpan.append(viewHolder.itemView.getResources().getString(R.string.sfc_unfollow));
        }

        viewHolder.infoText.setText(thanksTrialSpan);
    }

    public final void addUsers(List<UserProfile> users) {
        // A null list adds nothing but still triggers a full refresh. Users are appended without
        // any duplicate check.
        if (users != null) {
            this.users.addAll(users);
        }
        notifyDataSetChanged();
    }
}
