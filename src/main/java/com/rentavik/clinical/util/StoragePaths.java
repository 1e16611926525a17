/*
 * Static paths on external storage: a hidden folder for generated images and a visible images
 * folder.
 */
package com.rentavik.clinical.util;

import android.os.Environment;

/**
 * File paths used for the storage.
 *
 */
public final class StoragePaths {

    public static String imageListDir = Environment.getExternalStorageDirectory() + "/.Rounds/ImageList/";
    public static String dailyRoundsImagesDir = Environment.getExternalStorageDirectory() + "/Daily Rounds images/";

}
