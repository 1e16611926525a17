package com.rentavik.clinical.database.table;

import android.database.Cursor;
import android.os.AsyncTask;

import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.content.model.Talk;

/**
 * Look up the talk by its id
 */
public final class TalkLookupTask extends AsyncTask {

    final RoundsTable table;
    final ResultCallback callback;

    public TalkLookupTask(RoundsTable table, ResultCallback callback) {
        this.table = table;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        // The params array itself must be a String[], for example execute(new String[]{id}), with
        // the id as its first element.
        String id = ((String[]) objects)[0];

        // Without a context, null is delivered to the callback.
        if (table.context == null) return null;
        Cursor cursor = table.context.getContentResolver().query(table.getUri(), null, "_id=?",
                new String[]{id}, null);
        Talk talk = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                talk = Talk.fromCursor(cursor);
            }
            cursor.close();
        }
        return talk;
    }

    @Override
    public final void onPostExecute(Object object) {
        Talk talk = (Talk) object;
        // The callback receives null when no row matches, and it must not be null itself.
        callback.onResult(talk);
    }
}
