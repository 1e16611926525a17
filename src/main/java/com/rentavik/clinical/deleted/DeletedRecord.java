/*
 * Record of deleted content; without SerializedName annotations Gson uses these field names, and
 * status starts as "deleted".
 */
package com.rentavik.clinical.deleted;

public final class DeletedRecord extends com.rentavik.clinical.model.JsonModel {

    public DeletedRecord() {
    }

    public String subTitle;
    public String parentId;
    public String id;
    public String title;
    public long lastUpdated;

    public String publishedStatus;
    public int listView = 0;
    public String status = "deleted";
}
