/*
 * Horizontal LinearLayoutManager that supplies snap targets. getSnapOffset picks the first visible
 * item or the next one, depending on the sign of the fling velocity. getSnapPosition picks
 * whichever of those two the first child has scrolled closer to. smoothScrollToPosition scrolls so
 * that the target item's start edge lines up with the list's start edge. Both snap methods read
 * only the first attached child and return 0 when no children are attached.
 */
package com.rentavik.clinical.ui.assist;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Custom {@link androidx.recyclerview.widget.LinearLayoutManager} that snaps to positions as prescribed by
 * {@link #getSnapPosition()}. This is useful for Recycler-Views that have either left/right or up/down
 * scrolling behaviour.
 */

public class SnappyLinearLayoutManager extends LinearLayoutManager implements SnapPositionProvider {

    private static double scrollFrictionFactor = 0.84;
    private static float decelerationRatio =  (float) (Math.log(0.78) / Math.log(0.9));
    private double flingDistanceFactor;

    public SnappyLinearLayoutManager(Context context) {
        //orientation is passed as 0 for horizontal orientation.
        super(context, 0, false);
        flingDistanceFactor = context.getResources().getDisplayMetrics().density *
                386.0885886511961 * 160.0 * scrollFrictionFactor;
    }


    @Override
    public int getSnapOffset(int velocityX, int velocityY) {

        if (getChildCount() == 0) {
            // Nothing to do
            return 0;
        }

        // Orientation 0 is LinearLayoutManager's horizontal constant; the vertical branch applies
        // only if setOrientation changes it later, and it then reads velocityY instead.
        if (getOrientation() == 0) {
            // Horizontal RV per item snapping
            View firstChild = getChildAt(0);
            int offset = firstChild.getLeft();
            int childSize = firstChild.getWidth();
            // getPosition gives the adapter position of the first attached child, which is the
            // first fully or partly visible item.
            int position = getPosition(getChildAt(0));

            return adjustForDirection(velocityX, position);
        } else {

            View firstChild = getChildAt(0);
            int offset = firstChild.getTop();
            int childSize = firstChild.getHeight();
            int position = getPosition(getChildAt(0));

            return adjustForDirection(velocityY, position);
        }
    }

    /**
     * With the first child at position 4, a negative velocity (toward the start) returns 4, while
     * zero or a positive velocity returns 5.
     */
    private static int adjustForDirection(int velocity, int position) {
        if (velocity < 0) {
            return position;
        } else {
            return position + 1;
        }
    }


    @Override
    public void smoothScrollToPosition(final RecyclerView recyclerView, RecyclerView.State state, final int targetPosition) {

        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {



            @Override
            public int getHorizontalSnapPreference() {
                // SNAP_TO_START aligns the target item's start edge with the RecyclerView's start
                // edge once the scroll ends.
                return SNAP_TO_START;
            }

            @Override
            public int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // The scroller asks this manager which direction leads to the target, and that
                // direction follows the manager's orientation.
                return SnappyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        smoothScroller.setTargetPosition(targetPosition);
        startSmoothScroll(smoothScroller);
    }

    @Override
    public int getSnapPosition() {

        int childCount = getChildCount();
        if ( childCount== 0) {
            return 0;
        }
        View firstChild = getChildAt(0);

        int position = getPosition(firstChild);

        if (getOrientation() == 0) {
            // Horizontal RV
            if (Math.abs(firstChild.getLeft()) > firstChild.getMeasuredWidth() / 2) {
                return position + 1;
            }
        } else {
            // Vertical RV
            if (Math.abs(firstChild.getTop()) > firstChild.getMeasuredHeight() / 2) {
                return position + 1;
            }
        }
        return position;
    }

}
