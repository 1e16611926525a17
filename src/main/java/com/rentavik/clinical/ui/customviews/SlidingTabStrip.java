package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.rentavik.pedrounds.R;

/**
 * Horizontal row of tab views for {@link SlidingTabLayout}. It draws a thin line along its bottom
 * edge and, under the selected tab, a thicker indicator that slides towards the next tab while the
 * pager is between pages. The indicator colour comes from {@link #tabColorizer} when one is set,
 * else from the app's primary colour.
 */
final class SlidingTabStrip extends LinearLayout {

    private static final int INDICATOR_THICKNESS_DIPS = 3;
    private static final int BOTTOM_BORDER_THICKNESS_DIPS = 1;

    /**
     * Supplies the indicator colour; read on every draw, so a change shows after invalidate().
     */
    SlidingTabLayout.TabColorizer tabColorizer;

    private final int indicatorThickness;
    private final int bottomBorderThickness;
    private final int defaultIndicatorColor;
    private final Paint indicatorPaint = new Paint();
    private final Paint bottomBorderPaint = new Paint();

    private int selectedPosition;
    private float selectionOffset;

    SlidingTabStrip(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw unless told otherwise.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        indicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * density);
        bottomBorderThickness = (int) (BOTTOM_BORDER_THICKNESS_DIPS * density);
        defaultIndicatorColor = ContextCompat.getColor(context, R.color.primary_color);
        bottomBorderPaint.setColor(ContextCompat.getColor(context, R.color.profile_divider));
    }

    /**
     * Moves the indicator to the tab at position, shifted towards the next tab by offset (0 to 1,
     * the fraction of the page scroll).
     */
    void setIndicatorPosition(int position, float offset) {
        selectedPosition = position;
        selectionOffset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int height = getHeight();
        final int childCount = getChildCount();

        if (childCount > 0 && selectedPosition >= 0 && selectedPosition < childCount) {
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();

            // Between pages the indicator spans the blend of the current and the next tab.
            if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                View nextTitle = getChildAt(selectedPosition + 1);
                left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
            }

            indicatorPaint.setColor(tabColorizer != null ? tabColorizer.getIndicatorColor() : defaultIndicatorColor);
            canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
        }

        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
    }
}
