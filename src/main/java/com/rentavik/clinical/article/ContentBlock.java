package com.rentavik.clinical.article;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One block of a chapter section: either an HTML body or a set of images. The id, when numeric,
 * becomes the id of the view that shows the block, so jump links can scroll to it.
 */
public class ContentBlock implements Serializable {

    @SerializedName("id")
    public String blockId;

    @SerializedName("type")
    public String type;

    @SerializedName("html")
    public String bodyHtml;

    @SerializedName("images")
    public Image[] thumbnails;

    /**
     * Only an exact, lowercase "html" counts. A null type returns false.
     */
    public final boolean isHtml() {
        return "html".equals(type);
    }

    public final boolean isImage() {
        return "image".equals(type);
    }

    /**
     * The block id as a number, or -1 when the block has no id or the id is not a number.
     */
    public final int getBlockIdNumber() {
        if (blockId == null) {
            return -1;
        }
        try {
            return Integer.parseInt(blockId.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
