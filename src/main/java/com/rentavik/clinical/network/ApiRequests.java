/*
 * Builds and sends the app's HTTP API calls, then records what the server returned on the caller's
 * response object. Each request method follows the same sequence. It checks the session token and
 * connectivity and fails fast with a local status code. It sets a numeric endpoint code on an
 * ApiResponseHolder, which buildUrl turns into a path and query under ServerConfig.current, and
 * buildHeaders attaches the common device and session headers. The method then builds a JSON or
 * form body where needed and sends it through HttpClientHelper. Most methods store the HTTP status
 * and raw body on the response and hand it to the inherited parseResponseBody.
 */
package com.rentavik.clinical.network;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.server.config.ServerConfig;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.constants.BroadcastActions;
import com.rentavik.clinical.network.request.Request;
import com.rentavik.clinical.network.response.AttachmentResponse;
import com.rentavik.clinical.network.response.BadgeResponse;
import com.rentavik.clinical.network.response.CommentListResponse;
import com.rentavik.clinical.network.response.EmptyResponse;
import com.rentavik.clinical.network.response.FeedResponse;
import com.rentavik.clinical.network.response.FollowResponse;
import com.rentavik.clinical.network.response.ItemListResponse;
import com.rentavik.clinical.network.response.ItemResponse;
import com.rentavik.clinical.network.response.LegacyProfileResponse;
import com.rentavik.clinical.network.response.LocationResponse;
import com.rentavik.clinical.network.response.LocationSyncRequest;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.network.response.SettingsResponse;
import com.rentavik.clinical.network.response.TagListResponse;
import com.rentavik.clinical.network.response.TalkResponse;
import com.rentavik.clinical.network.response.UserResponse;
import com.rentavik.clinical.content.model2.ContentFlags;
import com.rentavik.clinical.content.model2.ContentLabel;
import com.rentavik.clinical.content.model2.ContentNode;
import com.rentavik.clinical.profile.ContactInfo;
import com.rentavik.clinical.util.AppLogger;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.clinical.util.BitmapUtils;
import com.rentavik.clinical.util.DebugLog;
import com.rentavik.clinical.util.NetworkUtils;
import com.rentavik.pedrounds.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stateless collection of static request methods; it extends ApiResponseParser so that each
 * method can call parseResponseBody on the response it has just filled.
 */
public class ApiRequests extends ApiResponseParser implements Request {


    /**
     * Maps holder.count to an endpoint address. The address always starts from the scheme,
     * authority and base path of ServerConfig.current. Each case appends path segments and query
     * parameters read from holder.response. Several cases cast holder.response to a specific
     * subclass, so passing a code with the wrong response type throws ClassCastException.
     */
    private static String buildUrl(Context context, ApiResponseHolder holder) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(ServerConfig.current.getScheme());
        builder.encodedAuthority(ServerConfig.current.getAuthority());
        builder.appendPath(ServerConfig.current.basePath);

        switch (holder.count) {
            case 2:
                builder.appendPath("login");
                break;

            case 1:
                builder.appendPath("user");
                break;

            case 4:
                builder.appendPath("user");
                builder.appendPath(holder.response.userId);
                builder.appendPath("settings");
                break;

            case 6:
                builder.appendPath("token");
                break;

            // Example: with skip 20 and id "abc" this yields .../talk?skip=20&qa=1&_id=abc. With a
            // null id the _id parameter is simply omitted.
            case 7:
                builder.appendPath("talk");
                builder.appendQueryParameter("skip", String.valueOf(holder.response.skip));
                builder.appendQueryParameter("qa", "1");
                if (holder.response.id != null)
                    builder.appendQueryParameter("_id", holder.response.id);
                break;

            case 15:
                builder.appendPath("talk");
                builder.appendPath("i");
                builder.appendPath("talks");
                builder.appendQueryParameter("skip", String.valueOf(holder.response.skip));
                // The send_status flag is added only when the requested user id equals the current
                // session's userId. Viewing another user's list sends user_id alone.
                if (holder.response.userId != null) {
                    builder.appendQueryParameter("user_id", holder.response.userId);
                    DailyRoundApplication application = (DailyRoundApplication) context.getApplicationContext();
                    String me = application.getCurrentSession().userId;
                    if (holder.response.userId.equals(me)) {
                        builder.appendQueryParameter("send_status", "1");
                    }
                }
                break;

            case 16:
                builder.appendPath("talk");
                builder.appendPath("i");
                builder.appendPath("saved");
                builder.appendQueryParameter("skip", String.valueOf(holder.response.skip));
                builder.appendQueryParameter("verified", "true");
                break;

            // Codes 21 and 55 share one path, so the request method alone decides how the call
            // differs.
            case 21:
            case 55:
                builder.appendPath("community");
                break;

            case 14:
                builder.appendPath("talk");
                break;

            // Requires holder.response to be a LegacyProfileResponse. topics is sent only when
            // that field is non-null.
            case 51:
                builder.appendPath("talk");
                builder.appendQueryParameter("skip", String.valueOf(holder.response.skip));
                builder.appendQueryParameter("qa", "1");
                if (((LegacyProfileResponse) holder.response).topics != null)
                    builder.appendQueryParameter("topics", ((LegacyProfileResponse) holder.response).topics);
                break;

            // content_id takes precedence over commentId. A skip of -1 means the skip parameter is
            // omitted, so skip 0 is still sent. If both ids are empty, the request goes to the
            // bare /comment path.
            case 17:
                builder.appendPath("comment");
                if (!TextUtils.isEmpty(holder.response.contentId)) {
                    builder.appendQueryParameter("content_id", holder.response.contentId);
                    if (holder.response.skip != -1)
                        builder.appendQueryParameter("skip", String.valueOf(holder.response.skip));
                } else if (!TextUtils.isEmpty(holder.response.commentId)) {
                    builder.appendQueryParameter("_id", holder.response.commentId);
                }
                break;

            case 13:
                builder.appendPath("user");
                builder.appendPath(holder.response.userId);
                break;

            case 28:
                builder.appendPath("talk");
                builder.appendPath(holder.response.id);
                builder.appendPath("thumbnail");
                break;

            // Repeated appendQueryParameter calls give case_type=0&case_type=1&case_type=2. When
            // id is set it selects one challenge, and the paging filters max_id, since_id and
            // last_updated are ignored.
            case 5:
                builder.appendPath("challenge");
                builder.appendQueryParameter("case_type", "0");
                builder.appendQueryParameter("case_type", "1");
                builder.appendQueryParameter("case_type", "2");
                if (holder.response.id != null)
                    builder.appendQueryParameter("_id", holder.response.id);
                else {
                    if (holder.response.maxId != null)
                        builder.appendQueryParameter("max_id", holder.response.maxId);
                    if (holder.response.sinceId != null)
                        builder.appendQueryParameter("since_id", holder.response.sinceId);
                    // A lastUpdated of zero or below is treated as no previous sync and is not
                    // sent.
                    if (holder.response.lastUpdated > 0) {
                        builder.appendQueryParameter("last_updated", String.valueOf(holder.response.lastUpdated));
                    }
                }
                break;
            case 11:
                builder.appendPath("talk");
                builder.appendPath(holder.response.id);
                builder.appendPath("answer");
                break;
            // The favourite flag picks the action segment, for example /talk/abc/favourite when
            // true and /talk/abc/unfavourite when false.
            case 8:
                builder.appendPath("talk");
                builder.appendPath(holder.response.id);
                if (holder.response.favourite) {
                    builder.appendPath("favourite");
                } else {
                    builder.appendPath("unfavourite");
                }
                break;
            case 9:
                builder.appendPath("talk");
                builder.appendPath(holder.response.id);
                builder.appendPath("thank");
                break;
            // Codes 10, 39 and 40 differ only in the last segment: thank, unthank or neutral on
            // /comment/{commentId}. thankComment chooses among them.
            case 10:
                builder.appendPath("comment");
                builder.appendPath(holder.response.commentId);
                builder.appendPath("thank");
                break;
            case 39:
                builder.appendPath("comment");
                builder.appendPath(holder.response.commentId);
                builder.appendPath("unthank");
                break;
            case 40:
                builder.appendPath("comment");
                builder.appendPath(holder.response.commentId);
                builder.appendPath("neutral");
                break;
            case 12:
                builder.appendPath("challenge");
                builder.appendPath(holder.response.id);
                builder.appendPath("result");
                break;

            // Same path as the list form of code 17, but with no query. addComment posts its form
            // body here.
            case 18:
                builder.appendPath("comment");
                break;

            case 19:
                builder.appendPath("user");
                builder.appendPath(holder.response.userId);
                builder.appendPath("notification");
                break;

            case 20:
                builder.appendPath("notification");
                // Lists notifications from the given skip offset, always with
                // read_notification=true.
                builder.appendQueryParameter("skip", String.valueOf(holder.response.skip));
                builder.appendQueryParameter("read_notification", "true");
                break;

            case 22:
                builder.appendPath("notification");
                builder.appendPath("i");
                builder.appendPath("read_notification");
                break;

            case 23:
                builder.appendPath("notification");
                builder.appendPath(holder.response.id);
                builder.appendPath("mark_read");
                break;

            case 24:
                builder.appendPath("topic");
                break;

            case 37:
                builder.appendPath("user");
                builder.appendPath(holder.response.userId);
                builder.appendPath("track_user");
                break;

            case 53:
                builder.appendPath("user");
                builder.appendPath(holder.response.userId);
                builder.appendPath("log");
                break;

            case 41:
                builder.appendPath("user");
                builder.appendPath(holder.response.userId);
                builder.appendPath("contacts");
                break;

            case 42:
                builder.appendPath("user");
                builder.appendPath(holder.response.userId);
                builder.appendPath("follow");
                break;

            // Requires a BadgeResponse. description becomes the index parameter and title3 becomes
            // q, each first URL-encoded as UTF-8, with a fixed limit of 20.
            case 38:
                builder.appendPath("search");
                try {
                    String description = URLEncoder.encode(((BadgeResponse) holder.response).description, "utf-8");
                    String title3 = URLEncoder.encode(((BadgeResponse) holder.response).title3, "utf-8");
                    builder.appendQueryParameter("index", description);
                    builder.appendQueryParameter("q", title3);
                    builder.appendQueryParameter("skip", String.valueOf(holder.response.skip));
                    builder.appendQueryParameter("limit", "20");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;

            case 43:
                builder.appendPath("user");
                builder.appendPath(holder.response.userId);
                builder.appendPath("unfollow");
                break;

            // Requires a FollowResponse. The second segment comes from getFollowLabel(), so the
            // label string chooses which list is fetched for profileUserId.
            case 44:
                builder.appendPath("user");
                builder.appendPath(((FollowResponse) holder.response).profileUserId);
                builder.appendPath(((FollowResponse) holder.response).getFollowLabel());
                builder.appendQueryParameter("skip", "" + holder.response.skip);
                break;

            // Requires an ItemResponse. When hasText() is true the text field is sent as parent_id
            // and the sync filters are skipped. Otherwise last_updated (only if positive),
            // since_id and max_id are added when present.
            case 30:
                builder.appendPath("lib");
                if (((ItemResponse) holder.response).hasText()) {
                    builder.appendQueryParameter("parent_id", ((ItemResponse) holder.response).text);
                } else {
                    if (holder.response.lastUpdated > 0) {
                        builder.appendQueryParameter("last_updated", String.valueOf(holder.response.lastUpdated));
                    }
                    if (holder.response.sinceId != null) {
                        builder.appendQueryParameter("since_id", holder.response.sinceId);
                    }

                    if (holder.response.maxId != null) {
                        builder.appendQueryParameter("max_id", holder.response.maxId);
                    }
                }
                // Appended on both branches, giving data_type=0 through data_type=4 as five
                // repeated parameters.
                builder.appendQueryParameter("data_type", "0");
                builder.appendQueryParameter("data_type", "1");
                builder.appendQueryParameter("data_type", "2");
                builder.appendQueryParameter("data_type", "3");
                builder.appendQueryParameter("data_type", "4");
                break;

            // Fetches one file by _id, limited to data types 1 and 4. Code 34 below uses the same
            // path but pages with since_id instead.
            case 31:
                builder.appendPath("lib");
                builder.appendPath("i");
                builder.appendPath("file");
                builder.appendQueryParameter("_id", holder.response.itemId);
                builder.appendQueryParameter("data_type", "1");
                builder.appendQueryParameter("data_type", "4");
                break;

            case 34:
                builder.appendPath("lib");
                builder.appendPath("i");
                builder.appendPath("file");
                if (holder.response.sinceId != null) {
                    builder.appendQueryParameter("since_id", holder.response.sinceId);
                }
                builder.appendQueryParameter("data_type", "1");
                builder.appendQueryParameter("data_type", "4");
                break;

            // Sends the favourite flag as a path segment, /lib/{itemId}/saved or
            // /lib/{itemId}/unsaved. fetchFavouriteLibrary uses this code.
            case 35:
                builder.appendPath("lib");
                builder.appendPath(holder.response.itemId);
                if (holder.response.favourite) {
                    builder.appendPath("saved");
                } else {
                    builder.appendPath("unsaved");
                }
                break;

            case 36:
                builder.appendPath("lib");
                builder.appendPath(holder.response.itemId);
                builder.appendPath("suggest");
                break;

            case 25:
                builder.appendPath("comment");
                builder.appendPath(holder.response.contentId);
                break;

            case 26:
                builder.appendPath("hashlist");
                break;

            // A skip of -1 omits the parameter, as in code 17.
            case 27:
                builder.appendPath("hashlist");
                builder.appendPath(holder.response.hashlistId);
                builder.appendPath("talk");
                if (holder.response.skip != -1)
                    builder.appendQueryParameter("skip", String.valueOf(holder.response.skip));
                break;

            case 3:
                builder.appendPath("forgot_password");
                break;

            case 57:
                builder.appendPath("reset_password");
                break;

            // Same parent-or-sync pattern as code 30, read from a ContentLabel: label2 is sent as
            // parent_id when hasLabel() is true. No data_type filters are added.
            case 45:
                builder.appendPath("pharma");
                if (((ContentLabel) holder.response).hasLabel()) {
                    builder.appendQueryParameter("parent_id", ((ContentLabel) holder.response).label2);
                } else {
                    if (holder.response.lastUpdated > 0) {
                        builder.appendQueryParameter("last_updated", String.valueOf(holder.response.lastUpdated));
                    }
                    if (holder.response.sinceId != null) {
                        builder.appendQueryParameter("since_id", holder.response.sinceId);
                    }

                    if (holder.response.maxId != null) {
                        builder.appendQueryParameter("max_id", holder.response.maxId);
                    }
                }
                break;

            // Single pharma file by _id. Code 47 reuses the path with an optional since_id.
            case 46:
                builder.appendPath("pharma");
                builder.appendPath("i");
                builder.appendPath("file");
                builder.appendQueryParameter("_id", holder.response.itemId);
                break;

            case 47:
                builder.appendPath("pharma");
                builder.appendPath("i");
                builder.appendPath("file");
                if (holder.response.sinceId != null) {
                    builder.appendQueryParameter("since_id", holder.response.sinceId);
                }
                break;
            // Same saved/unsaved switch as code 35, under the pharma path.
            case 48:
                builder.appendPath("pharma");
                builder.appendPath(holder.response.itemId);
                if (holder.response.favourite) {
                    builder.appendPath("saved");
                } else {
                    builder.appendPath("unsaved");
                }
                break;

            // Requires a ContentNode. When hidden is true, the item's brands are paged at
            // /bpharma/{itemId}/sbrand?skip=N. Otherwise title2 becomes ingredient_list when
            // expanded is true and ingredient when it is false, followed by skip. Example: title2
            // "x", expanded false, skip 0 gives /bpharma?ingredient=x&skip=0.
            case 49:
                builder.appendPath("bpharma");

                if (((ContentNode) holder.response).hidden) {
                    builder.appendPath(((ContentNode) holder.response).itemId);
                    builder.appendPath("sbrand");
                    builder.appendQueryParameter("skip", String.valueOf(((ContentNode) holder.response).skip));
                } else {
                    if (((ContentNode) holder.response).title2 != null) {
                        if (((ContentNode) holder.response).expanded) {
                            builder.appendQueryParameter("ingredient_list", ((ContentNode) holder.response).title2);
                        } else {
                            builder.appendQueryParameter("ingredient", ((ContentNode) holder.response).title2);
                        }
                    }
                    builder.appendQueryParameter("skip", String.valueOf(((ContentNode) holder.response).skip));
                }
                break;

            // A single ContentNode fetched by itemId.
            case 50:
                builder.appendPath("bpharma");
                builder.appendPath(((ContentNode) holder.response).itemId);
                break;

            case 52:
                // This case throws away the builder set up above, so the configured apiPath is not
                // used. The host is the one ServerConfig names, which answers the location lookup too.
                // fetchLocation builds the same address by hand, so the two must be kept in step.
                builder = new Uri.Builder();
                builder.scheme(ServerConfig.current.getScheme());
                builder.encodedAuthority(ServerConfig.current.getAuthority());
                builder.appendPath("json");
                break;

            case 54:
                builder.appendPath("user");
                builder.appendPath(holder.response.userId);
                builder.appendPath("verify_contact");
                break;

            // Identical to code 4. uploadCertificate posts here with a form body instead of JSON.
            case 56:
                builder.appendPath("user");
                builder.appendPath(holder.response.userId);
                builder.appendPath("settings");
                break;

            // Same path that exchangeToken builds by hand, except that this one sits under the
            // configured base path.
            case 58:
                builder.appendPath("user");
                builder.appendPath(holder.response.userId);
                builder.appendPath("exchange");
                break;

        }

        // The final URL is logged at debug level before it is returned.
        String url = builder.build().toString();
        AppLogger.debug("URL:" + url);
        return builder.build().toString();
    }

    /**
     * Builds the header map sent with every request from this class, except fetchLocation, which
     * passes none. Only requestContext.response.token is read from the context object.
     */
    private static HashMap<String, String> buildHeaders(Context context, RequestContext requestContext) {
        // Seconds since the epoch as a decimal string. For example, 1234567 ms becomes "1234".
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The Android ID is read through the context held by AppUtils, not the context parameter.
        String androidId = Settings.Secure.getString(AppUtils.getInstance().context.getContentResolver(), "android_id");
        // The device token has the form "<device_token_prefix>.<androidId>", joined by a single
        // dot.
        String deviceToken = String.format(Locale.getDefault(), "%s.%s", context.getString(R.string.device_token_prefix), androidId);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Dr-App-Version", Integer.toString(AppUtils.getInstance().getVersionCode()));
        headers.put("Dr-Platform", "android");
        headers.put("Dr-App", "paediatricrounds");
        headers.put("Dr-Device-Type", AppUtils.getInstance().getScreenSizeBucket());
        headers.put("Dr-Session-Id", DailyRoundApplication.getSessionId(context));
        headers.put("Dr-Sub-Version", "2.25");
        headers.put("Dr-Dv-Ts", timeStamp);
        headers.put("Dr-Dv", deviceToken);
        // Dr-Token is omitted when the response carries no token. The login, sign-up and password
        // calls, which do not require a token, rely on this.
        if (requestContext.response.token != null)
            headers.put("Dr-Token", requestContext.response.token);
        return headers;
    }

    /**
     * Posts credentials as JSON to code 2 (/login) and parses the reply into the same response
     * object. No token check is done here, since this call is how a token is obtained.
     */
    protected static void login(Context context, ProfileUpdateRequest response) throws IOException, JSONException {
        // Status 1001 is set locally when there is no connection, so callers can tell offline from
        // a server error without any request being made.
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        holder.count = 2;
        holder.response = response;
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        requestContext.context = context;
        // RequestContext carries the same code as holder.count, together with the response and
        // context.
        requestContext.retryCount = 2;

        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        String country = telephonyManager.getSimCountryIso();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject requestBody = new JSONObject();
        requestBody.put("email", response.email);
        requestBody.put("password", response.password);
        requestBody.put("device_id", AppUtils.getInstance().getAndroidId());
        requestBody.put("platform", "android");
        requestBody.put("qa", "true");
        // Locale.ROOT keeps the upper-casing independent of the device language. For example, "in"
        // becomes "IN" even on locales with special casing rules.
        requestBody.put("country", country.toUpperCase(Locale.ROOT));
        RequestBody body = RequestBody.create(JSON, requestBody.toString());
        Response serverResponse = HttpClientHelper.postRequest(buildUrl(context, holder), buildHeaders(context, requestContext), body);
        response.statusCode = serverResponse.code();
        // OkHttp's body.string() can be read only once, so the text is kept in response.json for
        // parseResponseBody and for callers.
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("login responseContent", response.json);
        parseResponseBody(context, (ApiResponse) response);
    }

    /**
     * Registers a user by posting JSON to code 1 (/user). Only the non-null fields are included,
     * so the same call serves both password sign-up and token-based sign-up.
     */
    protected static void signUp(Context context, ProfileUpdateRequest response) throws IOException, JSONException {
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        holder.count = 1;
        holder.response = response;
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        requestContext.context = context;
        requestContext.retryCount = 1;

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject requestBody = new JSONObject();

        if (response.firstName != null) {
            requestBody.put("fname", response.firstName);
        }

        if (response.lastName != null) {
            requestBody.put("lname", response.lastName);
        }

        if (response.email != null) {
            requestBody.put("email", response.email);
        }

        if (response.password != null) {
            requestBody.put("password", response.password);
        }

        // When facebookToken is set, it is sent as fb_access_token together with four fixed "true"
        // flags.
        if (response.facebookToken != null) {
            requestBody.put("fb_access_token", response.facebookToken);
            requestBody.put("add_more_data", "true");
            requestBody.put("attach_lib", "true");
            requestBody.put("dcard", "true");
            requestBody.put("poll", "true");
        }

        TelephonyManager telephonyManager = null;
        // Unlike login, a failure while reading the SIM country is caught here, and the request is
        // sent without a country field.
        try {
            telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            String country = telephonyManager.getSimCountryIso();
            requestBody.put("country", country.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (response.profilePic != null) {
            requestBody.put("profile_pic", response.profilePic);
        }

        RequestBody body = RequestBody.create(JSON, requestBody.toString());
        Response serverResponse = HttpClientHelper.postRequest(buildUrl(context, holder), buildHeaders(context, requestContext), body);
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("signup responseContent", response.json);
        parseResponseBody(context, (ApiResponse) response);
    }

    /**
     * Posts a form with email and device_id to code 3 (/forgot_password).
     */
    protected static void forgotPassword(Context context, ProfileUpdateRequest response) throws IOException, JSONException {
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        holder.count = 3;
        holder.response = response;
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        requestContext.context = context;
        requestContext.retryCount = 3;

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("email", response.email);
        builder.add("device_id", AppUtils.getInstance().getAndroidId());
        Response serverResponse = HttpClientHelper.postRequest(buildUrl(context, holder), buildHeaders(context, requestContext), builder.build());

        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("forgot password responseContent", response.json);
        parseResponseBody(context, (ApiResponse) response);
    }

    /**
     * Posts the reset token, new password and magic_link as JSON to code 57 (/reset_password).
     * With org.json, putting a null value removes the key, so a null field is left out of the body
     * rather than sent as null.
     */
    public static void resetPassword(Context context, ProfileUpdateRequest response) throws JSONException, IOException {
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        holder.count = 57;
        holder.response = response;
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        requestContext.context = context;
        requestContext.retryCount = 57;

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject requestBody = new JSONObject();
        requestBody.put("token", response.resetToken);
        requestBody.put("password", response.password);
        requestBody.put("magic_link", response.magicLink);

        RequestBody body = RequestBody.create(JSON, requestBody.toString());
        Response serverResponse = HttpClientHelper.postRequest(buildUrl(context, holder), buildHeaders(context, requestContext), body);

        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("forgot password responseContent", response.json);
        parseResponseBody(context, (ApiResponse) response);
    }

    /**
     * Posts only primary_contact, parsed from the phoneJson string, to code 54
     * (/user/{userId}/verify_contact). A null phoneJson sends an empty JSON object.
     */
    protected static void updateContact(Context context, ProfileUpdateRequest response) throws IOException, JSONException {
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        holder.count = 54;
        holder.response = response;
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        requestContext.context = context;
        requestContext.retryCount = 54;

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject requestBody = new JSONObject();
        // phoneJson must be a JSON object string. Malformed text throws JSONException before
        // anything is sent.
        if (response.phoneJson != null)
            requestBody.put("primary_contact", new JSONObject(response.phoneJson));

        RequestBody body = RequestBody.create(JSON, requestBody.toString());
        Response serverResponse = HttpClientHelper.postRequest(buildUrl(context, holder), buildHeaders(context, requestContext), body);
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("professionupdate content", response.json);
        parseResponseBody(context, (ApiResponse) response);
    }

    /**
     * Posts a partial profile update to code 4 (/user/{userId}/settings). Each field is added only
     * when it is non-null, so fields left null keep their server values.
     */
    protected static void updateProfile(Context context, ProfileUpdateRequest response) throws IOException, JSONException {
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        holder.count = 4;
        holder.response = response;
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        requestContext.context = context;
        requestContext.retryCount = 4;

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject requestBody = new JSONObject();
        if (response.speciality != null)
            requestBody.put("specialty", response.speciality);
        if (response.profession != null)
            requestBody.put("profession", response.profession);
        if (response.bio != null)
            requestBody.put("about_me", response.bio);
        if (response.degree != null)
            requestBody.put("degree", response.degree);
        if (response.affiliations != null)
            requestBody.put("affiliation", new JSONArray(response.affiliations));
        if (response.awards != null)
            requestBody.put("award", new JSONArray(response.awards));
        if (response.educations != null)
            requestBody.put("education", new JSONArray(response.educations));
        if (response.primaryAddress != null)
            requestBody.put("primary_address", new JSONObject(response.primaryAddress));

        if (response.firstName != null)
            requestBody.put("fname", response.firstName);
        if (response.lastName != null)
            requestBody.put("lname", response.lastName);
        if (response.mciRegNumber != null)
            requestBody.put("reg_id", response.mciRegNumber);
        // An empty topics list is treated like null and not sent, so this call never clears
        // topics.
        if (response.topics != null && response.topics.size() != 0)
            requestBody.put("topics", new JSONArray(response.topics));
        if (response.phoneJson != null)
            requestBody.put("primary_contact", new JSONObject(response.phoneJson));


        // addMoreData adds fixed flags plus case_type as the JSON array ["0","1","2"].
        if (response.addMoreData) {
            requestBody.put("add_more_data", "true");
            requestBody.put("attach_lib", "true");
            requestBody.put("type9", "true");
            JSONArray array = new JSONArray();
            array.put("0").put("1").put("2");
            requestBody.put("case_type", array);
        }

        if (response.photo != null)
            requestBody.put("profile_pic", response.photo);

        RequestBody body = RequestBody.create(JSON, requestBody.toString());
        Response serverResponse = HttpClientHelper.postRequest(buildUrl(context, holder), buildHeaders(context, requestContext), body);
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("professionupdate content", response.json);
        parseResponseBody(context, (ApiResponse) response);
    }

    /**
     * Changes a comment's thank state with a POST that carries no body argument. The endpoint is
     * chosen from pages in the branch below.
     */
    protected static void thankComment(Context context, FeedResponse response) throws IOException, JSONException {
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        int count;
        // pages 1 selects code 10 (thank), pages -1 selects 39 (unthank), and any other value
        // selects 40 (neutral). For example, pages 0 posts to /comment/{commentId}/neutral.
        if (response.pages != -1) {
            switch (response.pages) {
                case 1:
                    count = 10;
                    break;
                default:
                    count = 40;
                    break;
            }
        } else {
            count = 39;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        holder.count = count;
        holder.response = response;
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        requestContext.context = context;
        requestContext.retryCount = count;

        Response serverResponse = HttpClientHelper.postRequest(buildUrl(context, holder), buildHeaders(context, requestContext), null);
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("thank comment content", response.json);
        parseResponseBody(context, (ApiResponse) response);
    }

    /**
     * Posts a solved challenge to code 12 (/challenge/{id}/result) with the score and one JSON
     * entry per answer.
     */
    protected static void submitCaseAnswers(Context context, FeedResponse response) throws IOException, JSONException {
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        holder.count = 12;
        holder.response = response;
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        requestContext.context = context;
        requestContext.retryCount = 12;

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONArray ansArray = new JSONArray();

        // Each element of comments contributes its own toJson() output, in list order.
        for (int i = 0; i < response.comments.size(); i++) {
            ansArray.put(response.comments.get(i).toJson());
        }

        JSONObject requestBody = new JSONObject();
        // The score is taken from offset and possible_score from limit.
        requestBody.put("score", response.offset);
        requestBody.put("possible_score", response.limit);
        requestBody.put("answers", ansArray);
        DebugLog.debug("SPECIALITY answer array case solved " + ansArray);
        RequestBody body = RequestBody.create(JSON, requestBody.toString());
        Response serverResponse = HttpClientHelper.postRequest(buildUrl(context, holder), buildHeaders(context, requestContext), body);
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("case solved content", response.json);
        parseResponseBody(context, (ApiResponse) response);
    }

    /**
     * Creates a talk by posting a form to code 14 (/talk) and, on success, copies the new item's
     * _id into response.id.
     */
    protected static void createRound(Context context, LegacyProfileResponse response) throws IOException, JSONException {
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        holder.count = 14;
        holder.response = response;
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        requestContext.context = context;
        requestContext.retryCount = 14;

        // The form fields are read from the response fields as named: talk_type from name, title
        // from email, body from avatarUrl. specialty is always "General".
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("talk_type", response.name);
        builder.add("title", response.email);
        builder.add("body", response.avatarUrl);
        builder.add("specialty", "General");

        // For an "mcq" talk (case-insensitive), languages must hold at least four entries, which
        // are sent as option_1 to option_4, and the answer is fixed to option_1. Other talk types
        // send answer_desc from bio.
        if (response.name.equalsIgnoreCase("mcq")) {
            builder.add("answer", "option_1");
            builder.add("option_1", response.languages[0]);
            builder.add("option_2", response.languages[1]);
            builder.add("option_3", response.languages[2]);
            builder.add("option_4", response.languages[3]);
        } else {
            builder.add("answer_desc", response.bio);
        }

        // location is decoded into a sampled bitmap and sent as base64 under thumbnail. If memory
        // runs out while doing so, the thumbnail, hash and count fields are all skipped and the
        // talk is still posted.
        if (response.location != null) {
            try {
                builder.add("thumbnail", BitmapUtils.encodeToBase64(BitmapUtils.decodeSampledBitmap(context, response.location, 1000000)));
                if (response.role != null) {
                    builder.add("thumbnail_hash", response.role);
                }
                builder.add("multi_thumbnail_count", "" + response.age);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        Response serverResponse = HttpClientHelper.postRequest(buildUrl(context, holder), buildHeaders(context, requestContext), builder.build());
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        if (BroadcastActions.logEnabled)
            DebugLog.debugWithTag("create round content", response.json);
        parseResponseBody(context, (ApiResponse) response);

        // The id is read two data levels deep. Example: {"data":{"data":{"_id":"abc"}}} sets id to
        // "abc". getString throws JSONException if that inner object lacks _id.
        if (response.statusCode == 200 && response.json != null) {
            JSONObject jsonObject = new JSONObject(response.json);
            if (jsonObject.has("data")) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                if (dataObject.has("data")) {
                    dataObject = dataObject.getJSONObject("data");
                    response.id = dataObject.getString("_id");
                }
            }
        }
    }

    /**
     * GETs the library listing for code 30, with parent or sync filters taken from the
     * ItemResponse.
     */
    protected static void fetchLibraryList(Context context, ItemResponse response) throws IOException, JSONException {
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        holder.count = 30;
        holder.response = response;
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        requestContext.context = context;
        requestContext.retryCount = 30;

        Response serverResponse = HttpClientHelper.getRequest(buildUrl(context, holder), buildHeaders(context, requestContext));
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("Fetch library list", response.json);
        parseResponseBody(context, response);
    }

    /**
     * GETs one library file by itemId through code 31.
     */
    protected static void fetchLibraryFile(Context context, SettingsResponse response) throws IOException, JSONException {
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }

        ApiResponseHolder holder = new ApiResponseHolder();
        holder.count = 31;
        holder.response = response;
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        requestContext.context = context;
        requestContext.retryCount = 31;

        Response serverResponse = HttpClientHelper.getRequest(buildUrl(context, holder), buildHeaders(context, requestContext));
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("Fetch library single file", response.json);
        parseResponseBody(context, (ApiResponse) response);
    }

    protected static void fetchLibraryFiles(Context context, SettingsResponse response) throws IOException, JSONException {
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }

        ApiResponseHolder holder = new ApiResponseHolder();
        holder.count = 34;
        holder.response = response;
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        requestContext.context = context;
        requestContext.retryCount = 34;

        Response serverResponse;
        // When enabled2 is false, files are paged by since_id with a GET. When it is true, the
        // same URL is sent a POST whose body lists the allowedTypes entries as _id, for example
        // {"_id":["a","b"]}.
        if (!response.enabled2) {
            serverResponse = HttpClientHelper.getRequest(buildUrl(context, holder), buildHeaders(context, requestContext));
        } else {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            JSONObject requestBody = new JSONObject();
            JSONArray array = new JSONArray();
            String[] allowedTypes = response.allowedTypes;
            for (String allowedType : allowedTypes) {
                array.put(allowedType);
            }
            requestBody.put("_id", array);
            RequestBody body = RequestBody.create(JSON, requestBody.toString());
            serverResponse = HttpClientHelper.postRequest(buildUrl(context, holder), buildHeaders(context, requestContext), body);
        }
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("Fetch library files", response.json);
        parseResponseBody(context, (ApiResponse) response);
    }

    /**
     * Uploads a talk thumbnail to code 28 (/talk/{id}/thumbnail) as a base64 form field, with
     * optional meta_data and thumbnail_hash.
     */
    protected static void uploadImage(Context context, LegacyProfileResponse response) throws IOException, JSONException {
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        holder.count = 28;
        holder.response = response;
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        requestContext.context = context;
        requestContext.retryCount = 28;

        FormBody.Builder builder = new FormBody.Builder();

        // With a null location nothing is sent, and statusCode and json keep whatever they held
        // before.
        if (response.location != null) {
            try {
                String encoded = BitmapUtils.encodeToBase64(BitmapUtils.decodeSampledBitmap(context, response.location, 1000000));
                builder.add("thumbnail", encoded);
                if (response.country != null) {
                    builder.add("meta_data", response.country);
                }

                if (response.role != null) {
                    builder.add("thumbnail_hash", response.role);
                }
                Response serverResponse = HttpClientHelper.postRequest(buildUrl(context, holder), buildHeaders(context, requestContext), builder.build());
                response.statusCode = serverResponse.code();
                response.json = serverResponse.body().string();
                DebugLog.debugWithTag("upload image", response.json);
                parseResponseBody(context, (ApiResponse) response);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * GETs the profile of userId through code 13 (/user/{userId}).
     */
    protected static void getUser(Context context, ProfileUpdateRequest response) throws IOException, JSONException {
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        holder.count = 13;
        holder.response = response;
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        requestContext.context = context;
        requestContext.retryCount = 13;

        Response serverResponse = HttpClientHelper.getRequest(buildUrl(context, holder), buildHeaders(context, requestContext));
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("get user content", response.json);
        parseResponseBody(context, (ApiResponse) response);
    }

    /**
     * GETs challenges through code 5. id on the response selects one challenge; otherwise the
     * paging fields apply.
     */
    protected static void getChallenges(Context context, LegacyProfileResponse response) throws IOException, JSONException {
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        holder.count = 5;
        holder.response = response;
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        requestContext.context = context;
        requestContext.retryCount = 5;

        Response serverResponse = HttpClientHelper.getRequest(buildUrl(context, holder), buildHeaders(context, requestContext));
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("get challenges content", response.json);
        parseResponseBody(context, (ApiResponse) response);
    }

    /**
     * Runs a search with code 38; description and title3 on the BadgeResponse supply the index and
     * the query.
     */
    protected static void getTalk(Context context, BadgeResponse response) throws IOException, JSONException {
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        holder.count = 38;
        requestContext.retryCount = 38;
        holder.response = response;
        requestContext.context = context;

        Response serverResponse = HttpClientHelper.getRequest(buildUrl(context, holder), buildHeaders(context, requestContext));
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("get talk content", response.json);
        parseResponseBody(context, response);
    }

    /**
     * GETs comments through code 17, either by content_id with skip or by a single commentId.
     */
    protected static void getComment(Context context, TalkResponse response) throws IOException, JSONException {
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        holder.count = 17;
        requestContext.retryCount = 17;
        holder.response = response;
        requestContext.context = context;

        Response serverResponse = HttpClientHelper.getRequest(buildUrl(context, holder), buildHeaders(context, requestContext));
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("get  comment", response.json);
        parseResponseBody(context, (ApiResponse) response);
    }

    /**
     * Posts the JSON from response.user.toJson() to code 53 (/user/{userId}/log).
     */
    protected static void sendViewCount(Context context, UserResponse response) throws IOException, JSONException {
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        holder.count = 53;
        requestContext.retryCount = 53;
        holder.response = response;
        requestContext.context = context;
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, response.user.toJson());
        DebugLog.debug("ViewCount Request:" + response.user.toJson());

        Response serverResponse = HttpClientHelper.postRequest(buildUrl(context, holder), buildHeaders(context, requestContext), body);
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("ViewCount Response", response.json);
        parseResponseBody(context, response);
    }

    /**
     * Posts a new comment form to code 18 (/comment). title comes from previousCursor and
     * content_id from nextCursor.
     */
    protected static void addComment(Context context, TalkResponse response) throws IOException, JSONException {
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }

        ApiResponseHolder holder = new ApiResponseHolder();
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        holder.count = 18;
        requestContext.retryCount = 18;
        holder.response = response;
        requestContext.context = context;
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("title", response.previousCursor);
        builder.add("content_id", response.nextCursor);
        // likeCount 1, 2 and 3 map to talk, comment and lib. Any other value sends no content_type
        // field.
        switch (response.likeCount) {
            case 1:
                builder.add("content_type", "talk");
                break;
            case 2:
                builder.add("content_type", "comment");
                break;
            case 3:
                builder.add("content_type", "lib");
                break;
        }
        Response serverResponse = HttpClientHelper.postRequest(buildUrl(context, holder), buildHeaders(context, requestContext), builder.build());
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("add comment", response.json);
        parseResponseBody(context, (ApiResponse) response);
    }

    /**
     * Posts a form containing only certificate to code 56, which resolves to the same
     * /user/{userId}/settings path as updateProfile.
     */
    protected static void uploadCertificate(Context context, ExtendedApiResponse response) throws IOException, JSONException {
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        holder.count = 56;
        requestContext.retryCount = 56;
        holder.response = response;
        requestContext.context = context;

        FormBody.Builder requestBody = new FormBody.Builder();
        requestBody.add("certificate", response.certificate);

        Response serverResponse = HttpClientHelper.postRequest(buildUrl(context, holder), buildHeaders(context, requestContext), requestBody.build());
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("Upload Image", response.json);
        parseResponseBody(context, response);
    }

    /**
     * Registers the push notification id with code 19 (/user/{userId}/notification), along with
     * device id, platform and upper-cased SIM country.
     */
    protected static void addGcmDeviceId(Context context, ProfileUpdateRequest response) throws IOException, JSONException {
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        holder.count = 19;
        requestContext.retryCount = 19;
        holder.response = response;
        requestContext.context = context;
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        String country = telephonyManager.getSimCountryIso();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("notification_id", response.notificationId);
        builder.add("device_id", AppUtils.getInstance().getAndroidId());
        builder.add("platform", "android");
        builder.add("country", country.toUpperCase(Locale.ROOT));

        Response serverResponse = HttpClientHelper.postRequest(buildUrl(context, holder), buildHeaders(context, requestContext), builder.build());
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("add gcm device id content", response.json);
        parseResponseBody(context, (ApiResponse) response);
    }

    /**
     * Posts coordinates and address fields as JSON to code 37 (/user/{userId}/track_user).
     */
    protected static void addLocation(Context context, LocationResponse response) throws IOException, JSONException {
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        holder.count = 37;
        requestContext.retryCount = 37;
        holder.response = response;
        requestContext.context = context;

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject requestBody = new JSONObject();
        JSONArray array = new JSONArray();
        // Coordinates are sent as a two-element array in the order [latitude, longitude].
        array.put(response.latitude);
        array.put(response.longitude);
        requestBody.put("coordinates", array);
        // The address keys are filled from fields as written: city from street, country from city,
        // state from region, zip from postcode.
        requestBody.put("city", response.street);
        requestBody.put("country", response.city);
        requestBody.put("state", response.region);
        requestBody.put("zip", response.postcode);
        RequestBody body = RequestBody.create(JSON, requestBody.toString());
        Response serverResponse = HttpClientHelper.postRequest(buildUrl(context, holder), buildHeaders(context, requestContext), body);
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("add location  content", response.json);
        parseResponseBody(context, response);
    }

    /**
     * POSTs with no body argument to code 22 (/notification/i/read_notification).
     */
    protected static void getInAppMessages(Context context, EmptyResponse response) throws IOException, JSONException {
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        holder.count = 22;
        requestContext.retryCount = 22;
        holder.response = response;
        requestContext.context = context;
        Response serverResponse = HttpClientHelper.postRequest(buildUrl(context, holder), buildHeaders(context, requestContext), null);
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("get inappmessages content", response.json);
        parseResponseBody(context, (ApiResponse) response);
    }

    /**
     * POSTs to code 23, which needs response.id for /notification/{id}/mark_read.
     */
    protected static void markInAppRead(Context context, EmptyResponse response) throws IOException, JSONException {
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        holder.count = 23;
        requestContext.retryCount = 23;
        holder.response = response;
        requestContext.context = context;
        Response serverResponse = HttpClientHelper.postRequest(buildUrl(context, holder), buildHeaders(context, requestContext), null);
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("get inappmessages content", response.json);
        parseResponseBody(context, (ApiResponse) response);
    }

    /**
     * GETs the topic list from code 24 (/topic).
     */
    protected static void getTopics(Context context, CommentListResponse response) throws IOException, JSONException {
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        holder.count = 24;
        requestContext.retryCount = 24;
        holder.response = response;
        requestContext.context = context;
        Response serverResponse = HttpClientHelper.getRequest(buildUrl(context, holder), buildHeaders(context, requestContext));
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("get topics content", response.json);
        parseResponseBody(context, response);
    }

    /**
     * Saves or unsaves a library item through code 35. The favourite flag on the response picks
     * the saved or unsaved segment.
     */
    protected static void fetchFavouriteLibrary(Context context, SettingsResponse response) throws IOException, JSONException {
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        holder.count = 35;
        requestContext.retryCount = 35;
        holder.response = response;
        requestContext.context = context;
        Response serverResponse = HttpClientHelper.postRequest(buildUrl(context, holder), buildHeaders(context, requestContext), null);
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("favouritelib content", response.json);
        parseResponseBody(context, (ApiResponse) response);
    }

    /**
     * Sends an HTTP DELETE to code 25 (/comment/{contentId}).
     */
    protected static void deleteComment(Context context, TalkResponse response) throws IOException, JSONException {
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        holder.count = 25;
        requestContext.retryCount = 25;
        holder.response = response;
        requestContext.context = context;
        Response serverResponse = HttpClientHelper.deleteRequest(buildUrl(context, holder), buildHeaders(context, requestContext));
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("delete comment", response.json);
        parseResponseBody(context, (ApiResponse) response);
    }

    /**
     * Requests a new token from code 6 (/token). No token check is made, so it can run after the
     * old token is gone.
     */
    protected static void refreshToken(Context context, ProfileUpdateRequest response) throws IOException, JSONException {
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        holder.count = 6;
        holder.response = response;
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        requestContext.context = context;
        requestContext.retryCount = 6;

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("user_id", response.userId);
        // The refresh token is read from the application's current session, not from the response;
        // only user_id comes from the caller.
        builder.add("refresh_token", ((DailyRoundApplication) context.getApplicationContext()).getCurrentSession().refreshToken);

        Response serverResponse = HttpClientHelper.postRequest(buildUrl(context, holder), buildHeaders(context, requestContext), builder.build());
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("get refersh token content", response.json);
        parseResponseBody(context, (ApiResponse) response);
    }

    /**
     * GETs code 52, the /json address described in buildUrl, with the standard headers.
     */
    protected static void getCountry(Context context, ApiResponse response) throws IOException, JSONException {
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        holder.count = 52;
        holder.response = response;
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        requestContext.context = context;
        requestContext.retryCount = 52;

        Response serverResponse = HttpClientHelper.getRequest(buildUrl(context, holder), buildHeaders(context, requestContext));
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        // The body is not parsed here. Callers read the raw text from response.json.
        DebugLog.debugWithTag("country responseContent", response.json);
    }

    /**
     * Posts the items as a contact_data JSON array to code 41 (/user/{userId}/contacts).
     */
    protected static void uploadContacts(Context context, ItemListResponse response) throws IOException, JSONException {
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        holder.count = 41;
        holder.response = response;
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        requestContext.context = context;
        requestContext.retryCount = 41;

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject requestBody = new JSONObject();
        requestBody.put("contact_data", ContactInfo.toJsonArray(response.items));
        RequestBody body = RequestBody.create(JSON, requestBody.toString());
        Response responseBody = HttpClientHelper.postRequest(buildUrl(context, holder), buildHeaders(context, requestContext), body);

        response.statusCode = responseBody.code();
        response.json = responseBody.body().string();
        DebugLog.debugWithTag("contacts responseContent", response.json);
        parseResponseBody(context, response);
        // The logged count is the number of items sent, not a figure returned by the server.
        Log.i("ABCD", "UploadCount: " + response.items.size());
    }

    /**
     * flagged selects follow (code 42) or unfollow (code 43). Every id in tags is posted as the
     * user_id array, so one call can act on several users.
     */
    protected static void followUnfollow(Context context, TagListResponse response) throws IOException, JSONException {
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }

        ApiResponseHolder holder = new ApiResponseHolder();
        // Both ternaries must agree. For example, flagged true gives 42 for the holder and 42 for
        // the context.
        holder.count = (response.flagged) ? 42 : 43;
        holder.response = response;
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        requestContext.context = context;
        requestContext.retryCount = !response.flagged ? 43 : 42;

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject requestBody = new JSONObject();
        requestBody.put("user_id", new JSONArray(response.tags));

        RequestBody body = RequestBody.create(JSON, requestBody.toString());
        Response serverResponse = HttpClientHelper.postRequest(buildUrl(context, holder), buildHeaders(context, requestContext), body);
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("follow/unfollow responseContent", response.json);
        parseResponseBody(context, response);
    }

    /**
     * GETs a page of a user's follow list through code 44, using profileUserId, the label from
     * getFollowLabel() and skip.
     */
    protected static void getFollowList(Context context, FollowResponse response) throws IOException, JSONException {
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        holder.count = 44;
        requestContext.retryCount = 44;
        holder.response = response;
        requestContext.context = context;

        Response serverResponse = HttpClientHelper.getRequest(buildUrl(context, holder), buildHeaders(context, requestContext));
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("getFollowList", response.json);
        parseResponseBody(context, response);

    }

    /**
     * GETs the pharma listing for code 45, filtered by parent or sync fields from the
     * ContentLabel.
     */
    protected static void fetchPharmaList(Context context, ContentLabel response) throws IOException, JSONException {
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        holder.count = 45;
        holder.response = response;
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        requestContext.context = context;
        requestContext.retryCount = 45;

        Response serverResponse = HttpClientHelper.getRequest(buildUrl(context, holder), buildHeaders(context, requestContext));
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("Fetch library list", response.json);
        parseResponseBody(context, response);
    }

    /**
     * GETs one pharma file by itemId through code 46.
     */
    protected static void fetchPharmaFile(Context context, ContentFlags response) throws IOException, JSONException {
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }

        ApiResponseHolder holder = new ApiResponseHolder();
        holder.count = 46;
        holder.response = response;
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        requestContext.context = context;
        requestContext.retryCount = 46;

        Response serverResponse = HttpClientHelper.getRequest(buildUrl(context, holder), buildHeaders(context, requestContext));
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("Fetch pharma single file", response.json);
        parseResponseBody(context, (ApiResponse) response);
    }

    protected static void fetchPharmaFiles(Context context, ContentFlags response) throws IOException, JSONException {
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }

        ApiResponseHolder holder = new ApiResponseHolder();
        holder.count = 47;
        holder.response = response;
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        requestContext.context = context;
        requestContext.retryCount = 47;

        Response serverResponse;
        // Same GET/POST split as fetchLibraryFiles. Here required selects the POST, and the
        // options array fills the _id list.
        if (!response.required) {
            serverResponse = HttpClientHelper.getRequest(buildUrl(context, holder), buildHeaders(context, requestContext));
        } else {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            JSONObject requestBody = new JSONObject();
            JSONArray array = new JSONArray();
            String[] options = response.options;
            for (String option : options) {
                array.put(option);
            }
            requestBody.put("_id", array);
            RequestBody body = RequestBody.create(JSON, requestBody.toString());
            serverResponse = HttpClientHelper.postRequest(buildUrl(context, holder), buildHeaders(context, requestContext), body);
        }
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("Fetch library files", response.json);
        parseResponseBody(context, (ApiResponse) response);
    }

    /**
     * Saves or unsaves a pharma item through code 48, with the segment chosen by favourite.
     */
    protected static void favouritePharma(Context context, ContentFlags response) throws IOException, JSONException {
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        holder.count = 48;
        requestContext.retryCount = 48;
        holder.response = response;
        requestContext.context = context;
        Response serverResponse = HttpClientHelper.postRequest(buildUrl(context, holder), buildHeaders(context, requestContext), null);
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("favouritepharma content", response.json);
        parseResponseBody(context, (ApiResponse) response);
    }

    /**
     * GETs brands or ingredient matches through code 49. The ContentNode's hidden, expanded and
     * title2 fields pick the query form.
     */
    public static void fetchPharmaBrands(Context context, ContentNode response) throws IOException, JSONException {
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        holder.count = 49;
        requestContext.retryCount = 49;
        holder.response = response;
        requestContext.context = context;

        Response serverResponse = HttpClientHelper.getRequest(buildUrl(context, holder), buildHeaders(context, requestContext));
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("fetchPharmaBrands content", response.json);
        parseResponseBody(context, (ApiResponse) response);
    }

    /**
     * GETs a single brand by itemId through code 50.
     */
    public static void fetchPharmaBrand(Context context, ContentNode response) throws IOException, JSONException {
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        holder.count = 50;
        requestContext.retryCount = 50;
        holder.response = response;
        requestContext.context = context;

        Response serverResponse = HttpClientHelper.getRequest(buildUrl(context, holder), buildHeaders(context, requestContext));
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("fetchPharmaBrands content", response.json);
        parseResponseBody(context, (ApiResponse) response);
    }

    /**
     * GETs /community through code 55.
     */
    public static void fetchCommunity(Context context, AttachmentResponse response) throws IOException, JSONException {
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        RequestContext requestContext = new RequestContext();
        requestContext.response = response;
        holder.count = 55;
        requestContext.retryCount = 55;
        holder.response = response;
        requestContext.context = context;

        Response serverResponse = HttpClientHelper.getRequest(buildUrl(context, holder), buildHeaders(context, requestContext));
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("fetchPharmaBrands content", response.json);
        parseResponseBody(context, response);
    }

    /**
     * Exchanges the current token by posting to /user/{userId}/exchange under the caller-supplied
     * appPath. The holder and context are filled in for buildHeaders, but buildUrl is not called.
     */
    public static void exchangeToken(Context context, String appPath, ProfileUpdateRequest response) throws IOException, JSONException {
        // When there is no token this marks the response 403 and returns before any network
        // access.
        if (response.token == null) {
            response.statusCode = 403;
            response.success = false;
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            response.success = false;
            response.statusCode = 1001;
            return;
        }
        ApiResponseHolder holder = new ApiResponseHolder();
        RequestContext requestContext = new RequestContext();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        // The body is an empty JSON object, "{}", sent with the JSON media type.
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());

        holder.count = 58;
        holder.response = response;
        requestContext.retryCount = 58;
        requestContext.response = response;
        requestContext.context = context;

        // build the exchange url under the given app path
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(ServerConfig.current.getScheme());
        builder.encodedAuthority(ServerConfig.current.getAuthority());
        // appPath takes the place that the base path of ServerConfig.current holds in buildUrl's
        // code 58, so the same user exchange can target another app path on that host.
        builder.appendPath(appPath);
        builder.appendPath("user");
        builder.appendPath(holder.response.userId);
        builder.appendPath("exchange");
        String url = builder.build().toString();
        AppLogger.debug("URL:" + url);


        Response serverResponse = HttpClientHelper.postRequest(url, buildHeaders(context, requestContext), body);
        response.statusCode = serverResponse.code();
        response.json = serverResponse.body().string();
        DebugLog.debugWithTag("exchange API content", response.statusCode + " " +response.json);
        parseResponseBody(context, (ApiResponse) response);
    }

    /**
     * Looks up location details from the server's /json address and copies them onto the
     * LocationSyncRequest. It reports no status code and does not call parseResponseBody.
     */
    public static void fetchLocation(Context context, LocationSyncRequest response) throws IOException, JSONException {
        if (!NetworkUtils.isOnline(context)) {
            // Offline, this returns with no status change, leaving every location field as it was.
            return;
        }

        // The address is built by string concatenation to match buildUrl's code 52. No headers are
        // sent.
        Response serverResponse = HttpClientHelper.getRequest(ServerConfig.current.getScheme() + "://" + ServerConfig.current.getAuthority() + "/json", null);

        if (serverResponse != null) {
            JSONObject jsonObject = new JSONObject(serverResponse.body().string());

            // org.json's optDouble returns NaN and optString returns "" for missing keys, so
            // absent data shows up as NaN or an empty string rather than an exception.
            response.latitude = jsonObject.optDouble("lat");
            response.longitude = jsonObject.optDouble("lon");
            response.city = jsonObject.optString("city");
            response.country = jsonObject.optString("country");
            response.countryCode = jsonObject.optString("countryCode");
            response.region = jsonObject.optString("region");
            response.regionName = jsonObject.optString("regionName");
            response.zip = jsonObject.optString("zip");
        }
    }
}
