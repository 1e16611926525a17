/*
 * Gives lazy singleton access that keeps only the application context. Every typeface getter is
 * static and returns a platform default, so none of them uses the instance or its context.
 */
package com.rentavik.clinical.util;

import android.content.Context;
import android.graphics.Typeface;

@Deprecated
final public class TypefaceProvider {

    private final Context appContext;

    static TypefaceProvider instance;

    public static TypefaceProvider getInstance(Context context) {
        if (instance == null) {
            // Using the application context means the singleton never keeps an Activity alive,
            // whichever context the first caller passes.
            instance = new TypefaceProvider(context.getApplicationContext());
        }
        return instance;
    }

    private TypefaceProvider(Context context) {
        appContext = context;

    }
    public static Typeface getBoldTypefaceAlt() {
        return Typeface.DEFAULT_BOLD;
    }
    
    public static Typeface getDefaultTypefaceAlt() {
        return Typeface.DEFAULT;
    }
    
    public static Typeface getDefaultTypefaceAlt2() {
        return Typeface.DEFAULT;
    }
    public static Typeface getBoldTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface getDefaultTypeface() {
        return Typeface.DEFAULT;
    }
}
