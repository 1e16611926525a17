/*
 * A TableLayout subclass with no behavior of its own; its two constructors only pass their
 * arguments to TableLayout.
 */
package com.rentavik.clinical.ui.paintdialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

public class BrushPickerPalette extends TableLayout {

    public BrushPickerPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrushPickerPalette(Context context) {
        super(context);
    }
}
