/*
 * Sync block with the Gson-mapped flush_cache and load_more flags and a payload. The payload is
 * set either as a JSONObject or as a JSONArray. Each setter records the kind in payloadType: 1 for
 * an object, 2 for an array.
 */
package com.rentavik.clinical.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SyncPayload implements Serializable {

    private int payloadType;

    @SerializedName("flush_cache")
    public boolean flushCache;

    @SerializedName("load_more")
    public boolean loadMore;

    public Object payload;

    public SyncPayload() {
    }

    public final void setObjectPayload(JSONObject object) {
        payload = object;
        payloadType = 1;
    }

    public final void setArrayPayload(JSONArray array) {
        payload = array;
        payloadType = 2;
    }

}
