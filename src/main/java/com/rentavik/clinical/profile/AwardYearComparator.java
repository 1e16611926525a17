/*
 * Orders Award objects by their year field, earliest first, as a raw Comparator for sorting.
 * compare never reads the stored profile.
 */
package com.rentavik.clinical.profile;

import java.util.Comparator;

import com.rentavik.clinical.profile.model.Award;

public final class AwardYearComparator implements Comparator
{

    final UserProfile profile;

    public AwardYearComparator(UserProfile userprofile)
    {
        profile = userprofile;
    }

    @Override
    public final int compare(Object obj, Object obj1)
    {
        // Both arguments are cast, so a non-Award argument throws ClassCastException.
        Award medicalaward = (Award)obj;
        Award medicalaward1 = (Award)obj1;
        return java.lang.Double.compare(medicalaward.year, medicalaward1.year);
    }
}
