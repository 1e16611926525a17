/*
 * Holds the views of one comment row and offers helpers that callers use to fill parts of it: the
 * thank count and its icon, the underlined "more replies" label and the role badge. The
 * constructor inflates the inner comment layout, sets subpixel text and typefaces, and pads the
 * comment block differently for top level comments and nested replies.
 */
package com.rentavik.clinical.ui.viewholder;

import android.content.res.Resources;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rentavik.clinical.media.BadgeCache;
import com.rentavik.clinical.profile.ThreadNode;
import com.rentavik.clinical.ui.customviews.CircleImageView;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.clinical.util.TypefaceProvider;
import com.rentavik.clinical.util.UiHelper;
import com.rentavik.pedrounds.R;

public final class CommentViewHolder extends BaseCommentViewHolder {

    /**
     * True when the row was built as a reply; it is fixed at construction because the padding that
     * depends on it is chosen there.
     */
    public final boolean nested;

    public final CircleImageView avatarImage;
    public final ImageView badgeImage;
    public final RoundsTextView userNameText;
    public final RoundsTextView specialityText;
    public final RoundsTextView commentText;
    public final RoundsTextView thankCountText;

    public final ImageView optionsImage;

    public LinearLayout commentLayout;
    public final RoundsTextView replyText;

    public final RoundsTextView moreRepliesText;

    public final RoundsTextView verifiedText;

    public CommentViewHolder(LayoutInflater inflater, ViewGroup parent, boolean asSubComment) {
        super(inflater.inflate(R.layout.listitem_comment_inner, parent, false));
        this.nested = asSubComment;

        avatarImage = itemView.findViewById(R.id.ivCommentorPic);
        optionsImage = itemView.findViewById(R.id.options_image_view);
        userNameText = itemView.findViewById(R.id.user_name);
        specialityText = itemView.findViewById(R.id.user_speciality);
        commentText = itemView.findViewById(R.id.comment);
        thankCountText = itemView.findViewById(R.id.thank_count);
        moreRepliesText = itemView.findViewById(R.id.more_replies);
        commentLayout = itemView.findViewById(R.id.comment_layout);
        replyText = itemView.findViewById(R.id.text_reply);
        verifiedText = itemView.findViewById(R.id.verified_comment);
        badgeImage = itemView.findViewById(R.id.badge);

        UiHelper.getInstance().setSubpixelText(userNameText);
        UiHelper.getInstance().setSubpixelText(specialityText);
        UiHelper.getInstance().setSubpixelText(commentText);
        UiHelper.getInstance().setSubpixelText(thankCountText);
        UiHelper.getInstance().setSubpixelText(replyText);

        int paddingLeft = AppUtils.getInstance().dpToPx(40.0F);
        int paddingRight = AppUtils.getInstance().dpToPx(16.0F);
        int paddingTop = AppUtils.getInstance().dpToPx(5.0F);
        int paddingBottom = AppUtils.getInstance().dpToPx(9.0F);

        // Replies get a 40dp left indent and no top padding, while top level comments use 16dp on
        // both sides and 5dp on top; both use 9dp at the bottom.
        if (asSubComment) {
            commentLayout.setPadding(paddingLeft, 0, paddingRight, paddingBottom);
        } else {
            commentLayout.setPadding(paddingRight, paddingTop, paddingRight, paddingBottom);
        }

        TypefaceProvider typefaceProvider = TypefaceProvider.getInstance(inflater.getContext());
        userNameText.setTypeface(typefaceProvider.getDefaultTypefaceAlt2());
        commentText.setTypeface(typefaceProvider.getDefaultTypefaceAlt());
    }

    @Override
    public void bind(ThreadNode node) {

    }

    /**
     * The reply count selects the singular or plural string and is also passed as its format
     * argument: 1 selects more_reply, and 0 or 3 select more_replies. The text is rebuilt even
     * when the view is hidden.
     */
    public void updateMoreReplies(int replyCount, boolean visible) {
        moreRepliesText.setVisibility(visible ? View.VISIBLE : View.GONE);


        Resources resources = moreRepliesText.getResources();
        String repliesText = resources.getString(replyCount == 1
                ? R.string.more_reply
                : R.string.more_replies, replyCount);
        SpannableString spannableString = new SpannableString(repliesText);
        // An UnderlineSpan over the whole string makes the label look like a link.
        spannableString.setSpan(new UnderlineSpan(), 0, repliesText.length(), 0);

        moreRepliesText.setText(spannableString);
    }

    /**
     * Hides the badge first, then shows it if any role cached for the user maps to a badge whose
     * type is 1; a null or empty role array leaves it hidden. Resetting first keeps a recycled row
     * from showing another user's badge.
     */
    public void setBadgeVisibility(String userName) {
        int[] userRoles = BadgeCache.getIntArray(userName);
        badgeImage.setVisibility(View.GONE);
        if (userRoles != null && userRoles.length > 0) {
            for (int userRole : userRoles) {
                if (BadgeCache.getBadge(userRole).type == 1) {
                    badgeImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows the node's score, marks the text view selected when node.upvoted is true, and picks
     * the active or inactive thank drawable for the left icon to match; the given listener
     * replaces any earlier one.
     */
    public void bindThanks(ThreadNode node, View.OnClickListener clickListener) {
        int thankCount = node.score;
        thankCountText.setText(String.valueOf(thankCount));
        thankCountText.setSelected(node.upvoted);
        thankCountText.setCompoundDrawablesWithIntrinsicBounds(node.upvoted
                ? R.drawable.ic_thank_active
                : R.drawable.ic_thank_inactive, 0, 0, 0);
        thankCountText.setOnClickListener(clickListener);
    }
}
