/*
 * Binds a video-link talk to a feed card: title, a truncated description, one image, the author
 * header, publish time, and the card, share and action handlers. The image comes from the talk's
 * first thumbnail. Failing that, it comes from a preview URL built from the video id in the first
 * external link, and then tapping the image opens the video through RoundsViewHelper. The more
 * button's tag carries the bound talk's record id from one bind to the next.
 */
package com.rentavik.clinical.rounds.viewholder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.rentavik.clinical.content.model.Talk;
import com.rentavik.clinical.content.model.Thumbnail;
import com.rentavik.clinical.model.profile.DoctorProfile;
import com.rentavik.clinical.services.ImageHelper;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activities.talk.TalkDetailActivity;
import com.rentavik.clinical.ui.customviews.CircleImageView;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.helper.RoundsRequestManager;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.clinical.util.DebugLog;
import com.rentavik.clinical.util.RoundsViewHelper;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.clinical.util.TimeFormatter;
import com.rentavik.pedrounds.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public final class RoundsYoutubeViewHolder extends RoundsActionViewHolder {

    private ImageView youtubeImage;
    private TextView youtubeTitle;
    private TextView youtubeDesc;
    private TextView youtubeLink;
    private CircleImageView userImage;
    protected RoundsTextView userName;
    private RoundsTextView publishedInfo;
    private RoundsTextView specialty;
    private TextView discussText2;
    private TextView saveText2;
    private TextView thankText2;
    private View userBadge;
    private ImageButton moreButton;
    /**
     * Image options built on the first bind and kept for later binds.
     */
    private DisplayImageOptions displayOptions;

    public RoundsYoutubeViewHolder(View itemView) {
        super(itemView);

        youtubeImage = (ImageView) itemView.findViewById(R.id.layout_rounds_youtube_image);
        youtubeTitle = (RoundsTextView) itemView.findViewById(R.id.layout_rounds_youtube_title);
        youtubeDesc = (RoundsTextView) itemView.findViewById(R.id.layout_rounds_youtube_desc);
        youtubeLink = (RoundsTextView) itemView.findViewById(R.id.layout_rounds_youtube_link);
        discussText2 = (RoundsTextView) itemView.findViewById(R.id.layout_card_action_discuss_text);
        saveText2 = (RoundsTextView) itemView.findViewById(R.id.layout_card_action_save_text);
        thankText2 = (RoundsTextView) itemView.findViewById(R.id.layout_card_action_thank_text);
        userImage = (CircleImageView) itemView.findViewById(R.id.rounds_user_image);
        userName = (RoundsTextView) itemView.findViewById(R.id.rounds_user_name);
        publishedInfo = (RoundsTextView) itemView.findViewById(R.id.rounds_user_published_info);
        specialty = (RoundsTextView) itemView.findViewById(R.id.rounds_user_specialty);
        userName = (RoundsTextView) itemView.findViewById(R.id.rounds_user_name);
        userBadge = itemView.findViewById(R.id.rounds_user_badge);
        moreButton = (ImageButton) itemView.findViewById(R.id.rounds_user_more_button);
    }

    @Override
    protected final void openDetail(Context context, Talk talk, boolean tapped) {
        // The detail screen starts directly when no inherited activity is set. Otherwise the
        // intent, marked has_transition, goes to that activity's onIntentReady.
        if (activity == null) {
            context.startActivity(TalkDetailActivity.createIntentWithTapped(context, talk.recordId, tapped, talk.title));
        } else {
            Intent intent = TalkDetailActivity.createIntentWithTapped(context, talk.recordId, tapped, talk.title);
            intent.putExtra("has_transition", true);

            List<androidx.core.util.Pair> sharedElements = new ArrayList<>();
            sharedElements.toArray(new androidx.core.util.Pair[sharedElements.size()]);

            activity.onIntentReady(intent);
        }
    }

    @Override
    public final void bind(final Talk talk) {
        RoundsViewHelper.bindTitle(youtubeTitle, talk);
        int color = ContextCompat.getColor(itemView.getContext(), R.color.hyperlink_color);
        String desc = talk.getPlainBody();

        // videoUrl stays null unless the talk has at least one external link, and only the first
        // link is used.
        String videoUrl = null;
        if (talk.extLinks != null && talk.extLinks.length > 0) {
            videoUrl = talk.extLinks[0].url;
            youtubeLink.setText(videoUrl);
            youtubeLink.setVisibility(View.VISIBLE);
        } else {
            youtubeLink.setVisibility(View.GONE);
        }

        youtubeLink.setVisibility(View.GONE);

        // An empty or null plain body hides the description. Otherwise the text is cut using a 170
        // limit and a "(Read more)" suffix drawn in the hyperlink color.
        if (TextUtils.isEmpty(desc)) {
            youtubeDesc.setVisibility(View.GONE);
        } else {
            youtubeDesc.setVisibility(View.VISIBLE);
            youtubeDesc.setText(TextFormatter.truncateWithSuffix(desc,
                    170, "(Read more)", color));
        }
        String url;
        // Image source order: the talk's first thumbnail, then a preview derived from the video
        // link, else no image. That last case hides the image, and the header, tags, listeners and
        // verified answer below are still bound.
        Thumbnail thumbnail = talk.getFirstThumbnail();
        if (thumbnail != null) {
            url = thumbnail.url;
            // A thumbnail image is not tappable. The listener is cleared because an earlier bind
            // may have put the video listener on this view.
            youtubeImage.setOnClickListener(null);
            youtubeImage.setClickable(false);
        } else if (videoUrl != null) {
            // The id is what follows the first "v=", up to the next "&". For example,
            // "watch?v=abc123" gives "abc123", and "v=abc&t=10" gives "abc". Without "v=", the id
            // is everything after the last "/".
            final int idIndex = videoUrl.indexOf("v=");
            // When there is no "v=", idIndex is -1 and this search starts at index 1, but its
            // result is then not used. If there is no "/" either, lastIndexOf gives -1, so the
            // whole link becomes the id.
            final int idEnd = videoUrl.indexOf('&', idIndex + 2);
            final String videoId = idIndex >= 0 ? videoUrl.substring(idIndex + 2, idEnd < 0 ? videoUrl.length() : idEnd)
                    : videoUrl.substring(videoUrl.lastIndexOf('/') + 1);
            // The preview image URL is the id placed between a fixed prefix and "/0.jpg".
            url = "http://img.youtube.com/vi/" + videoId + "/0.jpg";
            // The image opens the video by the id captured in this bind.
            youtubeImage.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    RoundsViewHelper.openYoutubeVideo(itemView.getContext(), videoId);
                }
            });
        } else {
            youtubeImage.setVisibility(View.GONE);
            url = null;
        }

        // Visibility follows the final url, so the image shows only when a thumbnail or preview
        // URL was found.
        youtubeImage.setVisibility(url != null ? View.VISIBLE : View.GONE);
        if (displayOptions == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            displayOptions = builder.cacheInMemory(true).cacheOnDisk(true).displayer(
                    new FadeInBitmapDisplayer(450)).build();
        }
        // The previous bitmap is cleared first, so an earlier talk's image is not shown while the
        // new one loads, or at all when there is no url.
        youtubeImage.setImageBitmap(null);
        if (url != null) {
            ImageHelper.displayImageSimple(url, youtubeImage);
        }

        // The more button's tag still holds the record id from the previous bind, or null on the
        // first bind. The debug line logs whether the same talk is being bound again, and then the
        // new id is stored.
        DebugLog.debug("Rounds Tag Match:" + TextFormatter.equalsNonNull((String)
                moreButton.getTag(), talk.recordId));
        moreButton.setTag(talk.recordId);

        // Taps on the avatar, name or specialty open the author's profile screen for the talk's
        // userId.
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
            String userImageUrl = userDetails.profilePic;
            ImageHelper.loadUserAvatar((RoundsRequestManager) Glide.with(itemView.getContext()),
                    userDetails.firstName, userDetails.lastName, userImageUrl, userImage);
            String name = TextFormatter.getSummaryName(userDetails);
            userName.setText(name);
            // The specialty line is blank when AppUtils lists the specialty, and otherwise shows
            // the profile's display title.
            if (AppUtils.getInstance().isSpecialtyListed(userDetails.specialty)) {
                specialty.setText("");
            } else {
                specialty.setText(userDetails.getDisplayTitle());
            }
            userBadge.setVisibility(userDetails.isFollowing() ? View.VISIBLE : View.GONE);
        } else {
            // Without author details the header views are cleared, so nothing from the previous
            // bind remains.
            Glide.with(itemView.getContext()).clear(userImage);
            userImage.setImageDrawable(null);
            userName.setText("");
            specialty.setText("");
            userBadge.setVisibility(View.GONE);
        }

        publishedInfo.setText(TimeFormatter.timeAgo(talk.publishedOn));

        // A card tap opens the talk's detail screen with tapped false.
        View.OnClickListener onCardClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                openDetail(v.getContext(), talk, false);
            }
        };
        itemView.setOnClickListener(onCardClickListener);
        RoundsViewHelper.setShareOnClick(moreButton, talk);

        bindActions(talk);
    }
}
