package com.rentavik.clinical.article;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A jump link inside a chapter or monograph: the title shown in the "Jump To" line and the id of
 * the block it scrolls to. referenceId is the decimal form of that block's numeric id.
 */
public class Reference implements Serializable {

    @SerializedName("id")
    public String referenceId;

    @SerializedName("title")
    public String title;
}
