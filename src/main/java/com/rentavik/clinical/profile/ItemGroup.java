/*
 * Titled group of DoctorProfile items, both fields set directly.
 */
package com.rentavik.clinical.profile;

import com.rentavik.clinical.model.profile.DoctorProfile;

public final class ItemGroup {

    public DoctorProfile[] items;

    public String title;
}
