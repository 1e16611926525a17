package com.rentavik.clinical.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * Helpers for rows shown in search and expert lists.
 */
public final class SearchFragment {

    private SearchFragment() {
    }

    /**
     * The activity that hosts the view, found by unwrapping its context, so screens opened from a
     * row start in the same task. Falls back to the view's own context when no activity is found.
     */
    public static Context isErode(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return view.getContext();
    }
}
