/*
 * Reads typed values from a Cursor by column name and turns JSON text columns into objects.
 * getJsonObject builds one lenient Gson instance on first use, logs how long that took in seconds,
 * and then reuses it for every later call.
 */
package com.rentavik.clinical.util;

import android.database.Cursor;

import java.util.Locale;

public final class CursorHelper {

  public static int getIntColumn(final Cursor cursor, String key) {
    // getColumnIndex returns -1 for an unknown column name, and reading index -1 is left to the
    // Cursor implementation.
    final int columnIndex = cursor.getColumnIndex(key);
    return cursor.getInt(columnIndex);
  }

  public static String getStringColumn(final Cursor cursor, String key) {
    final int columnIndex = cursor.getColumnIndex(key);
    return cursor.getString(columnIndex);
  }

  private static com.google.gson.Gson gson;

  public static <T> T getJsonObject(final Cursor cursor, String key, final Class<? extends T> ty) {
    final String json = getStringColumn(cursor, key);
    // read specified time only for init load
    if (gson == null) {
      long start = System.nanoTime();
      com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
      // Lenient parsing accepts JSON that strict mode rejects, such as unquoted names.
      builder.setLenient();
      gson = builder.create();
      long finish = System.nanoTime();
      double duration = finish - start;
      // Converts nanoseconds to seconds: 2,500,000 ns is logged as 0.002500.
      duration /= 1000000000.0;
      DebugLog.debug(
          "GSON load time - : " + String.format(Locale.getDefault(), "%.6f", duration));
    }
    return gson.fromJson(json, ty);
  }
}
