/*
 * A brand detail screen whose page at position 0 is a DocumentListFragment; any other position
 * falls back to BrandDetailActivity.createPage, which returns null.
 */
package com.rentavik.clinical.ui.pharma.activities;

import androidx.fragment.app.Fragment;

import com.rentavik.clinical.ui.fragments.documents.DocumentListFragment;

public class CombinationDetailActivity extends BrandDetailActivity {

    @Override
    public final Fragment createPage(int position) {
        switch (position) {
            case 0:
                Fragment f = new DocumentListFragment();
                return f;
        }
        return super.createPage(position);
    }

}
