package com.rentavik.clinical.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * View animations shared by several screens.
 */
public final class AnimationUtil {

    /**
     * One fade of the loading dots, in milliseconds; the dots fade out and back in endlessly.
     */
    private static final long LOADING_PULSE_DURATION = 600L;

    private AnimationUtil() {
    }

    /**
     * Returns a task that starts the endless pulse (fade between 30% and full opacity) of a
     * loading indicator, meant to be posted to the view. The pulse is a view Animation, so
     * {@link View#clearAnimation()} stops it.
     */
    public static Runnable loadingDotsAnimation(final View view) {
        return new Runnable() {
            @Override
            public void run() {
                AlphaAnimation pulse = new AlphaAnimation(1.0f, 0.3f);
                pulse.setDuration(LOADING_PULSE_DURATION);
                pulse.setRepeatMode(Animation.REVERSE);
                pulse.setRepeatCount(Animation.INFINITE);
                view.startAnimation(pulse);
            }
        };
    }
}
