/*
 * The pharma landing screen, with an intro header and three tabs. Position 0 lists bookmarked
 * documents, 1 lists recent documents, and any other position shows the default drug list. Tab
 * titles are chosen by the same positions in getPageTitle.
 */
package com.rentavik.clinical.ui.pharma.activities;

import androidx.fragment.app.Fragment;

import com.rentavik.clinical.ui.fragments.documents.DocumentListFragment;
import com.rentavik.clinical.ui.pharma.DrugListFragment;
import com.rentavik.clinical.ui.pharma.PharmaIntroFragment;
import com.rentavik.clinical.ui.pharma.PharmaTabActivity;
import com.rentavik.pedrounds.R;

public class PharmaHomeActivity extends PharmaTabActivity {

    @Override
    public final Fragment createHeaderFragment() {
        return new PharmaIntroFragment();
    }

    @Override
    public final int navigateHome() {
        // Returns this screen's layout resource, activity_pharma_home.
        return R.layout.activity_pharma_home;
    }

    @Override
    public final boolean useTransition() {
        return true;
    }

    @Override
    public final Fragment createPage(int position) {
        switch (position){
            case 1:
                return DocumentListFragment.newRecentInstance();
            case 0:
                return DocumentListFragment.newBookmarkedInstance();
            default:
                return DrugListFragment.newDefaultInstance();
        }
    }

    @Override
    public final int getPageCount() {
        // Fixed at three, so positions 0 to 2 reach createPage and getPageTitle.
        return 3;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // Position 2 is titled "Brands" and 1 "Categories"; default gives "Molecules", which
        // covers position 0.
        switch (position){
            case 2:
                return "Brands";
            case 1:
                return "Categories";
            default:
                return "Molecules";
        }
    }

}
