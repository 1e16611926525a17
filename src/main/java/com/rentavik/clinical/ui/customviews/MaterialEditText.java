package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Text field of the editing screens: a RoundsEditText (app font) that keeps the platform's
 * material edit-text look, an underline that follows focus and the enabled state.
 */
public class MaterialEditText extends RoundsEditText {

    public MaterialEditText(Context context) {
        super(context);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
