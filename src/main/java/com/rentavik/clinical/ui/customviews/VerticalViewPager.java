package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The majority of the magic happens here
        setPageTransformer(true, new VerticalPageTransformer());
        // The easiest way to get rid of the overscroll drawing that happens on the left and right
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Maps a touch across the axes in proportion to the view size and changes the event in place.
     * On a 1080x1920 view, (108, 1728) becomes (972, 192), and swapping again restores (108,
     * 1728).
     */
    private MotionEvent swapAxes(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();

        float newX = (event.getY() / height) * width;
        float newY = (event.getX() / width) * height;

        event.setLocation(newX, newY);

        return event;
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent event) {
        // The base pager sees vertical movement as horizontal, so it pages on vertical drags.
        boolean intercepted = super.onInterceptTouchEvent(swapAxes(event));

        // return touch coordinates to original reference frame for any child views
        swapAxes(event);

        return intercepted;
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(swapAxes(event));
    }

    final class VerticalPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Slide the page vertically instead of horizontally
                view.setAlpha(1);
                // translationX cancels the pager's own horizontal offset. translationY moves the
                // page up by the same fraction of its height, e.g. -0.5 shifts it up by half its
                // height.
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(view.getHeight() * position);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);
                // Counteract the default slide transition
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(0);
                // Scale the page down (between 0.9 and 1)
                float scaleFactor = 0.90f + (1 - Math.abs(position)) * (1 - 0.90f);
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }
}
