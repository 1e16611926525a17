/*
 * RecyclerView that, when its layout manager implements SnapPositionProvider, lets that manager
 * choose where the list comes to rest. A fling is replaced by a smooth scroll to the position
 * returned for the fling velocity. When a touch ends with the list idle, the list smooth-scrolls
 * to the manager's current snap position. With any other layout manager, touch and fling behave as
 * in RecyclerView.
 */
package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.ui.assist.SnapPositionProvider;

/**
 * <p>A RecyclerView that honors the {@link SnapPositionProvider} interface when scrolling.</p>
 * <p/>
 * If its layout manager implements SnapPositionProvider, the list snaps to the position
 * that the layout manager provides.
 */
public final class SnappyRecyclerView extends RecyclerView {

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        // Normal touch handling runs first, so the scroll state checked below reflects this event.
        final boolean toReturn = super.onTouchEvent(motionEvent);
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof SnapPositionProvider) {
            if(motionEvent.getAction() == MotionEvent.ACTION_UP
                    || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                final int state = getScrollState();
                // 0 is SCROLL_STATE_IDLE; if the release started a fling, the smooth scroll from
                // fling leaves the list settling, and no second scroll starts here.
                if(state == 0) {
                    int idx = ((SnapPositionProvider) layoutManager).getSnapPosition();
                    smoothScrollToPosition(idx);
                }
            }
        }
        return toReturn;

    }

    public SnappyRecyclerView(Context context) {
        super(context);
    }

    public SnappyRecyclerView(Context c, AttributeSet as) {
        super(c, as);
    }

    public SnappyRecyclerView(Context c, AttributeSet as, int i) {
        super(c, as, i);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {

        RecyclerView.LayoutManager layout = getLayoutManager();
        if (layout instanceof SnapPositionProvider) {
            SnapPositionProvider snapLayoutManager = (SnapPositionProvider) layout;
            int snapOffset = snapLayoutManager.getSnapOffset(velocityX, velocityY);
            // The value from getSnapOffset is used as an adapter position, and returning true
            // reports the fling as consumed, so no native fling runs.
            super.smoothScrollToPosition(snapOffset);
            return true;
        }

        return super.fling(velocityX, velocityY);
    }
}
