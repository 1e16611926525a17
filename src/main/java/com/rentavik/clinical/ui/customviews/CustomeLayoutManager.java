package com.rentavik.clinical.ui.customviews;

import androidx.recyclerview.widget.LinearLayoutManager;

public class CustomeLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    /**
     * Returns scrollEnabled, which nothing here changes from true.
     */
    @Override
    public final boolean g() {
        return scrollEnabled;
    }

}
