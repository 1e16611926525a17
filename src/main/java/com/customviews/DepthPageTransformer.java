package com.customviews;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page transition in which the page moving to the left slides away as usual, while the page
 * coming from the right rises from behind it: it fades in and grows from three quarters to full
 * size while staying in place.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();

        if (position < -1f || position > 1f) {
            // Off screen on either side.
            page.setAlpha(0f);
        } else if (position <= 0f) {
            // The current page, sliding out to the left: default slide, full size.
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // The next page: fade in and grow, countering the default slide so it stays put.
            page.setAlpha(1f - position);
            page.setTranslationX(pageWidth * -position);
            float scaleFactor = MIN_SCALE + (1f - MIN_SCALE) * (1f - Math.abs(position));
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        }
    }
}
