// Stand-in for com.cooltechworks.views.shimmer.ShimmerRecyclerView (ShimmerRecyclerView
// library); the real library is not served to this build. It is a plain RecyclerView: no
// placeholder rows are shown, and the adapter and layout manager set by the app stay in place.
package com.cooltechworks.views.shimmer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class ShimmerRecyclerView extends RecyclerView {

    /** Used when the view is inflated from a layout. */
    public ShimmerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showShimmerAdapter() {
    }

    public void hideShimmerAdapter() {
    }
}
