package com.rentavik.clinical.article;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One image of an image block in a chapter section: its url, caption and thumbnail size. The id,
 * when numeric, becomes the id of the view that shows the image.
 */
public class Image implements Serializable {

    @SerializedName("id")
    public String imageId;

    @SerializedName("url")
    public String url;

    @SerializedName("title")
    public String title;

    @SerializedName("twidth")
    public int thumbnailWidth;

    @SerializedName("theight")
    public int thumbnailHeight;

    /**
     * The image id as a number, or -1 when the image has no id or the id is not a number.
     */
    public final int getImageIdNumber() {
        if (imageId == null) {
            return -1;
        }
        try {
            return Integer.parseInt(imageId.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
