/*
 * Looks up the circular picture and the badge image inside an already inflated avatar view, so
 * other holders can reuse the lookup by passing in a container view.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.rentavik.clinical.ui.customviews.CircleImageView;
import com.rentavik.pedrounds.R;

/**
 * Holds the circular user picture and the badge view of an avatar.
 */
public final class AvatarHolder {

    public static int VARIANT_DEFAULT = 1;
    public static int VARIANT_LARGE = 3;

    public final View itemView;
    public final CircleImageView avatarImage;
    public final ImageView badgeImage;

    /**
     * Both lookups search only the subtree of the given view, which is kept as itemView; nothing
     * is inflated here.
     */
    public AvatarHolder(View itemView) {
        this.itemView = itemView;
        avatarImage = itemView.findViewById(R.id.ivCommentorPic);
        badgeImage = itemView.findViewById(R.id.user_badge);
    }
}
