/*
 * Holds a server reply that Gson parses leniently from JSON: a code, a status, an error message
 * and a SyncPayload. The static factories build failed replies on the device. isSuccess holds only
 * when status is exactly "success", so both factories yield failed replies.
 */
package com.rentavik.clinical.profile;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.Serializable;

public class ApiResponse implements Serializable {
    public int retries;
    /**
     * Marked transient, so neither Gson nor Java serialization carries this field; it is reached
     * only through getPayload.
     */
    public transient Object payload;

    @SerializedName("code")
    public int code;

    @SerializedName("status")
    private String status = "failed";

    @SerializedName("error_msg")
    public String errorMessage;
    
    @SerializedName("data")
    public SyncPayload data;


    public final String getErrorMessage() {
        return errorMessage;
    }

    public static ApiResponse fromJson(String json) throws IOException {
        com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
        // Lenient mode accepts loosely formed JSON, such as unquoted names or single-quoted
        // strings, instead of throwing.
        gsonBuilder.setLenient();
        return gsonBuilder.create().fromJson(json, ApiResponse.class);
    }

    public final boolean isSuccess() {
        return "success".equals(status);
    }

    public static ApiResponse failure(int statusCode) {
        ApiResponse response = new ApiResponse();
        response.code = statusCode;
        response.status = "failed";
        return response;
    }

    public static ApiResponse networkError() {
        ApiResponse response = new ApiResponse();
        // networkError differs from failure(statusCode) only in this fixed code and the connection
        // message.
        response.code = 1004;
        response.errorMessage = "Check your internet connection";
        response.status = "failed";
        return response;
    }

    public final Object getPayload() {
        return payload;
    }

}
