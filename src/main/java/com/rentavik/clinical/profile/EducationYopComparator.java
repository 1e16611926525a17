/*
 * Orders Education objects by their yop field, smallest first, as a raw Comparator. compare never
 * reads the stored profile.
 */
package com.rentavik.clinical.profile;

import java.util.Comparator;

import com.rentavik.clinical.profile.model.Education;

public final class EducationYopComparator implements Comparator {

    final UserProfile profile;

    public EducationYopComparator(UserProfile profile)
    {
        this.profile = profile;
    }

    @Override
    public final int compare(Object obj, Object obj1) 
    {
        // Both arguments are cast, so a non-Education argument throws ClassCastException.
        Education ed = (Education)obj;
        Education ed1 = (Education)obj1;
        return Double.compare(ed.yop, ed1.yop);
    }

}
