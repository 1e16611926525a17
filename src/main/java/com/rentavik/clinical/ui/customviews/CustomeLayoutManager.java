/*
 * Linear layout manager that reports vertical scrollability from its scrollEnabled flag, which is
 * initialized to true.
 */
package com.rentavik.clinical.ui.customviews;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class CustomeLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public CustomeLayoutManager(Context context) {
        super(context);
    }

    @Override
    public final boolean canScrollVertically() {
        return scrollEnabled;
    }

}
