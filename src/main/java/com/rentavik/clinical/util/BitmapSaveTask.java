/*
 * Writes the first Bitmap given to execute as a PNG into StoragePaths.imageListDir on a background
 * thread. It then passes the File, or null on failure, to the ResultCallback on the UI thread.
 */
package com.rentavik.clinical.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.rentavik.clinical.callbacks.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapSaveTask extends AsyncTask<Bitmap, Void, File> {

    final ResultCallback callback;

    public BitmapSaveTask(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected File doInBackground(Bitmap... params) {
        return saveBitmap(params);
    }

    private static File saveBitmap(Bitmap... params) {
        // Only params[0] is used, so any extra bitmaps passed to execute are ignored.
        Bitmap bitmap = params[0];
        File file = new File(StoragePaths.imageListDir, System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        boolean saved = false;

        try {
            out = new FileOutputStream(file);
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // A failed close may leave the PNG incomplete, so it also counts as a failed save.
                saved = false;
                e.printStackTrace();
            }
        }

        // Null is returned if the write failed, so a returned file is complete.
        return saved ? file : null;
    }

    @Override
    public void onPostExecute(File file) {
        // The callback is optional; without one, the saved file is simply left in place.
        if (callback != null) {
            callback.onResult(file);
        }
    }
}
