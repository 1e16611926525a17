package com.rentavik.clinical.kt.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.rentavik.pedrounds.R;

/**
 * Builds the app's status notifications (case submission progress, results and failures). The
 * caller sets title, message and flags, then calls buildNotification; the values stay set for the
 * next build until changed.
 */
public final class NotificationHelper {

    public static final NotificationHelper INSTANCE = new NotificationHelper();

    /**
     * Channel of the case submission notifications.
     */
    public static final String CHANNEL_CASE_SUBMIT = "_case_submit";

    private static String title;
    private static String message;
    private static String channelId = CHANNEL_CASE_SUBMIT;
    private static boolean showProgress;
    private static boolean error;
    private static boolean ongoing;
    private static int requestCode;

    private NotificationHelper() {
    }

    /**
     * Creates the notification channels this helper posts to. Needed from Android O on; does
     * nothing before.
     */
    public final void createChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(CHANNEL_CASE_SUBMIT,
                "Case submission", NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("Progress and result of the cases you submit");
        manager.createNotificationChannel(channel);
    }

    public static void setTitle(String newTitle) {
        title = newTitle;
    }

    public static void setMessage(String newMessage) {
        message = newMessage;
    }

    public static void setChannelId(String newChannelId) {
        channelId = newChannelId;
    }

    public static void setShowProgress(boolean show) {
        showProgress = show;
    }

    public static void setError(boolean isError) {
        error = isError;
    }

    public static void setOngoing(boolean isOngoing) {
        ongoing = isOngoing;
    }

    /**
     * Picks a new request code, so the content intent of the next notification does not replace
     * the pending intent of an earlier one.
     */
    public static void resetRequestCode() {
        requestCode = (int) (System.currentTimeMillis() & 0x7fffffff);
    }

    /**
     * A builder from the values set so far. Tapping the notification opens the app; an ongoing
     * one cannot be swiped away, an error one closes when tapped.
     */
    public static NotificationCompat.Builder buildNotification(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification_stethoscope)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setOngoing(ongoing)
                .setAutoCancel(error)
                .setOnlyAlertOnce(true)
                .setPriority(error ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_LOW);
        if (showProgress) {
            builder.setProgress(0, 0, true);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, requestCode, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder;
    }
}
