package com.rentavik.clinical.res;

import com.rentavik.pedrounds.R;

/**
 * Attribute sets of the app's custom views, for obtainStyledAttributes. Index order is that of
 * the generated styleable arrays.
 */
public final class Attrs {

    /**
     * Compound drawables: 0 bottom, 1 left, 2 right, 3 top (app:roundsDrawableBottom ...).
     */
    public static final int[] RoundsView = R.styleable.RoundsView;

    /**
     * Font type: 0 is app:roundsFont (1 regular, 2 medium, 3 bold, as in FontCache).
     */
    public static final int[] RoundsFontTextStyle = R.styleable.RoundsFontTextStyle;

    private Attrs() {
    }
}
