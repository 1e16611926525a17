package com.rentavik.clinical.network;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.rentavik.pedrounds.R;

import java.io.Serializable;

import javax.net.ssl.HttpsURLConnection;

/**
 * Response from API call.
 */
public class ApiResponse implements Serializable {

    /**
     * HTTP or application status code of the call.
     */
    public int statusCode;

    /**
     * The raw server response body.
     */
    public String json;
    public String query;

    /**
     * Error message sent by the server, if any.
     */
    public String errorMessage = null;
    public String userId;

    public String email;

    public String token;

    /**
     * Error code sent by the server.
     */
    public int errorCode;

    public String cacheKey = null;

    /**
     * Flag indicating if a call was successful.
     */
    public boolean success;

    public int accessPoint;
    public int retryCount = 0;
    public String searchSource;

    public String locusId;
    public String type;
    /**
     * Whether the server asked to flush the cache.
     */
    public boolean flushCache = false;
    public boolean fromCache = false;
    /**
     * Gson reads this from the load_more key; ApiResponseParser also sets it from the data object.
     */
    @SerializedName("load_more")
    public boolean loadMore = false;

    public long cacheExpiry = -1;
    public String error;
    public boolean visible;
    public String tag;

    public boolean refresh = false;
    public boolean scrollingUp = false;

    /**
     * Request parameters read by ApiRequests.buildUrl: ids of the addressed item and the paging
     * window (skip, since/max ids, last update time).
     */
    public String id;
    public String itemId;
    public String contentId;
    public String commentId;
    public String hashlistId;
    public int skip;
    public String sinceId;
    public String maxId;
    public long lastUpdated;
    public boolean favourite;

    /**
     * Maps statusCode to a message for the user. Only HTTP 200 returns the server's errorMessage,
     * which may be null. Other known codes use string resources, 1004 uses a fixed text, and any
     * other code gives "Unknown error".
     */
    public String getErrorMessage(final Context context) {
        switch (statusCode) {
            case HttpsURLConnection.HTTP_OK:// success
                return errorMessage;
            case HttpsURLConnection.HTTP_BAD_REQUEST:
                return context.getString(R.string.bad_request);//bad request
            case HttpsURLConnection.HTTP_NOT_FOUND:
                return context.getString(R.string.not_implemented);
            case HttpsURLConnection.HTTP_CONFLICT:
                return context.getString(R.string.duplicate_entry); //duplicate entry error
            case HttpsURLConnection.HTTP_FORBIDDEN:
                return context.getString(R.string.auto_logout_message);
            case HttpsURLConnection.HTTP_INTERNAL_ERROR:
                return context.getString(R.string.default_error);//internal server error
            case HttpsURLConnection.HTTP_UNAVAILABLE:
                return context.getString(R.string.throttled);//throttled
            // 1001, 1004 and 1005 are application codes outside the HTTP range that share this
            // switch.
            case 1001:
                return context.getString(R.string.please_check_internet_settings);
            case HttpsURLConnection.HTTP_CLIENT_TIMEOUT:
                return context.getString(R.string.io_error);
            case 1004:
                return "No result found";
            case 1005:
                return context.getString(R.string.unknown_err);
            default:
                return "Unknown error";
        }
    }

}
