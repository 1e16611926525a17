package com.rentavik.clinical.ui.customviews;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Base for the pagers behind a SlidingTabLayout: subclasses give the pages, their count and
 * titles. notifyDataSetChanged rebuilds every page, so a pager refreshed after its data has loaded
 * shows pages made from that data.
 */
public abstract class TabPagerAdapter extends FragmentStatePagerAdapter {

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
