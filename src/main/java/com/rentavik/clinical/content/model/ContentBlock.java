/*
 * Holds one typed block of content, with its type and HTML text, and turns blocks into JSON. Each
 * block is written by a lenient Gson instance, and the array form parses each result into a
 * JSONObject and collects them in a JSONArray.
 */
package com.rentavik.clinical.content.model;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentBlock implements Serializable {
    @SerializedName("type")
    private String type;

    @SerializedName("html")
    String html;

    @Override
    public String toString() {
        return toJson();
    }

    private String toJson() {
        GsonBuilder gson = new GsonBuilder();
        gson.setLenient();
        return gson.create().toJson(this);
    }

    public static String toJsonArray(ContentBlock[] contentBlocks) throws JSONException {
        JSONArray arr = new JSONArray();
        if (contentBlocks != null) {
            for (ContentBlock b : contentBlocks) {
                arr.put(new JSONObject(b.toJson()));
            }
        }
        return arr.toString();
    }

    public final boolean isHtml() {
        // Only the exact, case-sensitive type "html" counts, and a null type gives false.
        return "html".equals(type);
    }
}
