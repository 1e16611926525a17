/*
 * A replacement span that draws its text as a rounded tag at the span's own text size. getSize
 * reports the text width plus 12px of padding on each side. draw paints a rounded background of
 * that width, then the text inside it. Both methods work on a copy of the given paint.
 */
package com.rentavik.clinical.ui.span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public final class RoundedTagSpan extends ReplacementSpan  {

    // text color & background color
    private int backgroundColor;
    /**
     * Set to black in the constructor, and no shown code changes it.
     */
    private int textColor;

    private float textSize;

    public RoundedTagSpan(int backgroundColor, float textSize) {
        this.backgroundColor = backgroundColor;
        this.textColor = Color.BLACK;
        this.textSize = textSize;
    }


    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint p = new Paint(paint);
        p.setTextSize(textSize);
        p.setColor(backgroundColor);

        // draw background, shifted 10px down
        float top2 = top;
        // The height is textSize plus 6+4 of padding above and 4+6 below; textSize 30 gives 50.
        float bottom2 = top2 + 6.0F + 4.0F + textSize + 4.0F + 6.0F;
        float right = measureTextWidth(text, start, end, p) + x;
        // The corners use an 8px radius.
        canvas.drawRoundRect(new RectF(x, top2 + 10.0F, right, bottom2 + 10.0F), 8.0F, 8.0F, p);

        // draw text
        p.setColor(textColor);
        // The baseline sits 14 above bottom2 plus the 10px shift; with top 0 and textSize 30 it
        // lands at 46.
        float textPosition = 10.0F + (bottom2 - 4.0F - 6.0F - 4.0F);
        float leftPadding = 12.0F;
        canvas.drawText(text, start, end, x+leftPadding, textPosition, p);
    }


    private static int measureTextWidth(CharSequence text, int start, int end, Paint paint) {
        float sidePadding = 12.0F;
        // Rounded to an int; text measuring 40.3 gives 64.
        return Math.round(paint.measureText(text.subSequence(start, end).toString()) + sidePadding + sidePadding);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Works on a copy so the caller's paint keeps its size, and measures the same way draw
        // does, so the reserved width matches the drawn tag.
        Paint p = new Paint(paint);
        p.setTextSize(textSize);
        return measureTextWidth(text, start, end, p);
    }
}
