package com.rentavik.clinical.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Serves the tables of {@link DailyRoundsDatabaseHelper} under authority
 * com.rentavik.pediatric.contentprovider: content://AUTHORITY/TABLE?notify=true|false.
 * <p>
 * The first path segment names the table. With notify=true a write tells the table's observers
 * (and those of its URIs with either notify value). With customquery=true a query runs the
 * selection as a whole SQL statement, with selectionArgs as its parameters.
 */
public class DailyRoundsContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.rentavik.pediatric.contentprovider";

    private DailyRoundsDatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DailyRoundsDatabaseHelper(getContext());
        return true;
    }

    private static String tableOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments == null || segments.isEmpty()) {
            throw new IllegalArgumentException("No table in " + uri);
        }
        return segments.get(0);
    }

    private static boolean notifies(Uri uri) {
        return "true".equals(uri.getQueryParameter("notify"));
    }

    /** The table URI without its query, which observers of either notify value are told about. */
    private static Uri baseUri(Uri uri) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(tableOf(uri)).build();
    }

    private void notifyChange(Uri uri) {
        if (notifies(uri) && getContext() != null) {
            getContext().getContentResolver().notifyChange(baseUri(uri), null);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor;
        if ("true".equals(uri.getQueryParameter("customquery"))) {
            cursor = db.rawQuery(selection, selectionArgs);
        } else {
            cursor = db.query(tableOf(uri), projection, selection, selectionArgs, null, null, sortOrder);
        }
        if (cursor != null && getContext() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), baseUri(uri));
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + tableOf(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        long id = db.insert(tableOf(uri), null, values);
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return android.content.ContentUris.withAppendedId(baseUri(uri), id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = tableOf(uri);
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (db.insertWithOnConflict(table, null, value, SQLiteDatabase.CONFLICT_REPLACE) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(tableOf(uri), selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(tableOf(uri), values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}
