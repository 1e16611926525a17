package com.rentavik.clinical.pharma;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A brand of the pharma database: its maker, best price, ingredients and dosage forms. Its
 * details come encrypted in encryptedBody, decrypted with drugId.
 */
public class Drug implements Serializable {

    /** Ascending by order, then by title. */
    public static final Comparator<Drug> ORDER_COMPARATOR = new Comparator<Drug>() {
        @Override
        public int compare(Drug a, Drug b) {
            if (a.order != b.order) return a.order < b.order ? -1 : 1;
            String ta = a.title == null ? "" : a.title;
            String tb = b.title == null ? "" : b.title;
            return ta.compareToIgnoreCase(tb);
        }
    };

    @SerializedName("_id")
    public String drugId;

    @SerializedName("title")
    public String title;

    @SerializedName("manufacturer")
    public String manufacturer;

    @SerializedName("best_price")
    public Price bestPrice;

    @SerializedName("ingredient_title")
    public String ingredientTitle;

    @SerializedName("ingredient")
    public String ingredient;

    @SerializedName("ingredient_list")
    public String[] ingredientList;

    @SerializedName("dosage_types")
    public String[] dosageTypes;

    @SerializedName("pharma_type")
    public int pharmaType;

    @SerializedName("order")
    public int order;

    @SerializedName("body")
    public String encryptedBody;

    /** The dosage forms joined with ", ", e.g. "Tablet, Syrup"; empty when there are none. */
    public final String joinDosageTypes() {
        if (dosageTypes == null) return "";
        List<String> parts = new ArrayList<>();
        for (String type : dosageTypes) {
            if (!TextUtils.isEmpty(type)) parts.add(type.trim());
        }
        return TextUtils.join(", ", parts);
    }
}
