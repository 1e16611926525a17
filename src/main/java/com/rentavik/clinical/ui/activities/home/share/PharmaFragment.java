/*
 * Fragment that shows three tabs over a ViewPager, whose pages are built on demand by an inner
 * FragmentPagerAdapter: bookmarked documents, recent documents and a drug list. The adapter uses
 * the child fragment manager, so the pages belong to this fragment and not to the activity.
 * TabLayout takes its tab labels from the adapter's page titles once it is linked to the pager.
 */
package com.rentavik.clinical.ui.activities.home.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rentavik.clinical.ui.activities.base.BaseFragment;
import com.rentavik.clinical.ui.fragments.documents.DocumentListFragment;
import com.rentavik.clinical.ui.pharma.DrugListFragment;
import com.rentavik.pedrounds.R;

public final class PharmaFragment extends BaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pharma, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.tabsContainer);

        // The adapter must be attached before setupWithViewPager, which builds its tabs from the
        // adapter's count and titles.
        TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
    }

    final class TabsPagerAdapter extends FragmentPagerAdapter {

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {

            // Position 0 is bookmarked documents and 1 recent documents, and every other position
            // falls through to the default drug list.
            if (position == 0) {
                return DocumentListFragment.newBookmarkedInstance();
            }
            else if (position == 1)
            {
                return DocumentListFragment.newRecentInstance();
            }
            return DrugListFragment.newDefaultInstance();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // Titles are matched separately from getItem: position 2 is "Brands", 1 "Categories",
            // and every other position, including 0, is "Molecules".
            if (position == 2) {
                return "Brands";
            } else if (position == 1) {
                return "Categories";
            } else {
                return "Molecules";
            }
        }

        @Override
        public final int getCount() {
            // Must stay in step with the positions handled by getItem and getPageTitle.
            return 3;
        }
    }

}
