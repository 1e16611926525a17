package com.rentavik.clinical.model.profile;

import com.google.c.a.c_2;

import java.io.Serializable;

import org.json.JSONObject;

public final class Badge implements Serializable {

    @c_2(a = "badge_square_list")
    boolean squareList;

    @c_2(a = "badge_star_list")
    boolean starList;

    /**
     * A null object yields a badge with both flags false, and optBoolean also reads a missing key
     * as false.
     */
    public static Badge fromJson(JSONObject json) {

        Badge badge = new Badge();

        if (json != null) {
            badge.squareList = json.optBoolean("badge_square_list");
            badge.starList = json.optBoolean("badge_star_list");
        }

        return badge;

    }
}
