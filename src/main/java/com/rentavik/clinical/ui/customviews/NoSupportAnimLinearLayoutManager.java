package com.rentavik.clinical.ui.customviews;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager that does not support predictive item animations, so changes to
 * the list are laid out at once instead of running the pre-layout pass for animations.
 */
public class NoSupportAnimLinearLayoutManager extends LinearLayoutManager {

    public NoSupportAnimLinearLayoutManager() {
        // LinearLayoutManager does not use the context; orientation is vertical, not reversed.
        super(null, VERTICAL, false);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
