package com.rentavik.clinical.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

/**
 * Load callback for a push that carries only a thumbnail url.
 */
final class PushReceiverService$1 extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
    final Context val$context;
    final String val$description;
    final Intent val$intent;
    final String val$title;

    PushReceiverService$1(Context context, String str, String str2, Intent intent) {
        this.val$context = context;
        this.val$title = str;
        this.val$description = str2;
        this.val$intent = intent;
    }

    @Override
    public final void onLoadingComplete(String str, View view, Bitmap bitmap) {
        // The thumbnail always goes in the big-picture slot, never as the large icon.
        PushReceiverService.showNotification(this.val$context, this.val$title, this.val$description, null, bitmap, this.val$intent);
    }

    @Override
    public final void onLoadingFailed(String str, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        // A failed load still posts the notification, text only.
        PushReceiverService.showNotification(this.val$context, this.val$title, this.val$description, null, null, this.val$intent);
    }
}
