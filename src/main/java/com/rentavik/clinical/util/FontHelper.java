package com.rentavik.clinical.util;

import android.content.Context;
import android.graphics.Typeface;

import com.rentavik.clinical.ui.customviews.FontCache;

/**
 * Typefaces for titles and body text, taken from the app's bundled fonts through FontCache.
 * {@link #getInstance(Context)} must have run once before the static getters use the fonts;
 * until then they fall back to the platform defaults.
 */
public final class FontHelper {

    /**
     * FontCache types: 1 regular, 3 bold.
     */
    private static final int FONT_BODY = 1;
    private static final int FONT_TITLE = 3;

    private static FontHelper instance;

    private final Context appContext;

    private FontHelper(Context context) {
        appContext = context;
    }

    public static FontHelper getInstance(Context context) {
        if (instance == null) {
            // The application context, so the singleton never keeps an Activity alive.
            instance = new FontHelper(context.getApplicationContext());
        }
        return instance;
    }

    public static Typeface getTitleTypeface() {
        if (instance == null) {
            return Typeface.DEFAULT_BOLD;
        }
        return FontCache.getTypeface(instance.appContext, FONT_TITLE);
    }

    public static Typeface getBodyTypeface() {
        if (instance == null) {
            return Typeface.DEFAULT;
        }
        return FontCache.getTypeface(instance.appContext, FONT_BODY);
    }
}
