/*
 * Gson-mapped address whose five text fields start as empty strings, so fields absent from the
 * JSON read as "" rather than null. The two helpers render the address as text or test whether it
 * holds any content.
 */
package com.rentavik.clinical.profile.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.rentavik.clinical.model.JsonModel;

import java.io.Serializable;
import java.util.Locale;

/**
 * Represents Address DTO
 */
public class Address extends JsonModel implements Serializable {
    @SerializedName("country")
    public String country = "";

    @SerializedName("line1")
    public String line1 = "";

    @SerializedName("line2")
    public String line2 = "";

    @SerializedName("line3")
    public String line3 = "";

    @SerializedName("pincode")
    public String pincode = "";

    public Address() {
        line1 = line2 = line3 = country = pincode = "";
    }

    /**
     * Joins the fields with newlines in the order line1, line2, line3, pincode, country. Empty
     * fields still produce their line, so only line1 "X" and country "Y" give "X\n\n\n\nY".
     */
    public final String getFormattedAddress() {
        return String.format(Locale.getDefault(), "%s\n%s\n%s\n%s\n%s", line1, line2, line3, pincode, country);
    }

    /**
     * True when line1, line2, line3 or pincode holds text. TextUtils.isEmpty treats null and ""
     * alike.
     */
    public final boolean hasAnyLine() {
        return !TextUtils.isEmpty(line1) || !TextUtils.isEmpty(line2) || !TextUtils.isEmpty(line3) || !TextUtils.isEmpty(pincode) || !TextUtils.isEmpty(pincode);
    }
}
