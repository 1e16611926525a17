package com.rentavik.clinical.ui.customviews;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager adapter whose pages are plain lists. {@link SlidingTabLayout} shows the tabs of such an
 * adapter as titles only, without an icon.
 */
public abstract class ListTabAdapter extends PagerAdapter {
}
