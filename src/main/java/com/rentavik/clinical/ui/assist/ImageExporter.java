package com.rentavik.clinical.ui.assist;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;

/**
 * Merges a drawing layer over the image it was drawn on. The output has the size of the original
 * times scale, and the edited layer (drawn at view size) is stretched over all of it. The merge
 * runs on the thread pool and the result arrives through callback on the main thread.
 */
public final class ImageExporter {

    public Bitmap original;
    public Bitmap edited;
    public float scale = 1f;
    public ExportCallback callback;

    public interface ExportCallback {
        void onExported(Bitmap exported);
    }

    public void export() {
        new ExportTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Without an original, the edited layer alone sets the size.
     */
    Bitmap merge() {
        Bitmap base = original != null ? original : edited;
        int width = Math.max(1, Math.round(base.getWidth() * scale));
        int height = Math.max(1, Math.round(base.getHeight() * scale));
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Rect target = new Rect(0, 0, width, height);
        if (original != null) {
            canvas.drawBitmap(original, null, target, paint);
        }
        if (edited != null) {
            canvas.drawBitmap(edited, null, target, paint);
        }
        return result;
    }

    static final class ExportTask extends AsyncTask<Void, Void, Bitmap> {

        final ImageExporter exporter;

        ExportTask(ImageExporter exporter) {
            this.exporter = exporter;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return exporter.merge();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (exporter.callback != null) {
                exporter.callback.onExported(bitmap);
            }
        }
    }
}
