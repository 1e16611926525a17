/*
 * Gson-mapped hospital affiliation; year stays -1 when the JSON omits it.
 */
package com.rentavik.clinical.profile.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.rentavik.clinical.model.JsonModel;

import java.io.Serializable;

public class Affiliation extends JsonModel implements Serializable {

    @SerializedName("hospital")
    public String hospital;

    @SerializedName("year")
    public int year = -1;

    public Affiliation() {
        hospital = "";
    }

    /**
     * Marks the entry excluded whenever the hospital name is null or empty, whatever the year.
     */
    @Override
    public final boolean isExcluded() {
        return TextUtils.isEmpty(hospital);
    }
}
