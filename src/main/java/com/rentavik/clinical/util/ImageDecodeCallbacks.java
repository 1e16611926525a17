/*
 * Defines the callback that receives decoded bitmaps keyed by their URI.
 */
package com.rentavik.clinical.util;

import android.graphics.Bitmap;

import java.util.HashMap;

final public class ImageDecodeCallbacks {

    public interface ImageDecodeListener {
        void onImageDecoded(HashMap<String, Bitmap> decodedBitmaps);
    }
}
