/*
 * Pauses the image loader during fast vertical scrolls and resumes it when scrolling slows or
 * stops.
 */
package com.rentavik.clinical.media;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

public final class ScrollPauseListener extends RecyclerView.OnScrollListener {

    private final RecyclerView.OnScrollListener delegate;
    private ImageLoader imageLoader;


    public ScrollPauseListener(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        delegate = null;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView view, int newState) {
        // Resuming at idle ends any pause left by a fast fling once the list stops.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            imageLoader.resume();
        }

        if (delegate != null)
            delegate.onScrollStateChanged(view, newState);
    }

    /**
     * For example, dy 45 pauses loading, while dy -10 resumes it.
     */
    @Override
    public final void onScrolled(RecyclerView view, int dx, int dy) {
        /* vertical deltas within +/-30 count as slow scrolling */
        if (dy <= 30 && dy >= -30)
            imageLoader.resume();
        else
            imageLoader.pause();

        if (delegate != null)
            delegate.onScrolled(view, dx, dy);
    }
}
