package com.rentavik.clinical.pharma;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One dosage form of a brand, read from the brand's decrypted body: its strength label (such as
 * "500 mg"), its title, its price and a free-text detail.
 */
public class Dosage implements Serializable {

    @SerializedName("label")
    public String label;

    @SerializedName("title")
    public String title;

    @SerializedName("price")
    public Price price;

    @SerializedName("detail")
    public String detail;
}
