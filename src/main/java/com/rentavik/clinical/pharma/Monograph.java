package com.rentavik.clinical.pharma;

import android.os.AsyncTask;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.rentavik.clinical.article.Reference;
import com.rentavik.clinical.article.Section;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.editor.Editor;
import com.rentavik.clinical.model.JsonModel;
import com.rentavik.clinical.util.AesPayloadDecryptor;
import com.rentavik.clinical.util.AppLogger;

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
     * Turns the monograph's encrypted body into its sections off the main thread: decrypted with
     * the monograph id as pass phrase and parsed as a JSON array of sections. The callback gets
     * null when there is no body or it cannot be read.
     */
    public static final class LoadBodyTask extends AsyncTask<String, Void, Section[]> {

        private final Monograph monograph;
        private final ResultCallback<Section[]> callback;
        private final long startTime;

        public LoadBodyTask(Monograph monograph, ResultCallback<Section[]> callback, long startTime) {
            this.monograph = monograph;
            this.callback = callback;
            this.startTime = startTime;
        }

        @Override
        protected Section[] doInBackground(String... bodies) {
            String body = (bodies != null && bodies.length > 0) ? bodies[0] : null;
            if (body == null || monograph.monographId == null) {
                return null;
            }
            try {
                String json = AesPayloadDecryptor.decryptPayload(monograph.monographId, body);
                if (json == null) {
                    return null;
                }
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.setLenient();
                return gsonBuilder.create().fromJson(json, Section[].class);
            } catch (JsonParseException | IllegalArgumentException | IndexOutOfBoundsException e) {
                AppLogger.debug("LoadBodyTask: body of " + monograph.monographId + " unreadable: " + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(Section[] sections) {
            AppLogger.debugTagged(LoadBodyTask.class.getSimpleName(),
                    "Sections of " + monograph.monographId + " ready in " + (System.nanoTime() - startTime) / 1000000L + " ms");
            if (callback != null) {
                callback.onResult(sections);
            }
        }
    }
}
