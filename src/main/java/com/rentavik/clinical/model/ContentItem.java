/*
 * Base model for content records that Gson fills from JSON keys such as "_id" and "data_type". The
 * data type and thumbnail sizes are kept as the raw strings and parsed on read, falling back to 0.
 * The data type drives the leaf, page and calculator checks that subclasses rely on. getMatchType
 * ranks a title against a search query, equals compares records by id, and sortByOrder orders
 * lists with the Orderable DESCENDING comparator.
 */
package com.rentavik.clinical.model;

import com.rentavik.clinical.util.TextFormatter;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public abstract class ContentItem extends JsonModel implements ContentNode, Serializable {

    @com.google.gson.annotations.SerializedName("_id")
    public String id;

    @com.google.gson.annotations.SerializedName("sub_title")
    public String subTitle;

    @com.google.gson.annotations.SerializedName("title")
    public String title;

    /**
     * Kept as the raw JSON string; read through getDataType and written through setDataType.
     */
    @com.google.gson.annotations.SerializedName("data_type")
    private String dataType;

    @com.google.gson.annotations.SerializedName("thumbnail")
    public String thumbnail;

    @com.google.gson.annotations.SerializedName("twidth")
    public String thumbWidth;

    @com.google.gson.annotations.SerializedName("theight")
    public String thumbHeight;

    @com.google.gson.annotations.SerializedName("last_updated")
    public long lastUpdated;

    @com.google.gson.annotations.SerializedName("is_saved")
    public boolean saved;

    @com.google.gson.annotations.SerializedName("is_updated")
    public boolean updated;

    @com.google.gson.annotations.SerializedName("parent_id")
    public String parentId;

    @com.google.gson.annotations.SerializedName("link_to")
    public String linkTo;

    @com.google.gson.annotations.SerializedName("introduction")
    public String introduction;

    @com.google.gson.annotations.SerializedName("published_status")
    public String publishedStatus;

    @com.google.gson.annotations.SerializedName("list_view")
    public int listView;

    @com.google.gson.annotations.SerializedName("order")
    public int order;

    @com.google.gson.annotations.SerializedName("view_count")
    public int viewCount;

    @com.google.gson.annotations.SerializedName("child_count")
    public int childCount;

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public final int getDataType() {
        // Any parse failure, including a null or non-numeric value, gives 0, which matches none of
        // the type checks below.
        try {
            return Integer.parseInt(dataType);
        } catch (Exception e) {
            return 0;
        }
    }

    public final void setDataType(int dataType) {
        this.dataType = String.valueOf(dataType);
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Same string-to-int parsing as getDataType, with 0 on failure; getThumbHeight works the same
     * way.
     */
    public final int getThumbWidth() {
        try {
            return Integer.parseInt(thumbWidth);
        } catch (Exception e) {
            return 0;
        }
    }

    public final void setThumbWidth(int thumbWidth) {
        this.thumbWidth = String.valueOf(thumbWidth);
    }

    public final int getThumbHeight() {
        try {
            return Integer.parseInt(thumbHeight);
        } catch (Exception e) {
            return 0;
        }
    }

    public final void setThumbHeight(int thumbHeight) {
        this.thumbHeight = String.valueOf(thumbHeight);
    }

    public final boolean isCalculatorType() {
        return getDataType() == 4;
    }

    public final boolean isLeafType() {
        return getDataType() == 1;
    }

    public final boolean isPageType() {
        return getDataType() == 3 || getDataType() == 2;
    }

    /**
     * Roots are marked by a parentId of "100", not by a null parent.
     */
    public final boolean isRoot() {
        return "100".equals(parentId);
    }

    /**
     * Lower ranks mean stronger matches. The three TextFormatter tests are tried in order, and the
     * first that succeeds picks the pair: leaf entries get the even value (0, 2 or 4) and all
     * others the odd one (1, 3 or 5). A null or empty query, or no match, gives -1.
     */
    public int getMatchType(String query) {
        if (query == null || query.length() == 0) return -1;

        if (TextFormatter.startsWithIgnoreCase(getTitle(), query))
            return isLeafType() ? 0 : 1;

        if (TextFormatter.containsWordOrStartsWith(getTitle(), query))
            return isLeafType() ? 2 : 3;

        if (TextFormatter.containsIgnoreCase(getTitle(), query))
            return (isLeafType() ? 4 : 5);

        return -1;
    }

    @Override
    public boolean equals(Object o) {
        // Any two ContentItem instances, even of different subclasses, are equal when their ids
        // are equal.
        if (o instanceof ContentItem) {
            return id.equals(((ContentItem) o).id);
        }
        return super.equals(o);
    }

    @Override
    public final int getOrder() {
        return order;
    }

    /**
     * Sorts in place with the highest order first, so orders 1, 5, 3 become 5, 3, 1; a null list
     * is left alone.
     */
    public static <T extends ContentItem> void sortByOrder(List<T> subMenus){
        if(subMenus!=null) Collections.sort(subMenus, DESCENDING);
    }
}
