package com.rentavik.clinical.pharma;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

/**
 * A price in rupees, optionally for a pack unit such as "10 tablets".
 */
public class Price implements Serializable {

    @SerializedName("price")
    public double amount;

    @SerializedName("unit")
    public String unit;

    /**
     * For example 12.5 for "10 tablets" gives "Rs. 12.50 / 10 tablets"; a default price gives
     * "Rs. 0.00".
     */
    public final String formatPrice() {
        String text = String.format(Locale.getDefault(), "Rs. %.2f", amount);
        if (!TextUtils.isEmpty(unit)) {
            text = text + " / " + unit.trim();
        }
        return text;
    }
}
