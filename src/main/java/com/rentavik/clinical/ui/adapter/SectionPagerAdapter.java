/*
 * Supplies one McqQuestionFragment per page of a fragment-state pager, built from the section at
 * that position with the shared category and expanded flag. The page count is passed in separately
 * from the section list.
 */
package com.rentavik.clinical.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.rentavik.clinical.profile.Comment;
import com.rentavik.clinical.ui.discussion.McqQuestionFragment;

import java.util.ArrayList;

public final class SectionPagerAdapter extends FragmentStatePagerAdapter {

    private int count;
    private String category;
    private boolean expanded;
    private ArrayList<Comment> sections;

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built each time the pager asks for this position.
        return McqQuestionFragment.newInstance(sections.get(position), category, expanded);
    }

    @Override
    public int getCount() {
        // Pages run from 0 to count minus 1, and each is looked up in sections, so count must not
        // exceed the list's size.
        return count;
    }

    public SectionPagerAdapter(FragmentManager fm, int count, ArrayList<Comment> sections, String category, boolean expanded) {
        super(fm);
        this.count = count;
        this.sections = sections;
        this.category = category;
        this.expanded = expanded;
    }
}
