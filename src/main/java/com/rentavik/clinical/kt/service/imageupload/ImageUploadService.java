package com.rentavik.clinical.kt.service.imageupload;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.rentavik.clinical.data.DataRepository;
import com.rentavik.clinical.kt.base.BaseService;
import com.rentavik.clinical.kt.util.NotificationHelper;
import com.rentavik.clinical.kt.util.ServiceIntents;
import com.rentavik.clinical.kt.util.UrlBuilder;

/**
 * Uploads the images of a submitted case, one thumbnail request per image, and shows the progress,
 * result or failure in the case's notification (id 10, the one TalkSubmissionService started).
 */
public final class ImageUploadService extends BaseService implements UploadListener {

    private static final int NOTIFICATION_ID = 10;

    private ImageUploader uploader;
    private NotificationManager notificationManager;

    /**
     * imageIds is the JSON array of the image URIs, as UrlBuilder.toJsonArray writes it.
     */
    public static Intent createIntent(Context context, String talkId, String imageIds) {
        Intent intent = new Intent(context, ImageUploadService.class);
        intent.putExtra("extra_talk_id", talkId);
        intent.putExtra("extra_image_ids", imageIds);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        uploader = new ImageUploaderImpl(DataRepository.getInstance().roundsAPI, this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent uploads nothing.
        if (intent != null) {
            uploader.upload(intent.getStringExtra("extra_talk_id"), intent.getStringExtra("extra_image_ids"));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void showMessage(String heading, String message) {
        NotificationHelper.setTitle(heading);
        NotificationHelper.setMessage(message);
        NotificationHelper.setShowProgress(true);
        NotificationHelper.setError(false);
        NotificationHelper.setChannelId(NotificationHelper.CHANNEL_CASE_SUBMIT);
        NotificationHelper.resetRequestCode();
        NotificationHelper.setOngoing(true);
        startForeground(NOTIFICATION_ID, NotificationHelper.buildNotification(this).build());
    }

    @Override
    public void showProgress(String title, String message, int progress) {
        NotificationHelper.setTitle(title);
        NotificationHelper.setMessage(message);
        NotificationHelper.setShowProgress(false);
        NotificationHelper.setError(false);
        NotificationHelper.setChannelId(NotificationHelper.CHANNEL_CASE_SUBMIT);
        NotificationHelper.setOngoing(true);
        NotificationCompat.Builder builder = NotificationHelper.buildNotification(this)
                .setProgress(100, progress, false);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    public void showSuccess(String title, String message) {
        NotificationHelper.setTitle(title);
        NotificationHelper.setMessage(message);
        NotificationHelper.setShowProgress(false);
        NotificationHelper.setError(false);
        NotificationHelper.setChannelId(NotificationHelper.CHANNEL_CASE_SUBMIT);
        NotificationHelper.resetRequestCode();
        NotificationHelper.setOngoing(false);
        notificationManager.notify(NOTIFICATION_ID, NotificationHelper.buildNotification(this).build());
    }

    /**
     * Retry starts this service again with the same talk and images.
     */
    @Override
    public void showRetry(String message, String talkId, String[] ids) {
        PendingIntent retry = ServiceIntents.getForegroundPendingIntent(this,
                createIntent(this, talkId, UrlBuilder.toJsonArray(ids)));
        NotificationHelper.setTitle("Image Upload Failed");
        NotificationHelper.setMessage(message);
        NotificationHelper.setShowProgress(false);
        NotificationHelper.setError(true);
        NotificationHelper.setChannelId(NotificationHelper.CHANNEL_CASE_SUBMIT);
        NotificationHelper.resetRequestCode();
        NotificationHelper.setOngoing(false);
        NotificationCompat.Builder builder = NotificationHelper.buildNotification(this)
                .addAction(-1, "Retry", retry);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Passed straight to stopForeground as its remove-notification flag, as TalkSubmissionService
     * does: a missing response removes the notification, any response leaves it showing.
     */
    @Override
    public void setUploading(boolean status) {
        stopForeground(status);
    }
}
