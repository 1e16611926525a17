package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Input field with a floating label around one edit text. Focus asked of the field goes to its
 * edit text, so dialogs can focus the wrapper they find among their children.
 */
public class RoundsInputView extends TextInputLayout {

    public RoundsInputView(Context context) {
        super(context);
    }

    public RoundsInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundsInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        EditText editText = getEditText();
        if (editText != null) {
            return editText.requestFocus(direction, previouslyFocusedRect);
        }
        return super.requestFocus(direction, previouslyFocusedRect);
    }
}
