/*
 * Base for layouts that take every touch themselves and track a press point and ripple radius for
 * subclasses to draw. Subclasses supply the inner TextView and read their XML attributes in
 * setAttributes. The constructor applies size and background defaults, lets the subclass read its
 * attributes, then derives a darker color from primaryColor unless the subclass already set
 * darkColor. onTouchEvent updates pressed, touchX, touchY and rippleRadius, and onFocusChanged
 * also resets the touch point, with -1 marking that no touch point is held.
 */
package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rentavik.clinical.util.AppUtils;

/**
 * <p>
 * RippleRelativeLayout is a customized Relative Layout with Material Effect.
 * </p>
 */
@Deprecated
public abstract class RippleRelativeLayout extends RelativeLayout {

    View.OnClickListener onClickListener;
    int backgroundResId, minWidthDp, minHeightDp;
    float rippleSpeed = 100f;
    int rippleDivisor = 3; // smaller values give a larger initial ripple radius
    int primaryColor = Color.parseColor("#1E88E5");
    int currentColor;
    /**
     * A value of -1 in touchX and touchY means no touch point is held; rippleRadius stays -1 until
     * the first down or move event.
     */
    float touchX = -1, touchY = -1, rippleRadius = -1;
    int shadowColor = Color.parseColor("#8c000000");
    /**
     * Null unless a subclass sets it in setAttributes; the constructor otherwise fills it from
     * darkenColor.
     */
    Integer darkColor;
    public boolean pressed = false;

    public RippleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Runs before setAttributes, so the minimum sizes and background use the field values as
        // initialized.
        applyDefaults();
        setAttributes(attrs);

        currentColor = primaryColor;
        if(darkColor == null) {
            darkColor = darkenColor();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    protected void applyDefaults() {
        setMinimumHeight(AppUtils.getInstance().dpToPx(minHeightDp));
        setMinimumWidth(AppUtils.getInstance().dpToPx(minWidthDp));
        setBackgroundResource(backgroundResId);
        setBackgroundColor(primaryColor);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Returning true routes every touch stream to this layout's onTouchEvent, so child views
        // do not receive touches.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Redraws on every event, even while disabled; the method still returns true when
        // disabled, so the gesture keeps arriving here but no state changes.
        invalidate();
        if(isEnabled()) {
            pressed = true;
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // The height is integer-divided by rippleDivisor before widening to float, so a
                // height of 100 with divisor 3 gives 33.
                rippleRadius = getHeight()/rippleDivisor;
                touchX = motionEvent.getX();
                touchY = motionEvent.getY();
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                rippleRadius = getHeight()/rippleDivisor;
                touchX = motionEvent.getX();
                touchY = motionEvent.getY();
                // Leaving the bounds during a move drops the press and clears the touch point;
                // positions exactly on the edges count as inside.
                if (!(motionEvent.getX() <= getWidth()) || !(motionEvent.getX() >= 0) ||
                        !(motionEvent.getY() <= getHeight()) || !(motionEvent.getY() >= 0)) {
                    // outside of view bounds
                    pressed = false;
                    touchX = -1;
                    touchY = -1;
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if ((motionEvent.getX() <= getWidth()) && (motionEvent.getX() >= 0) &&
                        (motionEvent.getY() <= getHeight()) && (motionEvent.getY() >= 0)) {
                    // A release inside the bounds keeps the press and grows the radius by one.
                    rippleRadius += 1;
                } else {
                    // outside of view bounds
                    pressed = false;
                    touchX = -1;
                    touchY = -1;
                }
            }else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                pressed = false;
                touchX = -1;
                touchY = -1;
            }
        }

        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Losing focus clears only the touch point; pressed keeps its value.
        if (!gainFocus) {
            touchX = -1;
            touchY = -1;
        }
    }

    /**
     * Subtracts 30 from each color channel and clamps at 0, so channels (20, 100, 250) become (0,
     * 70, 220); Color.rgb drops the alpha, so the result is opaque.
     */
    protected int darkenColor() {
        int r = (primaryColor >> 16) & 0xFF;
        int g = (primaryColor >> 8) & 0xFF;
        int b = (primaryColor >> 0) & 0xFF;
        r -= 30;
        g -= 30;
        b -= 30;
        if(r < 0) {
            r = 0;
        }
        if(g < 0) {
            g = 0;
        }
        if(b < 0) {
            b = 0;
        }
        return Color.rgb(r, g, b);
    }

    public abstract TextView getTextView();

    protected abstract void setAttributes(AttributeSet attrs);

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Only stores the listener; it is not passed to the superclass.
        this.onClickListener = onClickListener;
    }

    public void setBackgroundColorResource(int color) {
        // Takes a color resource id and resolves it through ContextCompat against the current
        // context before applying it.
        setBackgroundColor(ContextCompat.getColor(getContext(), color));
    }

    public float getRippleSpeed() {
        return rippleSpeed;
    }

    public void setRippleSpeed(float rippleSpeed) {
        this.rippleSpeed = rippleSpeed;
    }

}
