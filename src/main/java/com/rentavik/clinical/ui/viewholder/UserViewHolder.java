/*
 * Inflates a user list row and keeps references to its click area, avatar picture and badge, name
 * and info texts and follow button for callers to fill.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavik.clinical.ui.customviews.CircleImageView;
import com.rentavik.clinical.ui.customviews.FollowButton;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.pedrounds.R;

public final class UserViewHolder extends BaseViewHolder {

    public final View userContainer;
    public final View clickArea;
    public final CircleImageView avatarImage;
    public final View badgeImage;
    public final TextView nameText;
    public final TextView infoText;
    public final FollowButton followButton;

    public UserViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.listitem_user, parent, false));
        userContainer = itemView.findViewById(R.id.container_user);
        clickArea = itemView.findViewById(R.id.primary_click_action);

        // The avatar and badge are found inside userContainer, so those ids resolve within that
        // subtree, while the text views and the follow button are found from the row root.
        avatarImage = userContainer.findViewById(R.id.ivCommentorPic);
        badgeImage = userContainer.findViewById(R.id.user_badge);
        nameText = (RoundsTextView) itemView.findViewById(R.id.user_name);
        infoText = (RoundsTextView) itemView.findViewById(R.id.user_info);
        followButton = itemView.findViewById(R.id.follow_button);
    }
}
