package com.rentavik.clinical.util;

import android.content.Context;

import com.rentavik.clinical.model.profile.DoctorProfile;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;

/**
 * Opens app screens that are hosted as fragments in SingleFragmentActivity.
 */
public final class FragmentUtils {

    private FragmentUtils() {
    }

    /**
     * Opens the profile screen of the given doctor, as from a card in the Rounds lists. Nothing
     * happens without a context or a profile id.
     */
    public static void showRoundsSheet(Context context, DoctorProfile profile) {
        if (context == null || profile == null || profile.id == null) {
            return;
        }
        context.startActivity(SingleFragmentActivity.createProfileIntent(context, profile.id));
    }
}
