/*
 * Navigation drawer adapter that adds nothing to NavDrawerAdapter and only passes the context to
 * its constructor.
 */
package com.rentavik.clinical.ui.activities.home;

import android.content.Context;

public final class DefaultNavDrawerAdapter extends NavDrawerAdapter
{

    public DefaultNavDrawerAdapter(Context context) {
        super(context);
    }
}
