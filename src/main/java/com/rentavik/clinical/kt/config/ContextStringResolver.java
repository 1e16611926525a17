/*
 * Resolves user-facing text through an Android Context, either as an API response's error message
 * or as a string resource looked up by id.
 */
package com.rentavik.clinical.kt.config;

import android.content.Context;

import com.rentavik.clinical.network.ApiResponse;

/**
 * Implementation of {@link StringResolver} where string are loaded
 * based on API response.
 */
public final class ContextStringResolver implements StringResolver {
    private final Context context;

    public ContextStringResolver(Context context) {
        this.context = context;
    }

    @Override
    public final String resolve(ApiResponse response) {
        return response.getErrorMessage(context);
    }

    @Override
    public final String getString(int codeSubTitle2) {
        // Context.getString throws Resources.NotFoundException when the id does not name a string
        // resource.
        return context.getString(codeSubTitle2);
    }
}
