/*
 * Text button that shows whether the user identified by userId is followed, using the view's
 * selected state as the follow state. A click flips the state at once and submits a
 * TagListResponse request to the application's data store. It flips the state back if the reply
 * reports failure. Every real state change rebuilds the label and notifies the single registered
 * FollowStateListener.
 */
package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.network.response.TagListResponse;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.pedrounds.R;

public class FollowButton extends TextView
        implements View.OnClickListener {

    private String userId;
    private FollowStateListener stateChangeListener;
    /**
     * Labels used instead of the follow and unfollow strings when set (null keeps the strings).
     */
    public String followText;
    /**
     * Assigning either field does not rebuild the label; the new text shows at the next
     * updateText, that is, the next state change.
     */
    public String followingText;

    public FollowButton(Context context) {
        super(context);
        initView();
    }

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView(){
        setTextColor(ContextCompat.getColor(getContext(), R.color.primary_color_dark));
        setBackgroundResource(R.drawable.selector_follow_button_bg);
        // The first label is built directly because setSelected(false) on a new, unselected view
        // would stop at the no-change check.
        updateText();
        setOnClickListener(this);
    }

    private void updateText() {
        boolean isFollowing = isSelected();
        SpannableStringBuilder sb = new SpannableStringBuilder();

        // Followed: tick, a space, then followingText or the sfc_unfollow string. Not followed:
        // followText or sfc_follow. Either label is uppercased.
        if (isFollowing) {
            sb = TextFormatter.appendFollowTick(sb, getContext());
            sb.append(" ");
            CharSequence followText = (followingText != null ? followingText : getContext().getString(R.string.sfc_unfollow)).toUpperCase();
            sb.append(followText);
        } else {
            CharSequence followText = (this.followText != null ? this.followText : getContext().getString(R.string.sfc_follow)).toUpperCase();
            sb.append(followText);
        }

        super.setText(sb);
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    public String getUserId(){
        return userId;
    }

    @Override
    public void onClick(View v) {
        boolean isCurrentUser = getUserId() != null && AppUtils.getInstance().isCurrentUser(getUserId());
        // Clicks on the current user's own button do nothing. A null userId is not treated as the
        // current user and still sends a request.
        if (!isCurrentUser) {
            boolean isFollowing = !isSelected();
            final boolean initialState = !isFollowing;
            // Optimistic update. For example, an unfollowed button (false) becomes true here and
            // initialState is false, so a failed reply calls setSelected(false), which restores
            // the label and notifies the listener again.
            setSelected(isFollowing);
            TagListResponse followUserRequest = new TagListResponse(getUserId(), isFollowing);
            DailyRoundApplication.getInstance().getDataStore().submit(followUserRequest, new ResultCallback<TagListResponse>() {
                @Override
                public final void onResult(final TagListResponse result) {
                    TagListResponse response = (TagListResponse) result;
                    if (!response.success){
                        FollowButton.this.setSelected(initialState);
                    }
                }
            });
        }
    }

    @Override
    public void setSelected(boolean isFollowing) {

        // skip when the state does not change
        if(isSelected() == isFollowing) {
            return;
        }

        super.setSelected(isFollowing);
        updateText();

        if (stateChangeListener != null){
            stateChangeListener.onStateChanged(isFollowing);
        }
    }

    public void setOnFollowButtonStateChangeListener(FollowStateListener listener){
        this.stateChangeListener = listener;
    }

    public interface FollowStateListener{
        void onStateChanged(boolean isFollowed);
    }
}
