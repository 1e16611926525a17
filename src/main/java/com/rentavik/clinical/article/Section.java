package com.rentavik.clinical.article;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A section of a chapter body: an optional title over a list of content blocks. A collapsible
 * section starts collapsed under its title row; the others show their blocks without a title.
 */
public class Section implements Serializable {

    @SerializedName("title")
    public String title;

    @SerializedName("collapsible")
    public boolean collapsible;

    @SerializedName("blocks")
    public ContentBlock[] blocks;

    /**
     * A section without a title has no row to tap, so it never collapses.
     */
    public final boolean isCollapsible() {
        return collapsible && !TextUtils.isEmpty(title);
    }

    /**
     * Number of HTML blocks in this section; 0 when it has no blocks.
     */
    public final int countHtmlBlocks() {
        int count = 0;
        if (blocks != null) {
            for (ContentBlock block : blocks) {
                if (block != null && block.isHtml()) {
                    count++;
                }
            }
        }
        return count;
    }
}
