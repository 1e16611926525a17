package com.rentavik.clinical.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;

/**
 * Loads run off the main thread; onPostExecute delivers the result on the main thread.
 */
final public class ImageDecodeTask extends AsyncTask<String, Void ,HashMap<String, Bitmap>>   {
    
    final ImageDecodeCallbacks.ImageDecodeListener listener;
    
    public ImageDecodeTask(ImageDecodeCallbacks.ImageDecodeListener listener) {
       this.listener = listener;
    }
    
    @Override
    final protected HashMap<String, Bitmap> doInBackground(String... uris) {
        // Keyed by URI, so duplicate input URIs collapse into one entry.
        HashMap<String, Bitmap> decodeMap = new HashMap<String, Bitmap>();
        ImageLoader imageLoader = ImageLoader.getInstance();
        for (int i = 0; i < uris.length; i++) {
            // Options are rebuilt for each URI from the loader's defaults with one flag changed
            // (synchronous loading); loadImageSync does this and waits for the bitmap.
            Bitmap bitmap = imageLoader.loadImageSync(uris[i]);
            decodeMap.put(uris[i], bitmap);
        }
        
        return decodeMap;

    }

    @Override
    public final void onPostExecute(HashMap<String, Bitmap> result) {
        // listener must be non-null. It is called even for no URIs, with an empty map.
        listener.onImageDecoded(result);
    }

}
