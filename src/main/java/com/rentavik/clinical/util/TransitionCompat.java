package com.rentavik.clinical.util;

import android.os.Build;
import android.view.View;

public final class TransitionCompat {

    /***
     * Apply transition name on the capable platforms.
     * @param view View on which the transition name need to applied.
     * @param transitionName Transition name to apply.
     */
    public static void applyTransitionName(View view, String transitionName) {
        // Below API 22 no name is set, so shared-element transitions there run without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            view.setTransitionName(transitionName);
        }
    }
}
