/*
 * Holds the parts of a server request (extra path segments, query parameters, headers and the
 * session's token and user id) and turns them into a URL and an optional body. Subclasses supply
 * the scheme, authority and leading path through buildUri and may override getBody and
 * applySession. toUrl then appends the added paths and params to what buildUri returns.
 * applySession fills token, userId and the Dr- headers from the application's session, so it must
 * run before those values are read. The Gson names on the fields let a request be written as JSON
 * and read back, as ThumbnailUploadRequest.fromJson does.
 */
package com.rentavik.clinical.network.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.profile.UserSessionManager;
import com.rentavik.clinical.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public abstract class BaseRequest implements Request {

    /**
     * JSON media type that subclasses pass to RequestBody.create when they build a JSON body, as
     * CreateTalkRequest does.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @SerializedName("paths")
    private ArrayList<String> paths = new ArrayList<>();

    @SerializedName("headers")
    public HashMap<String, String> headers = new HashMap<>();

    @SerializedName("params")
    private HashMap<String, String> params = new HashMap<>();

    @SerializedName("token")
    protected String token;

    @SerializedName("user_id")
    protected String userId;

    @SerializedName("is_single_request")
    protected boolean singleRequest;

    /**
     * A flag is a parameter whose value is "1"; adding the same key again overwrites the earlier
     * value because params is a map.
     */
    public final BaseRequest addFlag(String key) {
        params.put(key, "1");
        return this;
    }

    public final BaseRequest addIntParam(String key, int value) {
        params.put(key, String.valueOf(value));
        return this;
    }

    public final BaseRequest addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public final boolean isSingleRequest() {
        return singleRequest;
    }

    public final boolean hasToken() {
        return !TextUtils.isEmpty(token);
    }

    public final void addPath(String path) {
        paths.add(path);
    }

    /**
     * Builds the URL in a fixed order: buildUri's segments, then the addPath segments in insertion
     * order, then each param as a query pair. For example, base path plus "talk", paths ["i",
     * "saved"] and skip=2 give .../talk/i/saved?skip=2. Params come from a HashMap, so the order
     * of query pairs is not fixed.
     */
    public final String toUrl() {
        Uri.Builder builder = buildUri();
        for (String path : paths) {
            builder.appendPath(path);
        }
        for (String key : params.keySet()) {
            builder.appendQueryParameter(key, params.get(key));
        }
        return builder.build().toString();
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public void applySession(Context context) {
        DailyRoundApplication app = (DailyRoundApplication) context.getApplicationContext();
        UserSessionManager sessionManager = app.getCurrentSession();
        // The stored session is reloaded only when either the token or the user id is missing in
        // memory.
        if (sessionManager.token == null || sessionManager.userId == null) {
            sessionManager.loadSession();
        }
        this.token = sessionManager.token;
        this.userId = sessionManager.userId;
        headers.put("Dr-App-Version", Integer.toString(AppUtils.getInstance().getVersionCode()));
        headers.put("Dr-Platform", "android");
        headers.put("Dr-App", "paediatricrounds");
        headers.put("Dr-Device-Type", AppUtils.getInstance().getScreenSizeBucket());
        headers.put("Dr-Session-Id", DailyRoundApplication.getSessionId(context));
        // Sent after token is assigned above, so the header carries the same value as the token
        // field, which may be null if the session has none.
        headers.put("Dr-Token", token);
    }

    protected abstract Uri.Builder buildUri();

    /**
     * The default null means the request has no body; subclasses that send data override this.
     */
    public RequestBody getBody() {
        return null;
    }
}
