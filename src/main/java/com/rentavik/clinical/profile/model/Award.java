/*
 * Gson-mapped award with a title and a year that stays -1 when the JSON omits it.
 */
package com.rentavik.clinical.profile.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.rentavik.clinical.model.JsonModel;

import java.io.Serializable;

public class Award extends JsonModel implements Serializable {
    @SerializedName("title")
    public String title;

    @SerializedName("year")
    public int year = -1;

    public Award() {
        title = "";
    }

    /**
     * Marks the entry excluded whenever the title is null or empty, whatever the year.
     */
    @Override
    public final boolean isExcluded() {
        return TextUtils.isEmpty(title);
    }
}
