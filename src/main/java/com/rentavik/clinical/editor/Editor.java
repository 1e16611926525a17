package com.rentavik.clinical.editor;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An editor credited on a chapter: the name shown in the editors line and, for editors who are
 * users of the app, the id of their profile.
 */
public class Editor implements Serializable {

    @SerializedName("title")
    public String title;

    @SerializedName("user_id")
    public String userId;

    /**
     * True when the editor has a profile to open.
     */
    public final boolean hasUserId() {
        return !TextUtils.isEmpty(userId);
    }
}
