/*
 * Binds a UserProfile into the profile header row: avatar, name, speciality, counters, bio, follow
 * button, impact score and navigation links. The constructor looks up every view once and gives
 * the three counters the alt2 typeface. bind then sets visibility, text and click listeners from
 * the profile, branching on whether it belongs to the current user. The listeners capture that
 * profile, so a recycled holder must be bound again for each new profile. Screens open through
 * SingleFragmentActivity.newIntent with code 112 or 117 and a title built from the display name.
 */
package com.rentavik.clinical.ui.holder.profile;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.services.ImageHelper;
import com.rentavik.clinical.sync.ContentProviderPreferences;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activity.VerifyProfileActivity;
import com.rentavik.clinical.ui.activity.WebViewActivity;
import com.rentavik.clinical.ui.customviews.FollowButton;
import com.rentavik.clinical.ui.customviews.RoundsButton;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.profile.FollowerListFragment;
import com.rentavik.clinical.ui.profile.ProfileDetailFragment;
import com.rentavik.clinical.ui.profile.edit.ProfileEditFragment;
import com.rentavik.clinical.ui.helper.RoundsRequestManager;
import com.rentavik.clinical.ui.holder.base.BaseViewHolder;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.clinical.util.TypefaceProvider;
import com.rentavik.pedrounds.R;

import java.util.Locale;

public final class ProfileInfoViewHolder extends BaseViewHolder {

    private final ImageView avatar;

    private final RoundsTextView nameView;
    private final RoundsTextView subtitleView;
    private final RoundsButton viewProfileButton;

    private final RoundsTextView specialityView;

    private final RoundsTextView verifyView;

    private final RoundsTextView topContributorView;

    private final RoundsTextView impactValueView;
    private final RoundsTextView impactTextView;
    private View impactInfoView;

    private final RoundsTextView thankCountView;
    private final RoundsTextView followersView;
    private final RoundsTextView followingView;

    private final FollowButton followButton;

    private final View bioContainer;
    private final RoundsTextView bioView;

    private final LinearLayout bioEmptyContainer;

    private final RoundsTextView completeInfoView;

    public static ProfileInfoViewHolder create(final LayoutInflater inflater, final ViewGroup parent) {
        final View itemView = inflater.inflate(R.layout.view_holder_profile_info, parent, false);
        return new ProfileInfoViewHolder(itemView);
    }

    private ProfileInfoViewHolder(final View rootView) {
        super(rootView);

        this.avatar = (ImageView) rootView.findViewById(R.id.ivProfilePic);
        this.nameView = (RoundsTextView) rootView.findViewById(R.id.tvProfileName);
        this.subtitleView = (RoundsTextView) rootView.findViewById(R.id.profile_edit_image_subtitle);
        this.viewProfileButton = (RoundsButton) rootView.findViewById(R.id.btnViewProfile);
        this.specialityView = (RoundsTextView) rootView.findViewById(R.id.btnSpeciality);
        this.verifyView = rootView.findViewById(R.id.verify_text_view);
        this.verifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootView.getContext().startActivity(new Intent(rootView.getContext(), VerifyProfileActivity.class));
            }
        });
        this.impactValueView = (RoundsTextView) rootView.findViewById(R.id.profile_info_author_impact_value);
        this.impactTextView = (RoundsTextView) rootView.findViewById(R.id.profile_info_author_impact_text);
        this.impactInfoView = rootView.findViewById(R.id.profile_info_author_impact_info);
        this.thankCountView = (RoundsTextView) rootView.findViewById(R.id.profile_info_thank_count);
        this.followersView = (RoundsTextView) rootView.findViewById(R.id.profile_info_followers);
        this.followingView = (RoundsTextView) rootView.findViewById(R.id.profile_info_following);
        this.followButton = (FollowButton) rootView.findViewById(R.id.profile_info_follow_button);
        this.bioView = (RoundsTextView) rootView.findViewById(R.id.tvProfileBio);
        this.bioEmptyContainer = (LinearLayout) rootView.findViewById(R.id.profile_info_bio_desc_empty_container);
        this.completeInfoView = rootView.findViewById(R.id.tvCompleteInfo);
        this.topContributorView = (RoundsTextView) rootView.findViewById(R.id.tvTopContributor);
        this.bioContainer = rootView.findViewById(R.id.profile_info_bio_container);

        // Gives the three counters the alt2 typeface; any counter view missing from the layout is
        // skipped.
        for(TextView view : new TextView[] {
                this.thankCountView, this.followersView, this.followingView}) {
            if (view != null) {
                view.setTypeface(TypefaceProvider.getDefaultTypefaceAlt2());
            }
        }
    }

    /**
     * A null profile returns at once and leaves every view as the last bind left it.
     */
    public final void bind(final UserProfile profile) {
        if(profile == null) {
            return;
        }
        // Captured once, so the follow listener below compares every later state with the state at
        // bind time, not with the previous toggle.
        final boolean isFollowing = profile.isFollowing ;
        final Context context = itemView.getContext();
        // isCurrent drives most branches below: your own profile hides the follow button and may
        // show the complete-profile prompt and the verify link.
        final boolean isCurrent = AppUtils.getInstance().isCurrentUser(profile.userId);
        // phoneEmpty governs the bio area, because the bio view shows profile.phone; when it is
        // empty, a generated placeholder text replaces it.
        final boolean phoneEmpty = profile.isPhoneEmpty();
        final boolean orgEmpty = TextUtils.isEmpty(profile.organization);
        // hasExpertise(1) alone decides whether the top-contributor badge is shown.
        final boolean isPublic = profile.hasExpertise(1);
        // A null or zero-length first name counts as empty and feeds the complete-profile check.
        final boolean isEmptyName = (profile.firstName != null && profile.firstName.length() != 0) ? false : true;

        // Opens a web view whose URL and title both come from string resources.
        impactInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                context.startActivity(WebViewActivity.createIntent(view.getContext(),context.getString(R.string.text_profile_impact_desc_url),context.getString(R.string.text_profile_impact_title)));

            }
        });

        boolean completeProfileBtnVisibility;
        if(isCurrent) {
            subtitleView.setVisibility(View.GONE);

            if(profile.userType != null) {
                // Shows verify only when userType equals un_verified; with a null userType the
                // verify view keeps whatever visibility it already had.
                verifyView.setVisibility(TextFormatter.equalsNonNull("un_verified", profile.userType) ? View.VISIBLE :
                        View.GONE);
            }
            // The prompt is wanted if any of phone, organization or first name is missing; for
            // example, phone set with an empty organization gives true.
            completeProfileBtnVisibility = phoneEmpty || orgEmpty || isEmptyName;
            // A stored preference, defaulting to true, can switch the prompt off even when data is
            // missing.
            final boolean shouldShowCompleteBtn = completeProfileBtnVisibility && ContentProviderPreferences.getInstance(context).getBoolean("complete_profile_button_visibility",true);

            if(shouldShowCompleteBtn) {
                // The prompt takes the bio container's place.
                bioContainer.setVisibility(View.GONE);
                completeInfoView.setVisibility(View.VISIBLE);

                completeInfoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Logs a tapped event under the library action before opening the profile
                        // editor with code 112 and the display name as title.
                        Analytics analytics = Analytics.instance;
                        analytics.action = ActionName.library;
                        analytics.setScreenName("Complete your profile")
                                .setEvent(EventName.tapped);
                        final Bundle arguments = ProfileEditFragment.newInstance(profile.userId);
                        final String title = TextFormatter.getDisplayName(profile);
                        final Intent intent = SingleFragmentActivity.newIntent(itemView.getContext(),
                                112, title, arguments);
                        itemView.getContext().startActivity(intent);
                    }
                });
            } else {
                // Without the prompt, the bio container is hidden when the phone is empty and
                // shown otherwise.
                bioContainer.setVisibility(phoneEmpty ? View.GONE : View.VISIBLE);
                completeInfoView.setVisibility(View.GONE);
                completeInfoView.setOnClickListener(null);
            }

            followButton.setVisibility(View.GONE);

        }else{
            // For another user, the prompt is hidden, the bio container shown and verify hidden.
            // The prompt listener is cleared so that a holder previously bound to the current user
            // no longer opens the editor.
            completeInfoView.setVisibility(View.GONE);
            bioContainer.setVisibility(View.VISIBLE);
            avatar.setOnClickListener(null);
            completeInfoView.setOnClickListener(null);
            verifyView.setVisibility(View.GONE);
        }

        // The current user without an organization sees an add-photo icon; in every other case
        // ImageHelper fills the avatar from username, headline and organization.
        if (isCurrent && orgEmpty) {
            avatar.setImageResource(R.drawable.ic_add_photo);
        } else {
            // The cast requires Glide.with to return a RoundsRequestManager.
            ImageHelper.loadPhotoPlaceholder((RoundsRequestManager) Glide.with(itemView.getContext()),
                    profile.username, profile.headline, profile.organization,
                    avatar);
        }
        topContributorView.setVisibility(isPublic ? View.VISIBLE : View.GONE);
        nameView.setText(TextFormatter.getDisplayName(profile));
        specialityView.setText(profile.designation);

        // The three counters read age, followerCount and trialCount as they stand.
        thankCountView.setText(TextFormatter.formatCount(profile.age));
        followersView.setText(TextFormatter.formatCount(profile.followerCount));
        followingView.setText(TextFormatter.formatCount(profile.trialCount));

        // Hidden for your own profile; when userType is set, the block at the end of bind may hide
        // it for public profiles too.
        followButton.setVisibility(isCurrent ? View.GONE : View.VISIBLE);
        followButton.setUserId(profile.userId);
        // isFollowing is the initial follow state that the listener compares against.
        followButton.setSelected(isFollowing);
        followButton.setOnFollowButtonStateChangeListener(new FollowButton.FollowStateListener() {
            @Override
            public void onStateChanged(boolean z) {

                    // The count is derived, not stored. With isFollowing true and 10 followers,
                    // unfollowing shows 9 and following again shows 10.
                    if (z == isFollowing) {
                        followersView.setText(TextFormatter.formatCount(profile.followerCount));
                        return;
                    }
                    if (z) {
                        followersView.setText(TextFormatter.formatCount(profile.followerCount + 1));
                    } else {
                        followersView.setText(TextFormatter.formatCount(profile.followerCount - 1));
                    }
            }
        });


        // The placeholder is rebuilt on each bind, and removeAllViews runs first so that repeated
        // binds do not stack several text views.
        if (phoneEmpty) {
            bioEmptyContainer.setVisibility(View.VISIBLE);
            bioEmptyContainer.removeAllViews();
            final String displayName = TextFormatter.getDisplayName(profile);
            // The string resource takes the display name as its format argument.
            CharSequence msg = context.getString(R.string.text_profile_bio_desc_empty, displayName);

            final LinearLayout container = bioEmptyContainer;
            final Context viewContext = itemView.getContext();
            final Resources resources = viewContext.getResources();
            final TextView textView = new TextView(viewContext);
            textView.setText(msg);
            // getDimensionPixelSize already returns pixels, so the size is applied with
            // COMPLEX_UNIT_PX to avoid scaling it a second time.
            final int textSize = resources.getDimensionPixelSize(R.dimen.profile_secondary_text_size);
            final int verticalPadding = resources.getDimensionPixelSize(R.dimen.padding_default);
            final int horizontalPadding = resources.getDimensionPixelSize(R.dimen.padding_default_one_half);
            textView.setTextColor(ContextCompat.getColor(viewContext, R.color.profile_secondary_text_color));
            // applyBoldTypeface sets the alt default typeface on the generated text view.
            applyBoldTypeface(textView);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            container.addView(textView);

            bioView.setVisibility(View.GONE);
        } else {
            bioEmptyContainer.setVisibility(View.GONE);
            bioView.setVisibility(View.VISIBLE);
            // The bio view shows the phone field.
            bioView.setText(profile.phone);
        }

        // Routes both views to this holder's empty onClick; the listeners set just below replace
        // these, because a view keeps only one click listener.
        setClickListeners(followersView, viewProfileButton);

        followingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title is "Your Followings" for your own profile; otherwise it is the display
                // name followed by " Followings".
                String name = isCurrent ? "Your" : TextFormatter.getDisplayName(profile);
                String title = name + " Followings";
                Bundle arguments = FollowerListFragment.followingArguments(profile.userId);
                // Code 117 with followingArguments; the followers link below uses the same code
                // with followersArguments.
                Intent intent = SingleFragmentActivity.newIntent(context, 117, title, arguments);
                context.startActivity(intent);
            }
        });

        followersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = isCurrent ? "Your" : TextFormatter.getDisplayName(profile);
                String title = name + " Followers";
                Bundle arguments = FollowerListFragment.followersArguments(profile.userId);
                Intent intent = SingleFragmentActivity.newIntent(context, 117, title, arguments);
                context.startActivity(intent);
            }
        });

        viewProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = TextFormatter.getDisplayName(profile);
                Bundle arguments = ProfileDetailFragment.newInstance(profile.userId);
                // Code 112, the same code the complete-profile prompt uses, here with
                // ProfileDetailFragment arguments.
                Intent i = SingleFragmentActivity.newIntent(context, 112, title, arguments);
                context.startActivity(i);

            }
        });

        // The impact section appears only for a positive score; zero or a negative score hides the
        // whole layout.
        if (profile.score > 0) {
            itemView.findViewById(R.id.user_author_layout).setVisibility(View.VISIBLE);
            impactValueView.setText(String.valueOf(profile.score));

            // Two decimals and a percent sign, for example 87.5 gives "87.50%"; the default locale
            // may turn the decimal point into a comma.
            String percentileText = String.format(Locale.getDefault(), "%.2f%%", profile.percentile);

            SpannableStringBuilder builder = new SpannableStringBuilder("Your score is higher than ");
            // s1 and e1 bound just the percentage, so only that part gets the bold and black
            // spans.
            int s1 = builder.length();
            builder.append(percentileText);
            int e1 = builder.length();
            builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), s1, e1, 0);
            builder.setSpan(new ForegroundColorSpan(Color.BLACK), s1, e1, 0);
            builder.append(" of MedCircle\u2019 members.");
            impactTextView.setText(builder);
        } else {
            itemView.findViewById(R.id.user_author_layout).setVisibility(View.GONE);
        }


        // Runs only when userType is known: public profiles hide the follower data, follow button
        // and view-profile button, overriding the follow button visibility set earlier.
        if (profile.userType != null) {
            itemView.findViewById(R.id.follower_data_layout).setVisibility(profile.isPublicProfile() ? View.GONE : View.VISIBLE);
            followButton.setVisibility((isCurrent || profile.isPublicProfile()) ? View.GONE : View.VISIBLE);
            viewProfileButton.setVisibility(profile.isPublicProfile() ? View.GONE : View.VISIBLE);
            // The label reads as your own profile or as a full profile, depending on isCurrent.
            viewProfileButton.setText(isCurrent ? R.string.text_profile_view_your_profile : R.string.text_profile_view_full_profile);
        }
    }

}
