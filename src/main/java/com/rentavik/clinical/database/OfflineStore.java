package com.rentavik.clinical.database;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.rentavik.clinical.content.model.Talk;
import com.rentavik.clinical.network.request.compose.ThumbnailUploadRequest;
import com.rentavik.clinical.util.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Files kept for offline use under files/offline: a JSON copy of each talk written to the rounds
 * table (talk_ID.json), and the pending thumbnail uploads by request name, dropped once uploaded.
 */
public final class OfflineStore {

    private static OfflineStore instance;

    private final File dir;

    private OfflineStore(Context context) {
        dir = new File(context.getApplicationContext().getFilesDir(), "offline");
    }

    public static synchronized OfflineStore getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineStore(context);
        }
        return instance;
    }

    /** Writes the talk's JSON copy, replacing an older one. Talks without id are skipped. */
    public synchronized void save(Talk talk) {
        if (talk == null || talk.recordId == null) return;
        if (!dir.isDirectory() && !dir.mkdirs()) return;
        File file = new File(dir, "talk_" + talk.recordId + ".json");
        GsonBuilder builder = new GsonBuilder();
        builder.setLenient();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(builder.create().toJson(talk));
        } catch (IOException e) {
            AppLogger.debug("OfflineStore: could not save talk " + talk.recordId + ": " + e.getMessage());
        }
    }

    /** The file a talk's copy is kept in, or null when there is none. */
    public synchronized File getTalkFile(String talkId) {
        File file = new File(dir, "talk_" + talkId + ".json");
        return file.isFile() ? file : null;
    }

    /** Drops the pending copy kept for an upload that has now reached the server. */
    public synchronized void onUploaded(ThumbnailUploadRequest request) {
        if (request == null) return;
        File pending = new File(dir, request.getName());
        if (pending.isFile() && !pending.delete()) {
            AppLogger.debug("OfflineStore: could not drop " + pending);
        }
    }
}
