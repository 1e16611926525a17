package com.rentavik.clinical.pharma;


import com.google.gson.annotations.SerializedName;
import com.rentavik.clinical.article.ChapterLoadTask;
import com.rentavik.clinical.article.Reference;
import com.rentavik.clinical.article.Section;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.editor.Editor;
import com.rentavik.clinical.model.JsonModel;

import org.json.JSONArray;

import java.io.Serializable;

/**
 * A drug monograph of the pharma database, as the server sends it. Its sections come encrypted in
 * encryptedBody and are read with {@link LoadBodyTask}.
 */
public class Monograph extends JsonModel implements Serializable {

    @SerializedName("_id")
    public String monographId;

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

    @SerializedName("pharma_type")
    public int pharmaType;

    @SerializedName("fda")
    public String fdaNotice;

    @SerializedName("ingredient_list")
    public String[] ingredients;

    @SerializedName("editors")
    public Editor[] editors;

    @SerializedName("inner_links")
    public Reference[] innerLinks;

    @SerializedName("body")
    public String encryptedBody;

    /** The ingredient ids as a JSON array text; null when there are none. */
    public final String ingredientsToJson() {
        if (ingredients == null) return null;
        JSONArray array = new JSONArray();
        for (String ingredient : ingredients) array.put(ingredient);
        return array.toString();
    }

    /**
     * Turns the monograph's encrypted body into its sections off the main thread, as
     * ChapterLoadTask does, with the monograph id as pass phrase.
     */
    public static final class LoadBodyTask extends ChapterLoadTask {

        public LoadBodyTask(Monograph monograph, ResultCallback<Section[]> callback, long startTime) {
            super(monograph.monographId, callback, startTime);
        }
    }
}
