/*
 * Uploads one thumbnail for an existing talk to base/talk/{talkId}/thumbnail as a form body. The
 * caller sets the image location with setImageUri. applySession then decodes a down-sampled Bitmap
 * from it, and getBody base64-encodes that bitmap. The bitmap field is transient, so a request
 * read back with fromJson holds only the talk id, image URI and base fields, and needs
 * applySession again before its body contains an image.
 */
package com.rentavik.clinical.network.request.compose;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.rentavik.clinical.network.request.BaseRequest;
import com.rentavik.clinical.util.BitmapUtils;
import com.server.config.ServerConfig;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class ThumbnailUploadRequest extends BaseRequest {

    public transient Bitmap thumbnail;
    @SerializedName("gen_talk_id")
    private String talkId;
    @SerializedName("image_uri")
    private String imageUri;

    public ThumbnailUploadRequest(String talkId) {
        this.talkId = talkId;
        singleRequest = true;
    }

    public final void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    @Override
    public final void applySession(Context context) {
        super.applySession(context);
        // Runs after the base session step, and replaces any bitmap decoded earlier with a new one
        // from imageUri.
        thumbnail = BitmapUtils.decodeSampledBitmap(context, imageUri, 1000000);
    }

    @Override
    public final String getName() {
        // The name is the decimal text of the image URI's hash code. It is also sent as
        // thumbnail_hash. A null imageUri makes this throw a NullPointerException.
        return String.valueOf(imageUri.hashCode());
    }

    @Override
    public final Uri.Builder buildUri() {
        // talk/{talk_id}/thumbnail
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(ServerConfig.current.getScheme());
        builder.encodedAuthority(ServerConfig.current.getAuthority());
        builder.appendPath(ServerConfig.current.basePath);
        builder.appendPath("talk");
        builder.appendPath(talkId);
        builder.appendPath("thumbnail");
        return builder;
    }

    @Override
    public final RequestBody getBody() {
        FormBody.Builder builder = new FormBody.Builder();
        // When no bitmap was decoded, the form is built with no fields.
        if (thumbnail != null) {
            builder.add("thumbnail", BitmapUtils.encodeToBase64(thumbnail));
            builder.add("thumbnail_hash", getName());
        }
        return builder.build();
    }

    /**
     * Rebuilds a stored request from its JSON with a lenient Gson parser. The transient bitmap is
     * not restored.
     */
    public static ThumbnailUploadRequest fromJson(String jsonStorage) {
        GsonBuilder builder = new GsonBuilder();
        builder.setLenient();
        Gson gson = builder.create();
        return gson.fromJson(jsonStorage, ThumbnailUploadRequest.class);
    }
}
