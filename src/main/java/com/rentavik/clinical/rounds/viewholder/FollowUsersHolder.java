/*
 * Shows a horizontal strip of suggested users from a talk, each row with its own follow toggle,
 * plus a follow-all button. bind copies the talk's user ids into the adapter, redraws the rows and
 * then decides whether follow-all should show. Rows and clicks look each id up in
 * ProfileRepository, and an id with no cached profile yields an invisible row. Follow and
 * follow-all clicks submit a TagListResponse through the application's data store, and the
 * callbacks revert the UI on failure. The follow-all button uses the adapter as its click listener
 * and is told apart from rows by its tag of -2.
 */
package com.rentavik.clinical.rounds.viewholder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rentavik.clinical.ui.customviews.FollowButton;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.analytics.ScreenName;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.content.model.Talk;
import com.rentavik.clinical.model.profile.DoctorProfile;
import com.rentavik.clinical.media.BadgeCache;
import com.rentavik.clinical.media.ProfileRepository;
import com.rentavik.clinical.network.response.TagListResponse;
import com.rentavik.clinical.services.ImageHelper;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.customviews.CircleImageView;
import com.rentavik.clinical.ui.helper.RoundsRequestManager;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.clinical.util.UiHelper;
import com.rentavik.pedrounds.R;

import java.util.Collections;

public final class FollowUsersHolder extends BaseRoundsViewHolder {

  public final FollowButton followAllButton;
  private final RecyclerView recyclerView;
  private final UserAdapter adapter;
  ProfileRepository userManager;

  public FollowUsersHolder(View itemView) {
    super(itemView);

    recyclerView = itemView.findViewById(R.id.recyclerView);
    recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
    LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
    adapter = new UserAdapter(inflater);
    recyclerView.setAdapter(adapter);

    followAllButton = itemView.findViewById(R.id.action_follow_all);
    // -2 marks the follow-all button
    followAllButton.setTag(-2);
    // Only adapter.onClick sees this tag. Row follow buttons get their own listeners in
    // onBindViewHolder, so the adapter's onClick acts only for -2.
    followAllButton.setOnClickListener(adapter);
    // Both texts are the same, so the label does not change when the button's selected state
    // flips.
    followAllButton.followText = "Follow all";
    followAllButton.followingText = "Follow all";

    // The adapter reads this only while binding rows, and with followedUserIds still null it has
    // zero items until bind runs.
    userManager = ProfileRepository.getInstance(itemView.getContext());
  }

  /**
   * Follow-all is hidden only when every listed id resolves to a profile whose isFollowing flag is
   * set. A missing profile counts as not followed. An empty list leaves the flag true, so the
   * button is hidden.
   */
  final void refreshFollowAllState() {
    boolean isAllFollowed = true;
    for (String id : adapter.followedUserIds) {
      UserProfile userProfile = userManager.getUser(id);
      if (userProfile == null || !isAllFollowed || !userProfile.isFollowing) {
        isAllFollowed = false;
      }
    }

    setFollowAllVisible(!isAllFollowed);
  }

  /**
   * INVISIBLE rather than GONE, so the button keeps its space in the layout when hidden.
   */
  final void setFollowAllVisible(boolean visible) {
    followAllButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  @Override public void bind(Talk talk) {
    // The ids are set before notifyDataSetChanged so the item count uses the new length, and
    // refreshFollowAllState runs after so it checks the new ids.
    adapter.followedUserIds = DoctorProfile.getIds(talk.users);
    adapter.notifyDataSetChanged();
    refreshFollowAllState();
  }

  /**
   * Rows map one to one onto followedUserIds. The adapter is also the follow-all click handler.
   */
  final class UserAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    LayoutInflater inflater;
    /**
     * Stays null until the first bind, and getItemCount treats that as zero rows.
     */
    String[] followedUserIds;

    private final ForegroundColorSpan highlightSpan;

    /**
     * One shared instance, attached once per row in onCreateViewHolder. It opens the user screen
     * with the id that onBindViewHolder stores as the container's tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
      @Override public void onClick(View view) {
        String userId = (String) view.getTag();
        Intent intent = SingleFragmentActivity.createIntent(view.getContext(), userId);
        view.getContext().startActivity(intent);
      }
    };

    private UserAdapter(LayoutInflater inflater) {
      this.inflater = inflater;
      highlightSpan = UiHelper.getInstance().getThemeColorSpan();
    }

    @Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
      final UserViewHolder viewHolder = (UserViewHolder) holder;

      final UserProfile user = userManager.getUser(followedUserIds[position]);
      // A user id with no cached profile hides the row.
      if (user == null) {
        viewHolder.itemView.setVisibility(View.INVISIBLE);
        return;
      }
      // Reset on every bind because a recycled row may have been hidden by an earlier id with no
      // profile.
      viewHolder.itemView.setVisibility(View.VISIBLE);

      // The container's tag carries the user id for itemClickListener. The follow button's tag
      // carries the row position, which its click handler reads back.
      viewHolder.containerView.setTag(user.userId);
      viewHolder.followButton.setTag(position);

      viewHolder.nameView.setText(TextFormatter.getDisplayName(user));
      viewHolder.specialityView.setText(user.getDisplayTitle());

      // The number shown is user.age, kept in a final local for the posted Runnable. For age 12
      // the text becomes the thank icon at 0.5 scale, a space, then "12". Posting to followersView
      // builds the drawable and sets the text on a later UI pass.
      final int thankCount = user.age;
      viewHolder.followersView.post(new Runnable() {
        @Override public void run() {
          Drawable drawable = ContextCompat.getDrawable(FollowUsersHolder.this.itemView.getContext(), R.drawable.ic_card_thank_active);
          SpannableStringBuilder builder = new SpannableStringBuilder();
          builder = TextFormatter.appendImage(builder, drawable, 0.5f);
          builder.append(" ");
          builder.append(String.valueOf(thankCount));
          viewHolder.followersView.setText(builder);
        }
      });

      // The selected state mirrors the profile's isFollowing flag each time the row is bound.
      viewHolder.followButton.setSelected(user.isFollowing);

      // A new listener on each bind, capturing this bind's user profile.
      viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          int position = (Integer) view.getTag();
          // The button flips at once, before the server replies.
          view.setSelected(!view.isSelected());

          // The direction is taken from the bound profile's isFollowing flag, not from the button's
          // new selected state.
          boolean follow = !user.isFollowing;
          // For a profile with isFollowing false, follow is true, so the screen is
          // userSuggestionFollow and the event is follow. Otherwise they are
          // userSuggestionUnfollow and unfollow.
          Analytics analytics = Analytics.instance;
          analytics.action = ActionName.followUnfollow;
          analytics.screen = follow ? ScreenName.userSuggestionFollow : ScreenName.userSuggestionUnfollow;
          analytics.setEvent(follow ? EventName.follow : EventName.unfollow);

          TagListResponse request = null;
          if (position >= 0) {
            // The profile is fetched again from the repository through the tagged position rather
            // than reusing the captured user.
            UserProfile userProfile = userManager.getUser(followedUserIds[position]);
            request = new TagListResponse(userProfile.userId, follow);
          }

          if (request != null) {
            DailyRoundApplication.getInstance().getDataStore().submit(request, new ResultCallback() {
              @Override public void onResult(Object o) {
                TagListResponse tagListResponse = (TagListResponse) o;

                // A failed response restores the button, shows the server's message and leaves
                // follow-all as it is. Success re-evaluates whether follow-all should show.
                if (!tagListResponse.success) {
                  view.setSelected(user.isFollowing);
                  Toast.makeText(inflater.getContext(), tagListResponse.getErrorMessage(inflater.getContext()), Toast.LENGTH_SHORT).show();
                  return;
                }

                refreshFollowAllState();
              }
            });
          }
        }
      });

      String expertiseId = user.expertiseIds;

      // Show the badge when one of the user's badges has type 1
      viewHolder.badgeView.setVisibility(View.GONE);
      // Double quotes are removed before the string goes to BadgeCache.getIntArray. A null value
      // is passed on unchanged.
      if (expertiseId != null) {
        expertiseId = expertiseId.replace("\"", "");
      }
      int[] badgeIds = BadgeCache.getIntArray(expertiseId);

      if (badgeIds != null && badgeIds.length > 0) {
        // There is no break, so any one badge of type 1 is enough to show the badge view.
        for (int badgeId : badgeIds) {
          if (BadgeCache.getBadge(badgeId).type == 1) {
            viewHolder.badgeView.setVisibility(View.VISIBLE);
          }
        }
      }

      ImageHelper.loadUserAvatar((RoundsRequestManager) Glide.with(getContext()), user.username, user.headline, user.organization, viewHolder.avatarView);
    }

    /**
     * Every row uses the same single layout.
     */
    @Override public int getItemViewType(int position) {
      return 0;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      UserViewHolder viewHolder = new UserViewHolder(inflater, parent);
      viewHolder.containerView.setOnClickListener(itemClickListener);
      return viewHolder;
    }

    @Override public int getItemCount() {
      return followedUserIds != null ? followedUserIds.length : 0;
    }

    /**
     * Item ids are simply row positions.
     */
    @Override public long getItemId(int position) {
      return position;
    }

    /**
     * Only the follow-all tag of -2 builds a request. Any other tag leaves request null, and
     * nothing is sent.
     */
    @Override public void onClick(View view) {
      TagListResponse request = null;

      int position = (Integer) view.getTag();

      if (position == -2) {
        // The request lists every shown id, including users already followed. The button is hidden
        // before the reply arrives.
        request = new TagListResponse();
        Collections.addAll(request.tags, followedUserIds);
        setFollowAllVisible(false);

        Analytics analytics = Analytics.instance;
        analytics.action = ActionName.followUnfollow;
        analytics.screen = ScreenName.userSuggestionFollowAll;
        analytics.setEvent(EventName.follow);
      }

      if (request != null) {
        DailyRoundApplication.getInstance().getDataStore().submit(request, new ResultCallback() {
          @Override public void onResult(Object o) {

            TagListResponse tagListResponse = (TagListResponse) o;
            // Runs on success and failure alike, so rows re-read their profiles. Only a failure
            // shows follow-all again and a toast.
            notifyDataSetChanged();

            if (!tagListResponse.success) {
              setFollowAllVisible(true);
              Toast.makeText(inflater.getContext(), tagListResponse.getErrorMessage(inflater.getContext()), Toast.LENGTH_SHORT).show();
            }
          }
        });
      }
    }
  }

  /**
   * Holds one row of item_user_follow. The badge and avatar are looked up inside the container
   * view rather than the whole item.
   */
  static final class UserViewHolder extends RecyclerView.ViewHolder {

    final FollowButton followButton;
    final View containerView;
    final TextView nameView;
    final TextView specialityView;
    final TextView followersView;
    public final ImageView badgeView;
    public final CircleImageView avatarView;

    private UserViewHolder(LayoutInflater inflater, ViewGroup parent) {
      super(inflater.inflate(R.layout.item_user_follow, parent, false));
      followButton = itemView.findViewById(R.id.action_follow);
      containerView = itemView.findViewById(R.id.container_user);
      nameView = itemView.findViewById(R.id.user_name);
      followersView = itemView.findViewById(R.id.user_followers_count);
      badgeView = containerView.findViewById(R.id.user_badge);
      avatarView = containerView.findViewById(R.id.ivCommentorPic);
      specialityView = itemView.findViewById(R.id.user_speciality);
    }
  }
}
