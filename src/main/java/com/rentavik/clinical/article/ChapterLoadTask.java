package com.rentavik.clinical.article;

import android.os.AsyncTask;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.util.AesPayloadDecryptor;
import com.rentavik.clinical.util.AppLogger;

/**
 * Turns an encrypted body (a chapter's, or a monograph's through Monograph.LoadBodyTask) into its
 * sections off the main thread. The body is decrypted with the content id as the pass phrase and
 * parsed as a JSON array of sections. The callback gets null when there is no body or it cannot be
 * decrypted or parsed.
 */
public class ChapterLoadTask extends AsyncTask<String, Void, Section[]> {

    private final String id;
    private final ResultCallback<Section[]> callback;
    private final long startTime;

    public ChapterLoadTask(Chapter chapter, ResultCallback<Section[]> callback, long startTime) {
        this(chapter.chapterId, callback, startTime);
    }

    protected ChapterLoadTask(String id, ResultCallback<Section[]> callback, long startTime) {
        this.id = id;
        this.callback = callback;
        this.startTime = startTime;
    }

    @Override
    protected Section[] doInBackground(String... bodies) {
        String body = (bodies != null && bodies.length > 0) ? bodies[0] : null;
        if (body == null || id == null) {
            return null;
        }
        try {
            String json = AesPayloadDecryptor.decryptPayload(id, body);
            if (json == null) {
                return null;
            }
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.setLenient();
            return gsonBuilder.create().fromJson(json, Section[].class);
        } catch (JsonParseException | IllegalArgumentException | IndexOutOfBoundsException e) {
            // Malformed Base64, a payload shorter than its header, or a body that is not sections.
            AppLogger.debug(getClass().getSimpleName() + ": body of " + id + " unreadable: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Section[] sections) {
        AppLogger.debugTagged(getClass().getSimpleName(),
                "Sections of " + id + " ready in " + (System.nanoTime() - startTime) / 1000000L + " ms");
        if (callback != null) {
            callback.onResult(sections);
        }
    }
}
