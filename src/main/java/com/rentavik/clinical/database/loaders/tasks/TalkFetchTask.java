package com.rentavik.clinical.database.loaders.tasks;

import android.os.AsyncTask;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.database.loaders.ResultListener;
import com.rentavik.clinical.article.Chapter;

/**
 * Fetches a chapter by its id.
 */
public final class TalkFetchTask extends AsyncTask {

    private String talkId;
    public ResultListener<Chapter> listener;

    public TalkFetchTask(String talkId) {
        this.talkId = talkId;
    }

    /**
     * Runs the repository lookup off the main thread.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        return DailyRoundApplication.getInstance()
                .getUserRepository().findEntry(talkId);
    }

    @Override
    public final void onPostExecute(Object chapter) {
        // The listener is read only on delivery, so it may be set after execute. The result must
        // be a Chapter or null.
        if (listener != null) {
            listener.onResult((Chapter) chapter);
        }
    }
}
