/*
 * An EditText that sets its typeface from a font attribute through FontCache, using code 1 when
 * none is given and skipping this in layout preview; setFont changes it later.
 */
package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

public class RoundsEditText extends EditText {

    public RoundsEditText(Context context) {
        super(context);
        applyFont(context, null, 0);
    }

    public RoundsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs, 0);
    }

    public RoundsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context, attrs, defStyleAttr);
    }


    private void applyFont(Context context, AttributeSet attrs, int defStyle) {
        if (isInEditMode())
            return;

        int font = 1;
        if (attrs != null) {
            // Reads the first entry of the font styleable, resolving defStyle too, and recycles
            // the array as soon as the value is read.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, com.rentavik.clinical.res.Attrs.RoundsFontTextStyle, defStyle, 0);
            if (typedArray != null) {
                font = typedArray.getInt(0, 1);
                typedArray.recycle();
            }
        }
        setTypeface(FontCache.getTypeface(context, font));
    }
    public void setFont(int font) {
        setTypeface(FontCache.getTypeface(getContext(), font));
        invalidate();
    }

}
