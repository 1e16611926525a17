/*
 * Base class for JSON-mapped models. Gson turns an instance into a JSON string, which toString
 * also returns, and fromJson turns a string back into a model. toJsonArray builds an org.json
 * array by reparsing each element's string, and it skips any element whose isExcluded returns
 * true.
 */
package com.rentavik.clinical.model;

import com.google.gson.GsonBuilder;
import com.rentavik.clinical.util.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonModel {

    public final String toJson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        return gsonBuilder.create().toJson(this);
    }

    private JSONObject toJsonObject() throws JSONException {
        String jsonString = toJson();
        try {
            // Reparses the Gson output so it can go into an org.json array; on failure the class
            // name and the string are logged and the exception is rethrown.
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            DebugLog.error("Conversion of " + getClass().getSimpleName() + " to JSON Object failed");
            DebugLog.error("JSON String was :" + jsonString);
            throw e;
        }
    }

    @Override
    public String toString() {
        return toJson();
    }

    public static <T extends JsonModel> JSONArray toJsonArray(T[] dataSet) throws JSONException {
        JSONArray jArray = new JSONArray();
        for (JsonModel entry : dataSet)
            if (!entry.isExcluded())
                jArray.put(entry.toJsonObject());

        return jArray;
    }


    public static <T> T fromJson(String json, Class<T> clazz) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        return gsonBuilder.create().fromJson(json, clazz);
    }

    /**
     * By default every model is kept; a subclass can override this to leave itself out of
     * toJsonArray.
     */
    public boolean isExcluded() {
        return false;
    }
}
