/*
 * Gson-mapped content entry that opens itself as a deep link by handing its type, id and title to
 * the application object.
 */
package com.rentavik.clinical.content2;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.rentavik.clinical.DailyRoundApplication;

public class ContentItem implements ContentAction {

    @SerializedName("content_id") private String contentId;
    @SerializedName("thumbnail") public String thumbnail;
    @SerializedName("title") public String title;
    @SerializedName("content_type") public String contentType;


    /**
     * The application context must be a DailyRoundApplication, or the cast throws
     * ClassCastException; the source argument is not passed on.
     */
    @Override
    public final void open(Context context, String source) {
        ((DailyRoundApplication)context.getApplicationContext()).openDeepLink(context,contentType,contentId,title);

    }
}
