package com.rentavik.clinical.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * An import (from gallery/camera) handler interface
 */
public abstract class ImageSourceHandler {

    /**
     * Fixed at construction; decides whether picked images go through CropImageActivity.
     */
    protected final boolean cropEnabled;
    protected Context context;
    protected androidx.fragment.app.Fragment fragment;
    protected ImageCallback callback;

    public ImageSourceHandler(Context context, androidx.fragment.app.Fragment fragment, boolean cropEnabled, ImageCallback callback) {
        this.context = context;
        this.fragment = fragment;
        this.callback = callback;
        this.cropEnabled = cropEnabled;
    }

    /**
     * Common start activity method that can take care of fragments and activity
     */
    protected final void launchForResult(Intent intent, int reqCode) {
        // A fragment takes precedence. With no fragment and a context that is not an Activity, the
        // intent is never launched.
        if (fragment != null)
            fragment.startActivityForResult(intent, reqCode);
        else if (context instanceof Activity)
            ((Activity) context).startActivityForResult(intent, reqCode);
    }

    public abstract void openCamera();

    /**
     * Returns true when the result was consumed by this handler.
     */
    public abstract boolean handleResult(int requestCode, int resultCode, Intent data);

    public abstract void openGallery();

    public interface ImageCallback {
        /**
         * @param b   - decoded Bitmap, or null
         * @param uri - image uri, or null
         */
        void onImageReady(Bitmap b, Uri uri);
    }
}
