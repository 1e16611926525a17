/*
 * Receives Firebase push messages and token updates for the app. onNewToken fetches the current
 * instance-id token, registers it with CleverTap and stores it under "gcmtokenid".
 * onMessageReceived copies the message data into a Bundle, makes sure the notification channel
 * exists, and has the application resolve content type and id into an Intent. dispatchPush then
 * fetches any thumbnail or icon image before showNotification posts the notification under one
 * fixed id. openPushContent resolves the same fields but starts the activity directly instead of
 * notifying.
 */
package com.rentavik.clinical.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.sync.ContentProviderPreferences;
import com.rentavik.clinical.util.AppLogger;
import com.rentavik.clinical.util.ImageDecodeCallbacks;
import com.rentavik.clinical.util.ImageDecodeTask;
import com.rentavik.pedrounds.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class PushReceiverService extends FirebaseMessagingService {

    /**
     * Channel id shared by createNotificationChannel and every notification built in
     * showNotification. Both must use the same value for the notifications to appear on
     * channel-based Android versions.
     */
    private static final String CHANNEL_ID = "_push";

    @Override
    public final void onNewToken(String token) {
        // The token argument is not read; the token that is registered and saved comes from the
        // instance-id task result.
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        instanceId
                .getInstanceId()
                .addOnCompleteListener(task -> onTokenComplete(task))
                .addOnCanceledListener(() -> onTokenCancelled());
    }

    private void onTokenComplete(Task task) {
        // On failure the token is only logged, and nothing is sent to CleverTap or saved.
        if (!task.isSuccessful()) {
            AppLogger.errorTagged("FCM Token", "getInstanceId failed " + task.getException());
            return;
        }

        // Get new Instance ID token
        InstanceIdResult token = (InstanceIdResult) task.getResult();
        String gcmToken = token.getToken();

        CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(this);
        cleverTap.pushFcmRegistrationId(gcmToken, true);

        // Save the token in to preferences
        ContentProviderPreferences.getInstance(this).put("gcmtokenid", (Object) gcmToken);

        // Log
        AppLogger.errorTagged("FCM Token", "================================");
        AppLogger.errorTagged("FCM Token", "token received");
        AppLogger.errorTagged("FCM Token", "================================");
    }

    private static void onTokenCancelled() {
        AppLogger.errorTagged("FCM Token", "getInstanceId cancelled");
    }

    /**
     * Called when a message is received.
     */
    @Override
    public final void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        try {
            Map<String, String> jsonData = message.getData();
            Bundle extras = new Bundle();
            // Every data entry is copied as a string extra, so later steps read title, nm,
            // content_id and the image urls from one Bundle.
            if (jsonData.size() > 0) {
                for (Map.Entry<String, String> entry : jsonData.entrySet()) {
                    extras.putString(entry.getKey(), entry.getValue());
                }
            }
            CleverTapAPI.getNotificationInfo(extras);
            String title = extras.getString("title");
            boolean skipNotification = extras.containsKey("nm") && TextUtils.isEmpty(extras.getString("nm"));
            // create the notification channel
            createNotificationChannel(this);
            // skip when the "nm" key is present but empty
            if (!skipNotification) {
                String contentId = extras.getString("content_id");
                String contentType = extras.getString("content_type");
                // A message without both content_type and content_id produces no notification.
                if (contentType != null && contentId != null) {
                    Context context = getApplicationContext();
                    DailyRoundApplication dailyRoundApplication = (DailyRoundApplication) context.getApplicationContext();
                    // The application resolves the pair into an Intent and hands it to
                    // dispatchPush through the callback. dispatchPush and showNotification both
                    // accept a null intent, which gives a notification that opens nothing.
                    dailyRoundApplication.
                            resolveDeepLink(context, contentType, contentId, title,
                                    intent -> dispatchPush(extras, context, intent));
                }
            }

        } catch (Exception e) {
            // Any failure while parsing or dispatching is printed, and the message is dropped.
            e.printStackTrace();
        }
    }

    /**
     * Chooses one of four paths by which image urls are present. With none, it posts at once; with
     * both, they are decoded together on the thread pool. With only one, it is loaded through
     * ImageLoader and becomes the big picture or the large icon. Every path ends in
     * showNotification.
     */
    private static void dispatchPush(Bundle bundle, Context context, Intent intent) {

        String title = bundle.getString("title");
        String contentId = bundle.getString("content_id");
        String contentType = bundle.getString("content_type");
        String thumbnailUrl = bundle.getString("thumbnail");
        String iconImageUrl = bundle.getString("icon_img_url");
        String description = bundle.getString("description");
        AppLogger.debug("Received push --> title : " + title + ", description :" + description +
                ", contentId :" + contentId +
                ", contentType :" + contentType +
                ", thumbnailUrl :" + thumbnailUrl +
                ", iconImageUrl :" + iconImageUrl);

        if (intent != null) {
            intent.putExtra("started_from", "notification");
        }

        if (thumbnailUrl == null && iconImageUrl == null) {
            showNotification(context, title, description, null, null, intent);
        } else if (thumbnailUrl != null && iconImageUrl != null) {
            ImageDecodeCallbacks.ImageDecodeListener listener = result -> {
                buildNotificationWithBitmaps(iconImageUrl, thumbnailUrl, context, title, description, intent, result);
            };
            // ImageDecodeTask gets the thumbnail url first and the icon url second. Its result map
            // is keyed by url and read back in buildNotificationWithBitmaps.
            String[] options = new String[2];
            options[0] = thumbnailUrl;
            options[1] = iconImageUrl;
            if (listener != null) {
                new ImageDecodeTask(listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, options);
            }

        } else if (thumbnailUrl != null) {
            // Null options use ImageLoader's defaults, and a failed load still posts a text-only
            // notification through the listener.
            ImageLoader.getInstance().loadImage(thumbnailUrl, (DisplayImageOptions) null, new ThumbnailNotificationListener(context, title, description, intent));
        } else {
            ImageLoader.getInstance().loadImage(iconImageUrl, (DisplayImageOptions) null, new IconNotificationListener(context, title, description, intent));
        }
    }

    /**
     * A url missing from the decode result gives a null bitmap, so that image is simply left out
     * of the notification.
     */
    private static void buildNotificationWithBitmaps(String iconImageUrl, String thumbnailUrl, Context context, String title, String description, Intent intent, HashMap result) {
        Bitmap icon = (Bitmap) result.get(iconImageUrl);
        Bitmap imageBitmap = (Bitmap) result.get(thumbnailUrl);
        showNotification(context, title, description, icon, imageBitmap, intent);
    }

    /**
     * A non-null icon becomes the large icon, and a non-null imageBitmap switches to
     * BigPictureStyle. Otherwise BigTextStyle is used, with the message split into content text
     * and subtext. A null description falls back to the app name for the visible text.
     */
    static void showNotification(Context context, String title, String description, Bitmap icon, Bitmap imageBitmap, Intent intent) {

        boolean isLarge = icon != null;
        boolean isBigStype = imageBitmap != null;

        String text = description;
        if (description == null)
            text = context.getString(R.string.app_name);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // All these PendingIntents share request code 0, so with FLAG_UPDATE_CURRENT a later push
        // whose intent matches an earlier one replaces that one's extras. A null intent gives a
        // notification that opens nothing when tapped.
        PendingIntent contentIntent = intent == null ? null : PendingIntent
                .getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        //setting intent fired from notification
        if (intent != null) {
            intent.putExtra("started_from", "notification");
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        NotificationCompat.Builder contentBuilder = notificationBuilder
                .setContentTitle(title)
                .setSound(alarmSound);
        contentBuilder.setContentIntent(contentIntent);
        contentBuilder.setAutoCancel(true);

        // split long text at the last space within the first 54 characters
        String[] message = new String[2];
        // Example: a 70-character text whose last space within the first 54 characters is at index
        // 48 gives message[0] as characters 0 to 47 and message[1] from index 49, dropping the
        // space. With no space after index 0 it cuts hard at 54, and a text of 54 or fewer
        // characters leaves message[1] null.
        if (text.length() > 54) {
            String buf = text.substring(0, 54);
            int index = buf.lastIndexOf(' ');
            if (index > 0) {
                message[0] = buf.substring(0, index);
                message[1] = text.substring(index + 1);
            } else {
                message[0] = buf;
                message[1] = text.substring(54);
            }
        } else {
            message[0] = text;
        }

        notificationBuilder.setSmallIcon(R.drawable.ic_notification_stethoscope)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        if (isLarge) {
            notificationBuilder.setLargeIcon(icon);
        }

        if (isBigStype) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(imageBitmap);
            notificationBuilder.setStyle(bigPictureStyle.setBigContentTitle(title).setSummaryText(text)).setContentText(message[0]);
        } else {
            // bigText takes the raw description, which can be null, while the summary takes the
            // fallback text.
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(description).setBigContentTitle(title).setSummaryText(text));
            notificationBuilder.setContentText(message[0]);
            notificationBuilder.setSubText(message[1]);
        }

        // showing the notification
        mNotificationManager.notify(100, notificationBuilder.build());

    }

    /**
     * Registered through CleverTap with maximum importance. It runs on every received message, and
     * creating a channel whose id already exists does not add a second one.
     */
    public static void createNotificationChannel(Context context) {
        CleverTapAPI.createNotificationChannel(context, CHANNEL_ID, "General notifications", "General notification are routed through this channel", NotificationManager.IMPORTANCE_MAX, true);
    }

    /**
     * Resolves the same extras keys as a received message into an Intent and starts that activity
     * directly, with no notification.
     */
    public static void openPushContent(Context context, Bundle intentExtras) {
        String title = intentExtras.getString("title");
        String contentId = intentExtras.getString("content_id");
        String contentType = intentExtras.getString("content_type");
        String thumbnailUrl = intentExtras.getString("thumbnail");
        String iconImageUrl = intentExtras.getString("icon_img_url");
        String description = intentExtras.getString("description");

        DailyRoundApplication dailyRoundApplication = (DailyRoundApplication) context.getApplicationContext();
        dailyRoundApplication.
                resolveDeepLink(context, contentType, contentId, title,
                        intent -> launchPushActivity(title, description, contentId, contentType, thumbnailUrl, iconImageUrl, context, intent));

    }

    private static void launchPushActivity(String title, String description, String contentId, String contentType, String thumbnailUrl, String iconImageUrl, Context context, Intent intent) {
        AppLogger.debug("Received push --> title : " + title + ", description :" + description +
                ", contentId :" + contentId +
                ", contentType :" + contentType +
                ", thumbnailUrl :" + thumbnailUrl +
                ", iconImageUrl :" + iconImageUrl);

        if (intent != null) {
            intent.putExtra("started_from", "notification");
        }
        // A null intent from deep-link resolution means nothing is launched.
        if (intent != null) {
            context.startActivity(intent);
        }

    }

    /**
     * The ongoing notification id is read from preferences. The default of -1, used when none was
     * stored, or any other negative value skips the cancel.
     */
    public static void cancelOngoingNotification(Context context) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int oldId = ContentProviderPreferences.getInstance(context)
                .getInt("ongoing_notification", -1);
        if (oldId >= 0)
            mNotificationManager.cancel(oldId);
    }

    /**
     * Posts the thumbnail as the big picture with no large icon, and a failed load still posts a
     * text-only notification. Cancellation is not overridden, so a cancelled load posts nothing.
     */
    private static final class ThumbnailNotificationListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
        final Context val$context;
        final String val$description;
        final Intent val$intent;
        final String val$title;

        ThumbnailNotificationListener(Context context, String str, String str2, Intent intent) {
            this.val$context = context;
            this.val$title = str;
            this.val$description = str2;
            this.val$intent = intent;
        }

        @Override
        public final void onLoadingComplete(String str, View view, Bitmap bitmap) {
            PushReceiverService.showNotification(this.val$context, this.val$title, this.val$description, null, bitmap, this.val$intent);
        }

        @Override
        public final void onLoadingFailed(String str, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            PushReceiverService.showNotification(this.val$context, this.val$title, this.val$description, null, null, this.val$intent);
        }
    }

    /**
     * Same as ThumbnailNotificationListener, except the loaded bitmap becomes the large icon
     * instead of the big picture.
     */
    private static final class IconNotificationListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
        final Context val$context;
        final String val$description;
        final Intent val$intent;
        final String val$title;

        IconNotificationListener(Context context, String str, String str2, Intent intent) {
            this.val$context = context;
            this.val$title = str;
            this.val$description = str2;
            this.val$intent = intent;
        }

        @Override
        public final void onLoadingComplete(String str, View view, Bitmap bitmap) {
            PushReceiverService.showNotification(this.val$context, this.val$title, this.val$description, bitmap, null, this.val$intent);
        }

        @Override
        public final void onLoadingFailed(String str, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            PushReceiverService.showNotification(this.val$context, this.val$title, this.val$description, null, null, this.val$intent);
        }
    }
}
