/*
 * API response with a title, a description and an array of badge content items.
 */
package com.rentavik.clinical.network.response;

import com.rentavik.clinical.content2.ContentItem;
import com.rentavik.clinical.network.ApiResponse;

public final class BadgeResponse extends ApiResponse {

    public String title3;
    public String description;
    public ContentItem[] badges;
}
