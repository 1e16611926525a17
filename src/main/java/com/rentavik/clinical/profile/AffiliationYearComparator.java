/*
 * Orders Affiliation objects by their year field, earliest first, as a raw Comparator for sorting.
 * compare never reads the stored profile.
 */
package com.rentavik.clinical.profile;

import java.util.Comparator;

import com.rentavik.clinical.profile.model.Affiliation;

public final class AffiliationYearComparator implements Comparator {

    final UserProfile profile;

    public AffiliationYearComparator(UserProfile profile)
    {
        this.profile = profile;
    }

    @Override
    public final int compare(Object obj, Object obj1) 
    {
        // Both arguments are cast, so a non-Affiliation argument throws ClassCastException.
        Affiliation aff = (Affiliation)obj;
        Affiliation aff1 = (Affiliation)obj1;
        return Double.compare(aff.year, aff1.year);
    }

}
