/*
 * Response holding media entries and optional text. hasText is false for null or empty text.
 */
package com.rentavik.clinical.network.response;

import android.text.TextUtils;

import com.rentavik.clinical.content.ContentEntry;
import com.rentavik.clinical.network.ApiResponse;

public final class ItemResponse extends ApiResponse {

    public ContentEntry[] media;

    public String text;

    public final boolean hasText() {
        return !TextUtils.isEmpty(text);
    }
}
