package com.rentavik.clinical.ui.assist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Custom {@link AppBarLayout.Behavior} that turns a fling into the direction of the last
 * scroll and, for upward flings on a RecyclerView, marks the fling as consumed once the
 * list is scrolled past its first items.
 */
public class FlingBehavior extends AppBarLayout.Behavior {

    /**
     * Direction of the most recent pre-scroll: true when dy was positive.
     */
    private boolean scrollingDown;

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout,
                                  AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // Recorded on every pre-scroll so onNestedFling can compare the fling's sign against it.
        scrollingDown = dy > 0;
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout,
                                 AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {

        AppBarLayout appBarLayout = child;

        // Forces the fling to follow the last drag. Example: velocityY 1200 after dy -5 becomes
        // -1200; zero velocity is left as is.
        if((velocityY > 0 && !scrollingDown) ||
                (velocityY < 0 && scrollingDown)) {
            velocityY = velocityY * -1;
        }

        // Only upward (negative) flings on a RecyclerView. Here the incoming consumed flag is
        // replaced by the result of the position check.
        if(target instanceof RecyclerView && velocityY < 0) {
            final RecyclerView rv = (RecyclerView) target;
            final View firstChild = rv.getChildAt(0);
            final int childAdapterPosition = rv.getChildAdapterPosition(firstChild);
            consumed = childAdapterPosition > 3;
        }

        return super.onNestedFling(coordinatorLayout, appBarLayout, target, velocityX, velocityY, consumed);
    }
}
