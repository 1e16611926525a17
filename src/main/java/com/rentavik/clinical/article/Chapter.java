package com.rentavik.clinical.article;

import com.google.gson.annotations.SerializedName;
import com.rentavik.clinical.editor.Editor;
import com.rentavik.clinical.model.JsonModel;

import java.io.Serializable;

/**
 * A point-of-care chapter of the library, as the server sends it. Its sections come encrypted in
 * encryptedBody (see ChapterLoadTask); calculators carry their page in fullHtml.
 */
public class Chapter extends JsonModel implements Serializable {

    /** Data type of a calculator page, as in ContentItem. */
    public static final int TYPE_CALCULATOR = 4;

    @SerializedName("_id")
    public String chapterId;

    @SerializedName("title")
    public String title;

    @SerializedName("sub_title")
    public String subTitle;

    @SerializedName("parent_id")
    public String parentId;

    @SerializedName("published_status")
    public String publishedStatus;

    @SerializedName("introduction")
    public String description;

    @SerializedName("data_type")
    public String dataType;

    @SerializedName("is_updated")
    public boolean dirty;

    @SerializedName("last_updated")
    public long lastUpdated;

    @SerializedName("twidth")
    public String thumbnailWidth;

    @SerializedName("theight")
    public String thumbnailHeight;

    @SerializedName("is_saved")
    public boolean saved;

    @SerializedName("editors")
    public Editor[] editors;

    @SerializedName("body")
    public String encryptedBody;

    /** Whether the page is a complete HTML document rather than sections: "full_html" flag. */
    @SerializedName("is_full_html")
    public boolean fullHtmlType;

    @SerializedName("full_html")
    public String fullHtml;

    @SerializedName("references")
    public Reference[] references;

    public final int getDataType() {
        try {
            return Integer.parseInt(dataType);
        } catch (Exception e) {
            return 0;
        }
    }

    public final boolean isCalculator() {
        return getDataType() == TYPE_CALCULATOR;
    }

    /** True when the chapter is shown from fullHtml instead of its sections. */
    public final boolean isFullHtmlType() {
        return fullHtmlType || (encryptedBody == null && fullHtml != null);
    }
}
