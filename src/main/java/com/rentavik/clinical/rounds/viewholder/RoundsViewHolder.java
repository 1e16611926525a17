/*
 * Full feed card for a Talk: bind fills the author header, published status, title, truncated
 * description and image gallery, then hands the action row to the parent class. View tags cache
 * the last bound record id, letting the gallery skip reloading when a recycled holder receives the
 * same talk. Author clicks open the profile. Card or gallery clicks open the talk detail, directly
 * or through the IntentHandler set by setActivity.
 */
package com.rentavik.clinical.rounds.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.util.Pair;

import com.bumptech.glide.Glide;
import com.rentavik.clinical.content.model.Talk;
import com.rentavik.clinical.content.model.Thumbnail;
import com.rentavik.clinical.model.profile.DoctorProfile;
import com.rentavik.clinical.services.ImageHelper;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activities.talk.TalkDetailActivity;
import com.rentavik.clinical.ui.adapter.ImagePagerAdapter;
import com.rentavik.clinical.ui.assist.SnappyLinearLayoutManager;
import com.rentavik.clinical.ui.customviews.CircleImageView;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.customviews.SnappyRecyclerView;
import com.rentavik.clinical.ui.helper.RoundsRequestManager;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.clinical.util.DebugLog;
import com.rentavik.clinical.util.RoundsViewHelper;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.clinical.util.TimeFormatter;
import com.rentavik.pedrounds.R;

import java.util.ArrayList;
import java.util.List;

public class RoundsViewHolder extends RoundsActionViewHolder {

    private CircleImageView userImage;
    protected RoundsTextView userName;
    private RoundsTextView publishedInfo;
    private RoundsTextView specialty;

    private RoundsTextView roundsTitle;
    private RoundsTextView roundsDescription;

    private SnappyRecyclerView gallery;
    private ImagePagerAdapter galleryAdapter;
    private View badge;

    private ImageButton moreButton;

    /**
     * The gallery gets its layout manager and adapter once here; bind later only swaps the
     * adapter's images.
     */
    public RoundsViewHolder(View itemView) {
        super(itemView);
        userImage = itemView.findViewById(R.id.rounds_user_image);
        userName = itemView.findViewById(R.id.rounds_user_name);
        publishedInfo = itemView.findViewById(R.id.rounds_user_published_info);
        specialty = itemView.findViewById(R.id.rounds_user_specialty);
        roundsTitle = itemView.findViewById(R.id.layout_rounds_title);
        roundsDescription = itemView.findViewById(R.id.layout_rounds_description);
        userName = itemView.findViewById(R.id.rounds_user_name);
        gallery = itemView.findViewById(R.id.layout_rounds_gallery);
        badge = itemView.findViewById(R.id.rounds_user_badge);

        moreButton = itemView.findViewById(R.id.rounds_user_more_button);
        gallery.setLayoutManager(new SnappyLinearLayoutManager(itemView.getContext()));
        galleryAdapter = new ImagePagerAdapter(itemView.getContext());
        gallery.setAdapter(galleryAdapter);
    }

    @Override
    public void bind(final Talk talk) {
        // moreButton's tag holds the record id from the previous bind, so this logs whether the
        // same talk is being rebound.
        DebugLog.debug("Rounds Tag Match:" + TextFormatter.equalsNonNull((String) moreButton.getTag(), talk.recordId));
        moreButton.setTag(talk.recordId);

        // Avatar, name and specialty all open the author's profile by talk.userId.
        View.OnClickListener openProfileListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = talk.userId;
                Intent intent = SingleFragmentActivity.createProfileIntent(itemView.getContext(), userId);
                itemView.getContext().startActivity(intent);
            }
        };

        userImage.setOnClickListener(openProfileListener);
        userName.setOnClickListener(openProfileListener);
        specialty.setOnClickListener(openProfileListener);

        bindPublishedStatus(talk);

        DoctorProfile user = talk.userDetails;
        if (user != null) {
            String profilePic = user.profilePic;
            ImageHelper.loadUserAvatar((RoundsRequestManager) Glide.with(itemView.getContext()), user.firstName, user.lastName, profilePic, userImage);

            userName.setText(TextFormatter.getSummaryName(user));
            boolean specialtyListed = AppUtils.getInstance().isSpecialtyListed(user.specialty);
            // Specialties recognised by isSpecialtyListed show no text; others show the profile's
            // display title.
            if (specialtyListed) {
                specialty.setText("");
            } else {
                specialty.setText(user.getDisplayTitle());
            }
            badge.setVisibility(user.isFollowing() ? View.VISIBLE : View.GONE);
        } else {
            Glide.with(itemView.getContext()).clear(userImage);
            userImage.setImageDrawable(null);
            userName.setText("");
            specialty.setText("");
            badge.setVisibility(View.GONE);
        }

        publishedInfo.setText(TimeFormatter.timeAgo(talk.publishedOn));

        RoundsViewHelper.bindTitle(roundsTitle, talk);

        Thumbnail[] multiThumbnails = talk.multiThumbnails;
        boolean hasGallery = multiThumbnails != null && multiThumbnails.length > 0;
        RoundsViewHelper.bindTruncatedText(roundsDescription, talk);

        if (hasGallery) {
            gallery.setVisibility(View.VISIBLE);
            String id1 = talk.recordId;
            String id2 = (String) (gallery.getTag());
            // The gallery tag caches the record id whose images are loaded, so sizing and
            // setImages run only when the id changes. The tag is cleared when there is no gallery
            // so that a later talk reloads.
            if (!TextFormatter.equalsNonNull(talk.recordId, id2)) {
                int largeMax = itemView.getResources().getDimensionPixelSize(R.dimen.gallery_image_max_height);
                int maxWidth = itemView.getResources().getDisplayMetrics().widthPixels;
                long timeB4 = System.currentTimeMillis();
                int gHeightB4 = gallery.getLayoutParams().height;
                Thumbnail thumbnail = Thumbnail.getFirstThumbnail(multiThumbnails);
                // Height follows the first thumbnail's aspect ratio at full screen width, e.g.
                // 1080px and an 800x600 thumbnail give 1080*600/800 = 810px. Without a thumbnail,
                // or with zero height, the max-height dimension is used.
                int gHeight = largeMax;
                if (thumbnail != null && thumbnail.getHeight() != 0) {
                    gHeight = (int) ((float) maxWidth * thumbnail.getHeight() / thumbnail.getWidth());
                }
                gallery.getLayoutParams().height = gHeight;
                galleryAdapter.setImages(multiThumbnails);
                int gHeightAft = gallery.getLayoutParams().height;
                long timeAft = System.currentTimeMillis();
                gallery.setTag(id1);
                DebugLog.debug("Gallery time load:" + (timeAft - timeB4));
                DebugLog.debug("Gallery Height B4:" + gHeightB4 + " Aft:" + gHeightAft);
            } else {
                DebugLog.debug("Gallery have same images");
            }
        } else {
            gallery.setTag(null);
            gallery.setVisibility(View.GONE);
        }

        // Tapping the card or any gallery image opens the detail with openVerifiedFragment false.
        View.OnClickListener detailClickListener = (View v) -> openDetail(v.getContext(), talk, false);
        itemView.setOnClickListener(detailClickListener);
        galleryAdapter.itemClickListener = detailClickListener;

        RoundsViewHelper.setShareOnClick(moreButton, talk);

        // bindActions passes true for hasGallery whatever the local hasGallery above.
        bindActions(talk);
    }

    @Override
    protected final void openDetail(Context context, Talk talk, boolean openVerifiedFragment) {
        if (activity == null) {
            Intent intent = TalkDetailActivity.createIntentWithTapped(context, talk.recordId, openVerifiedFragment, talk.title);
            context.startActivity(intent);
            return;
        }

        Intent intent = TalkDetailActivity.createIntentWithTapped(context, talk.recordId, openVerifiedFragment, talk.title);
        intent.putExtra("has_transition", true);

        List<Pair> pairsList = new ArrayList<>();

        pairsList.toArray(new Pair[pairsList.size()]);

        activity.onIntentReady(intent);
    }
}
