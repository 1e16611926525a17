/*
 * JSON record of one content item's view count, keyed by content id with an optional content type;
 * the one-argument constructor leaves the count at 0.
 */
package com.rentavik.clinical.viewlog;

public final class ContentViewLog extends com.rentavik.clinical.model.JsonModel {

    public ContentViewLog() {
    }

    public ContentViewLog(String contentId) {
        this.contentId = contentId;
    }

    @com.google.gson.annotations.SerializedName("content_id")
    public String contentId;

    @com.google.gson.annotations.SerializedName("view_count")
    public int viewCount;

    @com.google.gson.annotations.SerializedName("content_type")
    public String contentType;

}
