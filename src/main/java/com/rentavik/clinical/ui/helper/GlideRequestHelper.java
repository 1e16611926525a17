/*
 * Returns Glide's request manager for a context, cast to RoundsRequestManager for its typed
 * builders.
 */
package com.rentavik.clinical.ui.helper;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideRequestHelper {
    public static RoundsRequestManager getRequestManager(Context context) {
        return (RoundsRequestManager) Glide.with(context);
    }
}
