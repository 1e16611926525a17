/*
 * Keeps app settings as key and value rows reached through a registry content URI, behind the
 * Preferences interface. One lazily created instance bound to the application context serves all
 * callers; put writes a row and each typed getter queries the same URI by key, returning the
 * caller's default when no row is found.
 */
package com.rentavik.clinical.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rentavik.clinical.database.ContentUris;

public final class ContentProviderPreferences implements Preferences {

    Context context;
    private static ContentProviderPreferences instance;

    private ContentProviderPreferences(Context context) {
        this.context = context;
    }

    /**
     * Later calls return the first instance whatever context they pass; keeping the application
     * context avoids holding an Activity.
     */
    public static ContentProviderPreferences getInstance(Context context) {
        if (instance == null)
            instance = new ContentProviderPreferences(context.getApplicationContext());
        return instance;
    }

    // Tooltip flags are stored together as one bit mask.
    @Override
    public final boolean hasFlag(int flag) {
        // The result is true only when every bit of flag is set. With 6 stored (binary 110),
        // hasFlag(2) is true, but hasFlag(3) gives 6 & 3 = 2, so false.
        int flags = getInt("tooltip_flags", 0);
        return (flags & flag) == flag;
    }

    @Override
    public final synchronized void put(final String key, final Object value) {
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        // Booleans become 1 or 0 to match getBoolean's comparison with 1; null is stored as SQL
        // NULL.
        if (value instanceof Boolean)
            cv.put("value", (Boolean) value ? 1 : 0);
        else if (value != null)
            cv.put("value", String.valueOf(value));
        else
            cv.putNull("value");

        // Update first and insert only when no row matched, so a key keeps one row; synchronized
        // stops two puts in this process from both inserting.
        int updated = context.getContentResolver().update(ContentUris.RegistryUris.notifyOnUri, cv, "key = ? ", new String[]{key});
        if (updated == 0)
            context.getContentResolver().insert(ContentUris.RegistryUris.notifyOnUri, cv);
    }

    @Override
    public void remove(String key) {
        context.getContentResolver().delete(ContentUris.RegistryUris.notifyOnUri, "key=?", new String[]{key});
    }

    @Override
    public int getInt(String key, int core_money) {
        Cursor cursor = context.getContentResolver().query(ContentUris.RegistryUris.notifyOnUri,
                null, "key=?", new String[]{key}, null);
        if (cursor != null && cursor.moveToFirst())
            core_money = cursor.getInt(cursor.getColumnIndex("value"));

        if (cursor != null) {
            cursor.close();
        }
        return core_money;
    }

    @Override
    public long getLong(String key, long core_money) {
        Cursor cursor = context.getContentResolver().query(ContentUris.RegistryUris.notifyOnUri,
                null, "key=?", new String[]{key}, null);
        if (cursor != null && cursor.moveToFirst())
            core_money = cursor.getLong(cursor.getColumnIndex("value"));
        if (cursor != null)
            cursor.close();

        return core_money;
    }

    @Override
    public String getString(String key, String defaultValue) {
        Cursor cursor = context.getContentResolver().query(ContentUris.RegistryUris.notifyOnUri,
                null, "key=?", new String[]{key}, null);
        if (cursor != null && cursor.moveToFirst()) {
            String value = cursor.getString(cursor.getColumnIndex("value"));
            // A NULL stored value also yields the default, never null.
            if (value != null)
                defaultValue = value;
        }
        if (cursor != null)
            cursor.close();

        return defaultValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {

        Cursor cursor = context.getContentResolver().query(ContentUris.RegistryUris.notifyOnUri,
                null, "key=?", new String[]{key}, null);
        // Any stored value other than 1 reads as false.
        if (cursor != null && cursor.moveToFirst())
            defaultValue = 1 == cursor.getLong(cursor.getColumnIndex("value"));
        if (cursor != null)
            cursor.close();

        return defaultValue;
    }

    // Inserts a registry row directly into the given database.
    public static void insertRegistry(SQLiteDatabase db, String key, Object value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        // Booleans are written here as 1 or 0, as put writes them.
        if (value instanceof Boolean)
            values.put("value", (Boolean) value ? 1 : 0);
        else if (value != null)
            values.put("value", String.valueOf(value));
        else
            values.putNull("value");
        
        // Unlike put, this inserts without checking for an existing key and without going through
        // the content resolver.
        db.insert("registry", null, values);
    }
}
