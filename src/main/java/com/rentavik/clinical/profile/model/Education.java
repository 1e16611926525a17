/*
 * Gson-mapped education entry; the JSON key "yop" fills yop, which stays -1 when omitted.
 */
package com.rentavik.clinical.profile.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.rentavik.clinical.model.JsonModel;

import java.io.Serializable;

public class Education extends JsonModel implements Serializable {

    @SerializedName("degree")
    public String degree = "";

    @SerializedName("yop")
    public int yop = -1;

    @SerializedName("institute")
    public String institute = "";

    /**
     * Marks the entry excluded whenever the degree is null or empty; institute and yop are not
     * checked.
     */
    @Override
    public final boolean isExcluded() {
        return TextUtils.isEmpty(degree);
    }
}
