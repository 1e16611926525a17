/*
 * Binds one Talk to a rounds feed row: author avatar, name, specialty, follow badge, publish time,
 * title, truncated description and an optional image gallery. The constructor looks up the views
 * once and attaches a single ImagePagerAdapter that later binds reuse. bind always refreshes the
 * title, description and gallery. It then checks the record id stored as the more button's tag and
 * skips the rest when the same record is bound again. Otherwise it wires listeners that open the
 * author's profile, the detail view through openDetail, and sharing.
 */
package com.rentavik.clinical.rounds.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rentavik.clinical.rounds.viewholder.RoundsActionViewHolder;
import com.rentavik.clinical.content.model.Talk;
import com.rentavik.clinical.content.model.Thumbnail;
import com.rentavik.clinical.model.profile.DoctorProfile;
import com.rentavik.clinical.services.ImageHelper;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.adapter.ImagePagerAdapter;
import com.rentavik.clinical.ui.assist.SnappyLinearLayoutManager;
import com.rentavik.clinical.ui.customviews.CircleImageView;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.customviews.SnappyRecyclerView;
import com.rentavik.clinical.ui.helper.RoundsRequestManager;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.clinical.util.RoundsViewHelper;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.clinical.util.TimeFormatter;
import com.rentavik.pedrounds.R;

public final class RoundsViewHolder extends RoundsActionViewHolder {

    private TextView specialty;
    private TextView title, description;

    private CircleImageView userImage;
    protected TextView userName;
    private View moreButton;
    private TextView publishedInfo;
    private View badge;
    private TextView readMore;
    private SnappyRecyclerView gallery;


    private ImagePagerAdapter galleryAdapter;

    public RoundsViewHolder(View itemView) {
        super(itemView);

        userImage = itemView.findViewById(R.id.rounds_user_image);
        userName = (RoundsTextView) itemView.findViewById(R.id.rounds_user_name);
        publishedInfo = (RoundsTextView) itemView.findViewById(R.id.rounds_user_published_info);
        specialty = (RoundsTextView) itemView.findViewById(R.id.rounds_user_specialty);
        title = (RoundsTextView) itemView.findViewById(R.id.layout_rounds_title);
        description = (RoundsTextView) itemView.findViewById(R.id.layout_rounds_description);
        userName = (RoundsTextView) itemView.findViewById(R.id.rounds_user_name);
        gallery = itemView.findViewById(R.id.layout_rounds_gallery);
        badge = itemView.findViewById(R.id.rounds_user_badge);
        moreButton = itemView.findViewById(R.id.rounds_user_more_button);
        readMore = (RoundsTextView) itemView.findViewById(R.id.layout_rounds_read_more);

        // The layout manager and adapter are set only here; bind just swaps the adapter's images.
        gallery.setLayoutManager(new SnappyLinearLayoutManager(itemView.getContext()));
        galleryAdapter = new ImagePagerAdapter(itemView.getContext());
        gallery.setAdapter(galleryAdapter);
    }

    @Override
    public void openDetail(Context context, Talk talk, boolean canChat) {

    }

    @Override
    public void bind(final Talk talk) {
        title.setText(talk.title);
        RoundsViewHelper.bindTruncatedText(description, talk);
        readMore.setVisibility(View.GONE);

        Thumbnail[] multiThumbnails = talk.multiThumbnails;
        if (multiThumbnails!=null && multiThumbnails.length>0) {
            // The height defaults to the gallery_image_max_height dimension. When the first
            // thumbnail has a non-zero height, it is replaced by that thumbnail's aspect ratio
            // scaled to the screen width. For example, a 1080 px display and an 800x600 thumbnail
            // give 1080 * 600 / 800 = 810 px.
            int maxHeight = itemView.getResources().getDimensionPixelSize(R.dimen.gallery_image_max_height);
            int displayWidth = itemView.getResources().getDisplayMetrics().widthPixels;
            Thumbnail first = Thumbnail.getFirstThumbnail(multiThumbnails);
            if (first!=null && first.getHeight()!=0) {
                maxHeight = (int) ((float) displayWidth * first.getHeight() / first.getWidth());
            }
            gallery.getLayoutParams().height = maxHeight;
            gallery.setVisibility(View.VISIBLE);

            galleryAdapter.setImages(multiThumbnails);
        } else {
            gallery.setTag(null);
            // With no thumbnails the gallery is hidden, so a row bound earlier to a talk with
            // images shows none.
            gallery.setVisibility(View.GONE);
        }

        // Already bound to this record: listeners and user details are up to date.
        if (TextFormatter.equalsNonNull((String) moreButton.getTag(), talk.recordId)) {
            return;
        }
        // The id is recorded before the rest is wired, so the next bind of the same record returns
        // at the check above. The author details and publish time below are therefore set once per
        // record.
        moreButton.setTag(talk.recordId);

        // One listener opens the author's profile by talk.userId; image, name and specialty share
        // it.
        View.OnClickListener openListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userId = talk.userId;
                Intent intent = SingleFragmentActivity.createProfileIntent(itemView.getContext(), userId);
                itemView.getContext().startActivity(intent);
            }
        };

        userImage.setOnClickListener(openListener);
        userName.setOnClickListener(openListener);
        specialty.setOnClickListener(openListener);
        bindActions(talk);
        bindPublishedStatus(talk);
        DoctorProfile postUser = talk.userDetails;
        if (postUser != null) {
            RoundsRequestManager requestManager = (RoundsRequestManager) Glide.with(itemView.getContext());
            ImageHelper.loadUserAvatar(requestManager, postUser.firstName, postUser.lastName, postUser.profilePic, userImage);

            userName.setText(TextFormatter.getSummaryName(postUser));
            // Specialty is blanked when AppUtils reports it as listed; otherwise the profile's
            // display title is shown.
            if (AppUtils.getInstance().isSpecialtyListed(postUser.specialty)) {
                specialty.setText("");
            }else {
                specialty.setText(postUser.getDisplayTitle());
            }

            badge.setVisibility(postUser.isFollowing() ? View.VISIBLE : View.GONE);
        } else {
            // Without author details, any Glide load into the avatar is cleared and all author
            // fields are reset, so nothing from an earlier binding stays visible.
            Glide.with(itemView.getContext()).clear(userImage);
            userImage.setImageDrawable(null);
            userName.setText("");
            specialty.setText("");
            badge.setVisibility(View.GONE);
        }

        publishedInfo.setText(TimeFormatter.timeAgo(talk.publishedOn));


        // Row taps and gallery image taps both go to openDetail with canChat false, because the
        // adapter receives this same listener.
        View.OnClickListener roundClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDetail(view.getContext(), talk, false);
            }
        };

        itemView.setOnClickListener(roundClickListener);
        galleryAdapter.itemClickListener = roundClickListener;

        RoundsViewHelper.setShareOnClick(moreButton, talk);

    }


}
