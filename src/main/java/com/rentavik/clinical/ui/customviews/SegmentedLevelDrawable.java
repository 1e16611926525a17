/*
 * Draws a horizontal bar of four equal segments, separated by gaps of half the bounds height,
 * filled left to right in proportion to the drawable's level.
 */
package com.rentavik.clinical.ui.customviews;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class SegmentedLevelDrawable extends Drawable {
    private final Paint paint = new Paint();
    private final RectF segmentRect = new RectF();
    private final int emptyColor;
    private final int filledColor;

    @Override
    public final void setAlpha(int i) {
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
    }

    public SegmentedLevelDrawable(int filledColor, int emptyColor) {
        this.filledColor = filledColor;
        this.emptyColor = emptyColor;
    }

    @Override
    protected final boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public final void draw(Canvas canvas) {
        // Level runs from 0 to 10000, so progress is 0.0 to 1.0; for example, level 6000 gives
        // 0.6.
        float progress = ((float) getLevel()) / 10000.0f;
        Rect bounds = getBounds();
        float height = ((float) bounds.height()) / 2.0f;
        // Four segments and three gaps of half the height share the width: bounds of 220 by 20
        // give gaps of 10 and segments (220 - 30) / 4 = 47.5 wide.
        float width = (((float) bounds.width()) - (3.0f * height)) / ((float) 4);
        this.segmentRect.set(0.0f, 0.0f, width, (float) bounds.height());
        // Reset on each draw because the split segment below leaves the paint set to the empty
        // color.
        this.paint.setColor(this.filledColor);
        for (int i = 0; i < ((float) 4); i++) {
            float segmentStart = ((float) i) / ((float) 4);
            // Earlier segments stay filled, the segment holding progress is split and later ones
            // are empty; at 0.6, segment 2 fills 0.1 * 4 * 47.5 = 19 pixels.
            if (segmentStart <= progress && progress <= ((float) (i + 1)) / ((float) 4)) {
                float left = this.segmentRect.left + (progress - segmentStart) * ((float) 4) * width;
                canvas.drawRect(this.segmentRect.left, this.segmentRect.top, left, this.segmentRect.bottom, this.paint);
                this.paint.setColor(this.emptyColor);
                canvas.drawRect(left, this.segmentRect.top, this.segmentRect.right, this.segmentRect.bottom, this.paint);
            } else {
                canvas.drawRect(this.segmentRect, this.paint);
            }
            this.segmentRect.offset(this.segmentRect.width() + height, 0.0f);
        }
    }

    @Override
    public final int getOpacity() {
        return -3;
    }
}
