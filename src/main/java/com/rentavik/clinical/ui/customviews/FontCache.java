/*
 * Loads the regular, medium or bold font from the app's assets the first time a type key is
 * requested and keeps it in a static SparseArray, so later calls with the same key reuse that
 * Typeface.
 */
package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

public final class FontCache {

    private static final SparseArray<Typeface> typefaceCache = new SparseArray<>(3);

    public static Typeface getTypeface(Context context, int type) throws IllegalArgumentException {

        Typeface typeface = typefaceCache.get(type);
        if (typeface == null) {
            switch (type) {
                case 1:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_regular.ttf");
                    break;
                case 2:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium.ttf");
                    break;
                case 3:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_bold.ttf");
                    break;
                // Any other key, for example 7, also loads the regular file but is cached under 7,
                // so each distinct unknown key holds its own Typeface.
                default:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_regular.ttf");
                    break;
            }
            typefaceCache.put(type, typeface);
        }

        return typeface;
    }
}
