package com.rentavik.clinical.database.table;

import android.net.Uri;

import java.util.Locale;

public abstract class ContentUriProvider {

    /**
     * Differs from getUri() only in notify=true. Bulk inserts and upsertTalks' updates use this
     * URI, while row lookups, other updates and deletes use getUri().
     */
    public final Uri getNotifyUri() {
        return Uri.parse(String.format(Locale.getDefault(), "content://%s/%s?%s=%s",
                "com.rentavik.pediatric.contentprovider", getTableName(), "notify", "true"));
    }

    public final Uri getUri() {
        return Uri.parse(String.format(Locale.getDefault(), "content://%s/%s?%s=%s",
                "com.rentavik.pediatric.contentprovider", getTableName(), "notify", "false"));
    }

    public final Uri getCustomUri() {
        // countByFlags passes a whole SQL statement as the selection through this URI.
        return getNotifyUri().buildUpon().appendQueryParameter("customquery", "true").build();
    }

    public abstract String getTableName();


}
