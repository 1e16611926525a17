/*
 * Holds a profile's two badge flags, which Gson reads through the same JSON keys that fromJson
 * uses.
 */
package com.rentavik.clinical.model.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public final class Badge implements Serializable {

    @SerializedName("badge_square_list")
    boolean squareList;

    @SerializedName("badge_star_list")
    boolean starList;

    public static Badge fromJson(JSONObject json) {

        Badge badge = new Badge();

        // A null object or a missing key leaves both flags false.
        if (json != null) {
            badge.squareList = json.optBoolean("badge_square_list");
            badge.starList = json.optBoolean("badge_star_list");
        }

        return badge;

    }
}
