package com.rentavik.clinical.content2;

import android.content.Context;

import com.google.c.a.c_2;
import com.rentavik.clinical.DailyRoundApplication;

/**
 * Content entry whose JSON keys are set by the field annotations.
 */
public class ContentItem implements ContentAction {

    @c_2(a = "content_id") private String contentId;
    @c_2(a = "thumbnail") public String thumbnail;
    @c_2(a = "title") public String title;
    @c_2(a = "content_type") public String contentType;


    /**
     * The source is ignored. The application context must be a DailyRoundApplication or the cast
     * throws.
     */
    @Override
    public final void open(Context context, String source) {
        ((DailyRoundApplication)context.getApplicationContext()).openDeepLink(context,contentType,contentId,title);

    }
}
