/*
 * Turns an OkHttp response into an ApiResult. The body is read once as a string, parsed by
 * ApiResult.fromJson and tagged with the HTTP code. For successful results, the outer data object
 * goes to ApiResponseParser.saveNotifications, and data.data is attached to the result's
 * SyncPayload as an object or an array depending on isSingle. The private helpers each re-parse
 * the same string and return null, with a debug log, when the expected level or type is missing.
 */
package com.rentavik.clinical.network;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.model.ApiResult;
import com.rentavik.clinical.profile.SyncPayload;
import com.rentavik.clinical.util.DebugLog;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class parses network API responses and saves the notification data they carry.
 */
public final class ApiResultHandler {

    public static ApiResult parseResponse(final Response response, boolean isSingle) throws JSONException, IOException {

        // An OkHttp body can be read only once, so it is kept as a string and every later step
        // re-parses that string.
        final String responseString = response.body().string();
        final ApiResult apiResponse = ApiResult.fromJson(responseString);
        // Set after fromJson, so the real status, such as 403, replaces anything the body parsing
        // put there.
        apiResponse.httpCode = response.code();

        if (apiResponse.isSuccess()) {
            // Save Notification Data
        	final JSONObject outerData = getOuterData(responseString);
        	
            if (outerData != null) {
                ApiResponseParser.saveNotifications(DailyRoundApplication.getInstance(), outerData);
            }

            // On success data must not be null. isSingle picks whether data.data is read as
            // an object or as an array, and a type mismatch gives null data.
            final SyncPayload payload = apiResponse.data;
            if (isSingle) {
            	payload.setObjectPayload(getDataObject(responseString));
            } else {
            	payload.setArrayPayload(getDataArray(responseString));
            }
        }

        return apiResponse;
    }

    private static JSONObject getOuterData(final String jsonString) throws JSONException {
        return new JSONObject(jsonString).optJSONObject("data");
    }
    
    private static JSONObject getDataObject(String jsonString) throws JSONException {
        final JSONObject outerData = ApiResultHandler.getOuterData(jsonString);
    	
    	if(outerData == null) {
    		DebugLog.debugFormat("The response does not have outer data");
    		return null;
    	}
        
        final JSONObject dataObject = outerData.optJSONObject("data");
        if(dataObject == null) {
        	final boolean hasJSONObject = outerData.has("data");
    		// The log wording tells a missing key apart from a key whose value has another type,
    		// such as an array where an object was expected.
    		final String message = hasJSONObject ? "JSONObject for key" : "key";
    		
        	DebugLog.debugFormat("The response does not have %s: %s inside 'data' object", message, "data");
            
            return null;
        }
        
        return dataObject;
    }
    
    private static JSONArray getDataArray(String jsonString) throws JSONException {
    	final JSONObject outerData = ApiResultHandler.getOuterData(jsonString);
    	
    	if(outerData == null) {
    		DebugLog.debugFormat("The response does not have outer data");
    		return null;
    	}
        
        final JSONArray dataArray = outerData.optJSONArray("data");
        if(dataArray == null) {
    		final boolean hasJSONArray = outerData.has("data");
    		final String message = hasJSONArray ? "JSONArray for key" : "key";
    		
    		DebugLog.debugFormat("The response does not have %s: %s inside 'data' object", message, "data");
            
            return null;
        }
        
        return dataArray;
    }
}
