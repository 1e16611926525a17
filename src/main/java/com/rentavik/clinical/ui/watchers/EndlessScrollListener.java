package com.rentavik.clinical.ui.watchers;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when a list with a LinearLayoutManager scrolls near its end, 100 ms after the
 * last qualifying scroll.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 0;

    /**
     * Set to false to stop triggering loads. It is volatile so a change made on another thread is
     * seen.
     */
    public volatile boolean enabled = true;

    public abstract void onLoadMore();
    Runnable pendingLoad;
    int lastVisibleItem;
    int firstVisibleItem;
    int totalItemCount;


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (!enabled) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
            lastVisibleItem = lm.getChildCount();
            // getItemCount() reads the adapter of the RecyclerView this layout manager is
            // attached to.
            // It is 0 when the layout manager is detached or the RecyclerView has no adapter.

            // With no adapter attached, the total is taken as 0.
            totalItemCount = lm.getItemCount();
            firstVisibleItem = lm.findFirstVisibleItemPosition();
        } else {
            // Only linear layout managers are supported; any other throws on the first scroll.
            throw new IllegalArgumentException("Expected recyclerview to have linear layout manager");
        }

        // Near the end: cancel any pending load and schedule a new one.
        if (firstVisibleItem + lastVisibleItem >= totalItemCount - visibleThreshold) {
            // Repeated scroll events near the end collapse into a single load.
            if (pendingLoad!=null) {
                recyclerView.removeCallbacks(pendingLoad);
            }

            pendingLoad = new Runnable() {
                @Override
                public void run() {
                    onLoadMore();
                    // Cleared after running so a later trigger has no finished task to remove.
                    pendingLoad = null;
                }
            };

            recyclerView.postDelayed(pendingLoad, 100);
        }
    }
}
