/*
 * Span that draws and measures text with a supplied Typeface; the family name only goes to the
 * parent TypefaceSpan.
 */
package com.rentavik.clinical.ui.customviews;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public final class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        this.typeface = type;
    }

    @Override
    public final void updateDrawState(TextPaint paint) {
        paint.setTypeface(this.typeface);
    }

    @Override
    public final void updateMeasureState(TextPaint paint) {
        // Measuring with the same typeface keeps computed text widths matching the drawn glyphs.
        paint.setTypeface(this.typeface);
    }
}
