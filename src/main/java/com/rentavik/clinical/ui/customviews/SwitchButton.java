package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

/**
 * On/off switch whose track colour is set from a colour resource, so the drawer can show the
 * offline state in the theme colour or in grey.
 */
public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Tints the track with the colour of the given resource.
     */
    public void setBackColorRes(int colorRes) {
        setTrackTintList(ContextCompat.getColorStateList(getContext(), colorRes));
    }
}
