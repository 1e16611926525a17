/*
 * Draws a bar filled from the left edge across the fraction percent of the view's width, in a poll
 * colour. Its left corners are rounded by a small radius and its right corners stay square.
 */
package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.rentavik.clinical.util.UiHelper;
import com.rentavik.pedrounds.R;

public class PercentageView extends View {
    private  Paint fillPaint;
    private RectF bounds;
    /**
     * Fraction of the width to fill: 0.4 on a 200-pixel view gives an 80-pixel bar.
     */
    private float percent = 0;

    public PercentageView(Context context) {
        super(context);
        initPaint();
    }

    public PercentageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public PercentageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }
    /**
     * Invalidates so the new fill width shows on the next draw.
     */
    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }

    private void initPaint(){
        bounds  = new RectF();
        fillPaint = new Paint();
        fillPaint.setColor(ContextCompat.getColor(getContext(), R.color.rounds_poll_dark));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float borderRadius = 5;
        // Converts the 5-unit radius from dp to pixels through UiHelper before the path is built.
        borderRadius = UiHelper.getInstance().dpToPx((int) borderRadius);
        int height = getHeight();
        int width = (int)(getWidth() * percent);
        super.onDraw(canvas);
        bounds.set(0,0,width,height);
        RectF rect = bounds;

            float radius = borderRadius;

            Path path = new Path();

            if (radius < 0) {
                radius = 0;
            }
            float left = rect.left;
            float top = rect.top;
            float right = rect.right;
            float bottom = rect.bottom;

            // The left corners are quadratic curves cut radius/2 in from the edges, and the zero
            // offsets on the right make those corners square; with a 10-pixel radius the curves
            // span 5 pixels.
            path.moveTo(left + radius / 2, top);
            path.lineTo(right - 0, top);
            path.quadTo(right, top, right, top + 0);
            path.lineTo(right, bottom - 0);
            path.quadTo(right, bottom, right - 0, bottom);
            path.lineTo(left + radius / 2, bottom);
            path.quadTo(left, bottom, left, bottom - radius / 2);
            path.lineTo(left, top + radius / 2);
            path.quadTo(left, top, left + radius / 2, top);
            path.close();

        canvas.drawPath(path, fillPaint);

    }


}
