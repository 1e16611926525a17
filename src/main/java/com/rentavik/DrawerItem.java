/*
 * Defines the fixed drawer entries, each with a type code, a display label and an icon resource,
 * where an icon value of 0 marks an entry that has no icon.
 */
package com.rentavik;

import com.rentavik.pedrounds.R;

public enum DrawerItem {

    PROFILE_HEADER(1, "", 0),
    SAVED(3, "Saved", R.drawable.drawer_saved),
    OFFLINE_AVAIL(4, "Offline availability", R.drawable.drawer_offline),
    RATE_US(3, "Rate us", R.drawable.drawer_rate_us),
    USER_STORIES(3, "User stories", R.drawable.drawer_user_stories),
    /**
     * INVITE_FRIENDS has ordinal 5, and that ordinal is passed elsewhere as a screen code, so
     * inserting or reordering constants above it changes the screen that opens.
     */
    INVITE_FRIENDS(3, "Invite friends", R.drawable.drawer_invite),
    CONSENT_FORM(5, "Consent form", 0),
    COPYRIGHT_ERROR(5, "Report copyright issue error", 0),
    CONTACT_US(5, "Contact us", 0),
    ABOUT(5, "About us", 0),
    PRIVACY_TERMS(5, "Privacy and Terms", 0),
    LOGOUT(5, "Logout", 0);

    public int type;
    public String label;
    public int iconRes;

    DrawerItem(int type, String label, int iconRes) {

        this.type = type;
        this.label = label;
        this.iconRes = iconRes;
    }
}
