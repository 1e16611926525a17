package com.rentavik.clinical.model;

import com.rentavik.clinical.profile.SyncPayload;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Outcome of a request sent through a BaseRequest: the HTTP code, the application error code and
 * message the server sent, the data block of the answer and the object parsed from it.
 */
public final class ApiResult implements Serializable {

    /** Application code: the server's error code, or one of the local codes 1001, 1003, 1005. */
    public int code;
    /** HTTP status of the call; 0 when no call was made. */
    public int httpCode;
    public String errorMessage;
    /** The data block of the answer; its payload holds data.data as JSON. */
    public SyncPayload data;
    /** The object built from the payload (a Talk, Talk[] ...). */
    public Object payload;

    private boolean success;

    public ApiResult() {
    }

    /**
     * Reads the common answer shape {"data":{"flush_cache":..,"load_more":..,"data":..}} or
     * {"error_msg":"..","code":n}. The data block's own data is set later by the caller.
     */
    public static ApiResult fromJson(String json) throws JSONException {
        ApiResult result = new ApiResult();
        JSONObject object = new JSONObject(json);
        if (object.has("error_msg")) {
            result.success = false;
            result.code = object.optInt("code", 0);
            result.errorMessage = object.optString("error_msg", null);
        } else {
            result.success = true;
            SyncPayload payload = new SyncPayload();
            JSONObject dataObject = object.optJSONObject("data");
            if (dataObject != null) {
                payload.flushCache = dataObject.optBoolean("flush_cache", false);
                payload.loadMore = dataObject.optBoolean("load_more", false);
            }
            result.data = payload;
        }
        return result;
    }

    /** A result for a call that could not be made or read, carrying a local code. */
    public static ApiResult failure(int code) {
        ApiResult result = new ApiResult();
        result.success = false;
        result.code = code;
        return result;
    }

    /** No network: code 1001. */
    public static ApiResult networkError() {
        return failure(1001);
    }

    /** Successful when the server answered 200 without an error message. */
    public boolean isSuccess() {
        return success && httpCode == 200;
    }

    public Object getPayload() {
        return payload;
    }

    /**
     * The server's message, else a text for the local code.
     */
    public String getErrorMessage() {
        if (errorMessage != null) return errorMessage;
        switch (code) {
            case 1001:
                return "Please check your internet connection";
            case 1003:
                return "Could not read the server response";
            case 403:
                return "Please sign in again";
            default:
                return httpCode != 0 && httpCode != 200 ? "Server error " + httpCode : "Unknown error";
        }
    }
}
