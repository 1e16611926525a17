package com.rentavik.clinical.editor;

import android.content.Context;
import android.text.format.DateUtils;

import com.google.gson.annotations.SerializedName;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.content2.ContentAction;

/**
 * A library tool offered in search: a chapter ("lib_file"), a calculator ("calc") or a drug
 * monograph (any other type). Opening it counts the open and stores the count and the day of the
 * open in the recent searches table.
 */
public class ToolItem implements ContentAction {

    @SerializedName("_id")
    public String itemId;

    @SerializedName("key")
    public String key;

    @SerializedName("type")
    public String type;

    @SerializedName("weight")
    public int weight;

    @SerializedName("searchable")
    public boolean searchable;

    /**
     * Times the tool was opened from search; read from and stored in the recent searches table.
     */
    public long openCount;

    /**
     * When the tool was last opened, in milliseconds; 0 when never.
     */
    public long lastOpened;

    /**
     * The day of the last open, counted in whole days since the epoch; 0 when never opened.
     */
    public final long getLastOpenedDay() {
        return lastOpened / DateUtils.DAY_IN_MILLIS;
    }

    /**
     * The source is not used. The application context must be a DailyRoundApplication.
     */
    @Override
    public final void open(Context context, String source) {
        openCount++;
        lastOpened = System.currentTimeMillis();
        final DailyRoundApplication application = (DailyRoundApplication) context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                application.getUserRepository().persist(ToolItem.this);
            }
        }).start();
        final String linkType;
        if ("lib_file".equals(type)) {
            linkType = "lib_file";
        } else if ("calc".equals(type)) {
            linkType = "lib_calc";
        } else {
            linkType = "pharma";
        }
        application.openDeepLink(context, linkType, itemId, key);
    }
}
