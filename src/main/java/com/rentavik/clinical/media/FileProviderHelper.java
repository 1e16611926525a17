package com.rentavik.clinical.media;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Gives the Uri another app (such as the camera or a PDF viewer) may use a file through: a
 * FileProvider content Uri from Android 7 on, where file Uris may not leave the app, and a plain
 * file Uri before. The provider's authority is the package name followed by ".fileprovider".
 */
public final class FileProviderHelper {

    private FileProviderHelper() {
    }

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
