package com.rentavik.clinical.database.loaders;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.database.ContentUris;

import java.lang.ref.WeakReference;

/**
 * Recounts in-app messages on every change to the watched content and broadcasts a local
 * "notification" intent.
 */
public final class NotificationObserver extends ContentObserver implements Runnable {
    public int count;
    int lastIndex;
    public boolean isEmpty;
    /**
     * Held weakly so the observer does not keep the context alive. Once it is collected, run()
     * does nothing.
     */
    private final WeakReference<Context> contextRef;

    public NotificationObserver(Context context) {
        // onChange is delivered on the worker handler given here, which keeps the resolver query
        // below off the caller's thread.
        super(DailyRoundApplication.getWorkerHandler());
        count = 0;
        lastIndex = 0;
        isEmpty = false;
        context.getApplicationContext();
        contextRef = new WeakReference<>(context);
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        run();
    }

    // Reads the message count and broadcasts a "notification" intent
    @Override
    public final void run() {
        Context context = contextRef.get();
        if (context != null) {
            Cursor cursor = context.getContentResolver()
                    .query(ContentUris.InAppMessagesUris.notifyOnUri
                            , new String[]{"count"}, null, null, null);
            lastIndex = 0;
            count = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                    lastIndex = cursor.getCount() - 1;
                }
                cursor.close();
            }
            isEmpty = false;
            // A zero count from at most one row, or from no cursor at all, is reported as count 1
            // with isEmpty set. For example, one row holding 0 gives count 1 and isEmpty true. Two
            // rows holding 0 give lastIndex 1, so count stays 0. Read isEmpty before using count.
            if (count == 0 && lastIndex == 0) {
                count = 1;
                isEmpty = true;
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("notification"));
        }
    }
}
