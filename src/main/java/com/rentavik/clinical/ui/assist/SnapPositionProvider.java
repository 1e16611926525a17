package com.rentavik.clinical.ui.assist;

/**
 * Provides snap positions for a {@link androidx.recyclerview.widget.RecyclerView.LayoutManager}
 */

public interface SnapPositionProvider {

    /**
     * Returns position that recycler view should snap into for the given fling velocity
     * @param velocityX
     * @param velocityY
     * @return position that <code>RecyclerView</code> should snap into
     */
    public int getSnapOffset(int velocityX, int velocityY);

    /**
     * Returns position that recycler view should snap into, based on its first child
     */
    public int getSnapPosition();
}
