/*
 * Starts a service, or wraps it in a PendingIntent, using the foreground-service call on API 26
 * and later and the plain service call on earlier versions.
 */
package com.rentavik.clinical.kt.util;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class ServiceIntents {
    public static final ComponentName startForegroundCompat(Context context, Intent intent) {
        return Build.VERSION.SDK_INT >= 26 ? context.startForegroundService(intent) : context.startService(intent);
    }

    public static final PendingIntent getForegroundPendingIntent(Context context, Intent intent) {
        // Request code 10 is fixed, so intents that match under Intent.filterEquals share one
        // PendingIntent across calls.
        return Build.VERSION.SDK_INT >= 26 ? PendingIntent.getForegroundService(context, 10, intent, 134217728 | PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getService(context, 10, intent, 134217728 | PendingIntent.FLAG_IMMUTABLE);
    }
}
