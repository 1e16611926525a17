/*
 * Starts camera or gallery pickers through launchForResult and turns their activity results into
 * images for the callback. The host must pass its results to handleResult, which routes them by
 * request code. pendingUri carries the picked or captured image from launch to result. With
 * cropping on, a chosen image goes to CropImageActivity (code 692), and the crop result is decoded
 * to a Bitmap before the callback runs.
 */
package com.rentavik.clinical.media;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.rentavik.clinical.ui.activities.onboarding.CropImageActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This the default handler for camera & gallery pickers.
 */
public final class CameraGalleryHandler extends ImageSourceHandler {

    /**
     * Set by openCamera to the capture target and by a gallery result to the picked image; the
     * camera branch reads it, so a camera result is only meaningful on the instance that called
     * openCamera.
     */
    private Uri pendingUri;

    public CameraGalleryHandler(Context context, androidx.fragment.app.Fragment  fragment, boolean cropEnabled, ImageCallback callback) {
        super(context, fragment, cropEnabled, callback);
    }

    @Override
    public final boolean handleResult(int requestCode, int resultCode, Intent data) {

        // 432: camera, 564: gallery, 692: crop
        if (requestCode != 432 && requestCode != 564 &&
                requestCode != 692)
            return false;


        if (requestCode == 432) {
            // A cancelled or failed pick returns false and the callback is not called.
            if (resultCode != Activity.RESULT_OK) return false;

            if (cropEnabled)
                launchForResult(CropImageActivity.newIntent(context, pendingUri), 692);
            else
                callback.onImageReady(null, pendingUri);

            return true;

        } else if (requestCode == 564) {

            if (resultCode != Activity.RESULT_OK) return false;


            pendingUri = data.getData();

            if (cropEnabled) {
                // The copied file is only used as a check: when the image's file path cannot be
                // found or copied, cropping is skipped and the raw URI goes to the callback;
                // otherwise the crop still gets pendingUri.
                File f = resolveGalleryPath(context, pendingUri);
                if (f != null)
                    launchForResult(CropImageActivity.newIntent(context, pendingUri), 692);
                else
                    callback.onImageReady(null, pendingUri);
            } else
                callback.onImageReady(null, pendingUri);
            return true;

        } else if (requestCode == 692) {
            // if result is null, go with the uri path for imageview
            if (data != null) {
                // A crop result may carry raw image bytes under "data"; otherwise the image is
                // read from the result's URI.
                byte[] bytes = data.getByteArrayExtra("data");
                Bitmap b;
                if (bytes != null) {
                    b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    callback.onImageReady(b, null);
                } else {
                    Uri croppedUri = data.getData();
                    // With neither bytes nor a URI the callback gets two nulls and false is
                    // returned.
                    if (croppedUri == null) {
                        callback.onImageReady(null, null);
                        return false;
                    }// diff return for failure - when pic is failed

                    try {
                        b = MediaStore.Images.Media.getBitmap(context.getContentResolver(), croppedUri);
                        callback.onImageReady(b, croppedUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onImageReady(null, null);
                        return false;
                    }
                }
            }
            // A null crop result also reports handled, without calling the callback.
            return true;
        }

        return false;
    }

    @Override
    public final void openGallery() {

        // ACTION_PICK over external image content lets the user choose one image, which returns as
        // the result's data URI.
        Intent galleryintent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        Intent target = Intent.createChooser(galleryintent, "Complete action using");
        launchForResult(target, 564);
    }

    @Override
    public final void openCamera() {
        Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture always targets the same file name at the external storage root, so each new
        // photo replaces the previous one.
        File cameraFile = new File(Environment.getExternalStorageDirectory(), "test_image.jpg");
        takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, pendingUri = FileProviderHelper.getUriForFile(context, cameraFile));

        try {
            takePhoto.putExtra("return-data", true);

            // Starting the activity throws ActivityNotFoundException when nothing can take a
            // photo; it is only printed, so no callback follows.
            launchForResult(takePhoto, 432);

        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    /**
     * Looks up the image's filesystem path through the DATA column and copies it to a fixed file;
     * returns null when the query gives no cursor, the column or row is missing, or the copy
     * fails.
     */
    private static File resolveGalleryPath(Context context, Uri contentUri) {
        File out = new File(Environment.getExternalStorageDirectory(), "test_gal.jpg");
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        String src = null;

        if (cursor != null) {
            try {
                int column_index = cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA);
                if (column_index >= 0 && cursor.moveToFirst())
                    src = cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        }

        if (src != null)
            try {
                copyFile(new File(src), out);
                return out;
            } catch (IOException e) {
                e.printStackTrace();
            }
        return null;
    }

    /**
     * Copies in 1024-byte chunks until read reports end of stream; both streams are closed in
     * finally blocks, the output before the input.
     */
    private static void copyFile(File source, File dest)
            throws IOException {
        InputStream is = new FileInputStream(source);
        try {
            OutputStream os = new FileOutputStream(dest);
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = is.read(buf)) > 0) {
                    os.write(buf, 0, len);
                }
            } finally {
                os.close();
            }
        } finally {
            is.close();
        }
    }
}
