package com.rentavik.clinical.featured;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.rentavik.clinical.model.profile.DoctorProfile;

import java.io.Serializable;

/**
 * A comment featured under a talk in the feed: its text and the doctor who wrote it.
 */
public class FeaturedItem implements Serializable {

    @SerializedName("_id")
    public String id;

    /** The comment text. */
    @SerializedName(value = "comment", alternate = {"title", "body"})
    public String title;

    @SerializedName("user_details")
    public DoctorProfile userDetails;

    /** Whether the comment is marked as featured. */
    @SerializedName("is_featured")
    public boolean featured;

    /**
     * JSON array text of the items, as stored in the rounds table; a null array gives "[]".
     */
    public static String toJsonArray(FeaturedItem[] items) {
        GsonBuilder builder = new GsonBuilder();
        builder.setLenient();
        return builder.create().toJson(items == null ? new FeaturedItem[0] : items);
    }
}
