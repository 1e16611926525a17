package com.rentavik.clinical.database.async;

import android.content.Context;
import android.database.ContentObserver;

import com.rentavik.clinical.database.ContentUris;
import com.rentavik.clinical.database.result.CursorHolder;
import com.rentavik.clinical.loader.AsyncLoader;

/**
 * Loads rows of type 2 that are not marked dont_consider, newest first.
 */
public final class RoundsObserverLoader extends AsyncLoader {

    public RoundsObserverLoader(Context context) {
        super(context);
    }

    @Override
    public final void registerObserver(ContentObserver observer) {
        // Unregistering first keeps a repeated call from registering the same observer twice.
        unregisterObserver(observer);
        // true also reports changes to URIs beneath the rounds URI.
        context.getContentResolver().registerContentObserver(ContentUris.RoundsUris.notifyOnUri, true, observer);
    }

    @Override
    public final void unregisterObserver(ContentObserver observer) {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public final Object loadSnapshot() {
        CursorHolder holder = new CursorHolder();
        String[] selectionArgs = {"2", "0"};
        // The cursor belongs to the holder; CursorHolder.clear() closes it.
        holder.cursor = context.getContentResolver().query(ContentUris.RoundsUris.notifyOnUri, null,
                "type = ? AND dont_consider = ?", selectionArgs, "rounds_id DESC");
        return holder;
    }
}
