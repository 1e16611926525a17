package com.rentavik.clinical.content.model;

import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.rentavik.clinical.util.AppUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ExternalLink is POJO class having all the parameters of request.
 */
public class ExternalLink {

    @SerializedName("title")
    public String title;

    @SerializedName("url")
    public String url;

    @SerializedName("url_type")
    private String urlType;

    public final String getTitle() {
        return title;
    }

    public final String getUrl() {
        return url;
    }

    public final boolean isYoutube() {
        // Compared exactly. Any other url_type, or a missing one, makes both isYoutube and isPdf
        // false.
        return "youtube".equals(urlType);
    }

    public final boolean isPdf() {
        return "pdf".equals(urlType);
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

    /**
     * Pdf path is a method to return the Pdf path based on a URL
     *
     * @param theTitle the talk title
     * @return final construct path of external link of pdf.
     */
    public final String getPdfPath(String theTitle) {
        // theTitle must not be null. Each character outside A-Z, a-z and 0-9 becomes a space, so
        // "A/B test?" becomes "A B test ". The url's md5 keeps two links that share a title from
        // mapping to the same file.
        String filename = theTitle.replaceAll("[^A-Za-z0-9]", " ");
        AppUtils.getInstance();
        return String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)) + "/" + filename + " (" + AppUtils.md5(url) + ").pdf";
    }

    public final boolean isPdfDownloaded(String theTitle) {
        // Only checks whether the file exists, so the same title must be passed as when the file
        // was saved.
        return new File(getPdfPath(theTitle)).exists();
    }

    /**
     * Returns the Youtube ID from the URL string. Return `null` if not a Youtube video.
     *
     * @return Youtube ID, or `null`
     */
    public final String getYoutubeId() {

        // Does not look at urlType. The text after the first "v=" up to the next "&" is returned,
        // so "watch?v=abc&t=5" gives "abc".
        if (!TextUtils.isEmpty(url) && url.contains("v=")) {
            int start = url.indexOf("v=") + 2;
            int end = url.indexOf('&', start);
            return url.substring(start, end < 0 ? url.length() : end);
        }
        return null;
    }

    public static String toJsonArray(ExternalLink[] links) throws JSONException {
        JSONArray arr = new JSONArray();
        if (links != null) {
            for (ExternalLink e : links) {
                arr.put(new JSONObject(e.toJson()));
            }
        }
        return arr.toString();
    }
}
