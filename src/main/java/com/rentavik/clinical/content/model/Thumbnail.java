/*
 * Describes one image of a talk's thumbnail set, with width and height kept as JSON strings and
 * read back as ints. It also offers static helpers over a thumbnail array: JSON export, picking
 * the largest or first image, and listing URLs. Every array helper accepts a null array.
 */
package com.rentavik.clinical.content.model;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thumbnail pojo
 */
public class Thumbnail implements Serializable {

    @SerializedName("twidth")
    private String width;

    @SerializedName("theight")
    private String height;

    @SerializedName("url")
    public String url;

    public final int getWidth() {
        // A null or non-numeric width such as "auto" makes parseInt throw; the exception is caught
        // and 0 is returned, so callers never see it.
        try {
            return Integer.parseInt(width);
        } catch (Exception nfe) {
            return 0;
        }
    }

    public final int getHeight() {
        try {
            return Integer.parseInt(height);
        } catch (Exception nfe) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return toJson();
    }

    private String toJson() {
        GsonBuilder gson = new GsonBuilder();
        gson.setLenient();
        return gson.create().toJson(this);
    }

    public static String toJsonArray(Thumbnail[] thumbnails) throws JSONException {
        JSONArray arr = new JSONArray();
        if (thumbnails != null) {
            for (Thumbnail t : thumbnails) {
                arr.put(new JSONObject(t.toJson()));
            }
        }
        return arr.toString();
    }

    /**
     * Return the Largest of the Thumbnail image. By checking the heights and width
     *
     * @param multiThumbnail ({@link Thumbnail} array
     * @return Largest of the {@link Thumbnail}
     */
    public static Thumbnail getLargest(Thumbnail[] multiThumbnail) {

        Thumbnail largest = null;
        if (multiThumbnail != null) {

            for (int i = 0; i < multiThumbnail.length; i++) {
                // A candidate replaces the current pick only when it is strictly taller and
                // strictly wider. With 100x50 then 200x40, the first stays, since 40 is not above
                // 50. Ties keep the earlier entry.
                if (largest == null || (largest.getHeight() < multiThumbnail[i].getHeight() && largest.getWidth() < multiThumbnail[i].getWidth())) {
                    largest = multiThumbnail[i];
                }
            }
        }

        return largest;
    }

    /**
     * The first thumbnail of the array, the one a gallery shows first, or null when the array is
     * null or empty.
     */
    public static Thumbnail getFirstThumbnail(Thumbnail[] multiThumbnail) {
        if (multiThumbnail != null && multiThumbnail.length > 0) {
            return multiThumbnail[0];
        }
        return null;
    }

    public static String[] getUrls(Thumbnail[] multiThumbnail) {
        String[] urls;

        // A null array yields an empty array rather than null. Entries keep their order, and a
        // thumbnail without a url contributes null.
        if (multiThumbnail != null) {
            urls = new String[multiThumbnail.length];
            for (int i = 0; i < multiThumbnail.length; i++) {
                urls[i] = multiThumbnail[i].url;
            }
        } else
            urls = new String[0];

        return urls;
    }
}
