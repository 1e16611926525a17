/*
 * Gson-mapped phone number kept as two separate strings. Both stay null when the no-argument
 * constructor is used and the JSON lacks them.
 */
package com.rentavik.clinical.profile.model;

import com.google.gson.annotations.SerializedName;
import com.rentavik.clinical.model.JsonModel;

import java.io.Serializable;

public class PhoneNumber extends JsonModel implements Serializable {
    @SerializedName("country_code")
    public String countryCode;

    @SerializedName("national_number")
    public String nationalNumber;

    public PhoneNumber() {}

    public PhoneNumber(String countryCode, String nationalNumber) {
        this.countryCode = countryCode;
        this.nationalNumber = nationalNumber;
    }

    /**
     * Returns only one part: the country code when it is non-null, else the national number, else
     * "". For example, ("c", "n") yields "c" and (null, "n") yields "n".
     */
    @Override
    public String toString() {
        String isoCode = countryCode;
        if (isoCode != null) {
            return isoCode;
        } else {
            if (nationalNumber != null) {
                return nationalNumber;
            } else {
                return "";
            }
        }
    }
}
