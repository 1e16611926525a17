// Stand-in for com.clevertap.android.sdk.CleverTapAPI (CleverTap Android SDK); the real SDK is not
// served to this build. Events, profiles and push ids are accepted and dropped; only
// createNotificationChannel has an effect, creating the Android notification channel so the
// app's own notifications on that channel can be shown.
package com.clevertap.android.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.Map;

public class CleverTapAPI {

    public enum LogLevel {
        OFF
    }

    private static CleverTapAPI defaultInstance;

    private CleverTapAPI() {
    }

    public static synchronized CleverTapAPI getDefaultInstance(Context context) {
        if (defaultInstance == null) {
            defaultInstance = new CleverTapAPI();
        }
        return defaultInstance;
    }

    public static void setDebugLevel(LogLevel level) {
    }

    public static NotificationInfo getNotificationInfo(Bundle extras) {
        return new NotificationInfo();
    }

    /** Does nothing below Android 8.0, where channels do not exist. */
    public static void createNotificationChannel(Context context, String channelId,
            CharSequence channelName, String channelDescription, int importance,
            boolean showBadge) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription(channelDescription);
        channel.setShowBadge(showBadge);
        manager.createNotificationChannel(channel);
    }

    public void pushFcmRegistrationId(String fcmId, boolean register) {
    }

    public void onUserLogin(Map<String, Object> profile) {
    }

    public void pushEvent(String eventName) {
    }

    public void pushEvent(String eventName, Map<String, Object> eventActions) {
    }
}
