package com.rentavik.clinical.ui.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Hides the FAB when content scrolls down and shows it when content scrolls up.
 */
public class ScrollFABBehavior extends FloatingActionButton.Behavior {
    private final Interpolator interpolator = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();
    private boolean pendingShow = false;

    /**
     * CoordinatorLayout needs this (Context, AttributeSet) constructor to create the behavior from
     * a layout_behavior attribute in XML.
     */
    public ScrollFABBehavior(Context context, AttributeSet attrs) {
    }

    /**
     *
     * @param coordinatorLayout The CoordinatorLayout parent of the view this
     *                          Behavior is associated with
     * @param child             The child view of the CoordinatorLayout this Behavior is
     *                          associated with.
     * @param directTargetChild The ancestor of target that directly descends from the
     *                          CoordinatorLayout
     * @param target            The view that initiated the nested scroll, i.e. the view that
     *                          the user is scrolling
     * @param axes              The axes that are being scrolled. Usually either
     *                          {@link View#SCROLL_AXIS_HORIZONTAL},{@link View#SCROLL_AXIS_VERTICAL} or
     *                          {@link View#SCROLL_AXIS_NONE}
     * @return true if the nested scroll is vertical or accepted by the default behavior
     */
    @Override
    public final boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                       @NonNull FloatingActionButton child,
                                       @NonNull View directTargetChild,
                                       @NonNull View target,
                                       int axes) {
        // axes is a bit mask, and equality matches only a purely vertical scroll. Anything else is
        // left to the default behavior.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes);
    }

    /**
     * @param coordinator The CoordinatorLayout parent of the view this
     *                    Behavior is associated with
     * @param fab         The child view of the CoordinatorLayout this Behavior is
     *                    associated with.
     * @param target      The descendant view of the CoordinatorLayout that is scrolling
     * @param dxConsumed  The amount of horizontal scroll that has been consumed
     * @param dyConsumed  The amount of vertical scroll that has been consumed
     * @param dxUnconsumed The amount ofhorizontal scroll still remaining to consume
     * @param dyUnconsumed The amount of vertical scroll still remaining to consume
     */
    @SuppressLint("RestrictedApi")
    @Override
    public final void onNestedScroll(@NonNull CoordinatorLayout coordinator, @NonNull FloatingActionButton fab,
                                     @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                                     int dyUnconsumed) {
        super.onNestedScroll(coordinator, fab, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // Only consumed scroll counts, so overscroll at a list edge does not toggle the FAB. The
        // visibility checks avoid restarting the animation on every scroll event.
        if (dyConsumed > 0 && !pendingShow && fab.getVisibility() == View.VISIBLE) {
            // User scrolled down and the FAB is currently visible -> hide the FAB
            fab.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton button) {
                    // Stay INVISIBLE rather than GONE so nested scrolls still reach this behavior.
                    button.setVisibility(View.INVISIBLE);
                }
            });

        } else if (dyConsumed < 0 && fab.getVisibility() != View.VISIBLE) {
            // User scrolled up and the FAB is currently not visible -> show the FAB
            fab.show();

        }
    }

}
