/*
 * Shapes values for requests: it builds one upload request per image, serializes string arrays to
 * JSON text, and tags a link with query parameters. buildUrl encrypts a JSON object holding the
 * user id and the current time into u_id with TokenEncryptor, then appends the click source and
 * fixed platform, app and version parameters. A null array or a null URL returns null.
 */
package com.rentavik.clinical.kt.util;

import android.net.Uri;

import com.rentavik.clinical.network.request.compose.ThumbnailUploadRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UrlBuilder {
    public static final ThumbnailUploadRequest[] buildTalkResources(String[] values, String talkId) {
        if (values == null) {
            return null;
        } else {
            // Each value becomes one ThumbnailUploadRequest for the same talkId, keeping array
            // order; an empty array gives an empty result.
            ThumbnailUploadRequest[] resources = new ThumbnailUploadRequest[values.length];
            int length = values.length;
            for (int i = 0; i < length; i++) {
                ThumbnailUploadRequest resource = new ThumbnailUploadRequest(talkId);
                resource.setImageUri(values[i]);
                resources[i] = resource;
            }
            return resources;
        }
    }

    public static final String toJsonArray(String[] values) {
        if (values != null) {
            JSONArray jsonArray = new JSONArray();
            for (String value : values) {
                jsonArray.put(value);
            }
            return jsonArray.toString();
        }
        return null;
    }

    public static final String buildUrl(String url, String userId, int clickSource) {
        try {
            if (url == null) {
                return null;
            }
            long currentTimeMillis = System.currentTimeMillis();
            JSONObject json = new JSONObject();
            json.put("user_id", userId);
            // The timestamp makes the encrypted u_id differ on each call, on top of the random
            // salt and IV.
            json.put("ts", currentTimeMillis);
            return Uri.parse(url).buildUpon().appendQueryParameter("u_id", TokenEncryptor.encryptToken("YOUR_TOKEN_PASSPHRASE", json.toString())).appendQueryParameter("dr_platform", "android").appendQueryParameter("click_source", String.valueOf(clickSource)).appendQueryParameter("dr_app", "paediatricrounds").appendQueryParameter("dr_app_version", "75").build().toString();
        } catch (Throwable thrown) {
            // rethrowUnchecked always throws itself; the throw keyword here only satisfies the
            // compiler's return check, so a JSONException escapes unwrapped.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows any throwable (including checked JSONException) without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
