/*
 * Tints its layers with one fixed color through a SRC_ATOP color filter, using a darker shade
 * whenever the drawable's state includes pressed or focused.
 */
package com.rentavik.clinical.ui.paintdialog;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public final class ColorSwatchDrawable extends LayerDrawable {

    private int color;

    public ColorSwatchDrawable(Drawable[] layers, int color) {
        super(layers);
        this.color = color;
    }

    @Override
    protected final boolean onStateChange(int[] states) {
        boolean pressedOrFocused = false;
        for (int state : states) {
            if (state == android.R.attr.state_pressed ||
                    state == android.R.attr.state_focused) {
                pressedOrFocused = true;
                break;
            }
        }

        if (pressedOrFocused) {
            int color = this.color;
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            // Scaling the HSV value by 0.7 darkens by 30% while keeping hue and saturation; for
            // example, a value of 1.0 becomes 0.7.
            hsv[2] *= 0.7f; // value component
            color = Color.HSVToColor(hsv);
            super.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } else {
            super.setColorFilter(this.color, PorterDuff.Mode.SRC_ATOP);
        }

        return super.onStateChange(states);
    }

    /**
     * Returning true makes the framework deliver state changes to onStateChange.
     */
    @Override
    public final boolean isStateful() {
        return true;
    }
}
