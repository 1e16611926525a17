/*
 * A Button that applies a typeface chosen by a font attribute through FontCache and sets compound
 * drawables from four attributes, after turning off its own clicking and focusing. Each
 * constructor runs applyFont and then applyDrawables with the same attribute set.
 */
package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.appcompat.content.res.AppCompatResources;

public class RoundsButton extends Button {
    public RoundsButton(Context context) {
        super(context);
        applyFont(context, null, 0);
        applyDrawables(context, null);
    }

    public RoundsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs, 0);
        applyDrawables(context, attrs);
    }

    public RoundsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context, attrs, defStyleAttr);
        applyDrawables(context, attrs);
    }

    private void applyDrawables(Context context, AttributeSet attrs) {

        // These run after the superclass constructor, so they override any clickable or focusable
        // value given in XML, even when there are no attributes.
        setClickable(false);
        setFocusable(false);
        setFocusableInTouchMode(false);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, com.rentavik.clinical.res.Attrs.RoundsView);
            Drawable topDrawable = null, leftDrawable = null, rightDrawable = null, bottomDrawable = null;
            // From Lollipop on, the array resolves drawables directly; older versions read
            // resource ids and load them through AppCompatResources, with -1 meaning the attribute
            // is absent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Attribute indices map as 0 bottom, 1 left, 2 right and 3 top.
                leftDrawable = typedArray.getDrawable(1);
                rightDrawable = typedArray.getDrawable(2);
                bottomDrawable = typedArray.getDrawable(0);
                topDrawable = typedArray.getDrawable(3);
            } else {
                int leftDrawableId = typedArray.getResourceId(1, -1);
                int rightDrawableId = typedArray.getResourceId(2, -1);
                int bottomDrawableId = typedArray.getResourceId(0, -1);
                int topDrawableId = typedArray.getResourceId(3, -1);

                if (leftDrawableId != -1)
                    leftDrawable = AppCompatResources.getDrawable(context, leftDrawableId);

                if (rightDrawableId != -1)
                    rightDrawable = AppCompatResources.getDrawable(context, rightDrawableId);

                if (bottomDrawableId != -1)
                    bottomDrawable = AppCompatResources.getDrawable(context, bottomDrawableId);

                if (topDrawableId != -1)
                    topDrawable = AppCompatResources.getDrawable(context, topDrawableId);


            }
            // Missing sides stay null and get no drawable, and the array is recycled only after
            // all four are read.
            setCompoundDrawablesWithIntrinsicBounds(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
            typedArray.recycle();
        }

    }

    private void applyFont(Context context, AttributeSet attrs, int defStyle) {
        // Layout preview skips font loading and keeps the default typeface.
        if (isInEditMode())
            return;

        // Font code 1 is used when there is no attribute set or no value, and the code is passed
        // to FontCache unchanged.
        int font = 1;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, com.rentavik.clinical.res.Attrs.RoundsFontTextStyle, defStyle, 0);
            if (typedArray != null) {
                font = typedArray.getInt(0, 1);
                typedArray.recycle();
            }
        }
        setTypeface(FontCache.getTypeface(context, font));
    }

    /**
     * Swaps the typeface at runtime and invalidates so the text redraws.
     */
    public void setFont(int font) {
        setTypeface(FontCache.getTypeface(getContext(), font));
        invalidate();
    }
}
