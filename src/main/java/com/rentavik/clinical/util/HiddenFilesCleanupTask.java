/*
 * Deletes files in StoragePaths.imageListDir that were last modified more than 24 hours ago, on a
 * background thread, and returns how many were removed.
 */
package com.rentavik.clinical.util;

import android.os.AsyncTask;

import java.io.File;

/**
 *
 * Utility methods for the clean up for the files in the image list directory.
 *
 */
public final class HiddenFilesCleanupTask extends AsyncTask<Object, Object, Long> {

    @Override
    protected Long doInBackground(Object[] voids) {
        return deleteOldFiles();
    }


    private static Long deleteOldFiles() {
        File[] list = new File(StoragePaths.imageListDir).listFiles();
        // listFiles returns null when the directory is missing or unreadable, which is reported as
        // zero deletions.
        if (list == null) return 0L;

        long deleteCount = 0;
        for (int i = 0; i < list.length; i++) {
            File f = list[i];
            try {
                long lastModified = f.lastModified();
                // 24 hours is 86,400,000 ms, which fits in an int, so the product does not
                // overflow before it is subtracted from the long time.
                if (System.currentTimeMillis() - 1000 * 60 * 60 * 24 > lastModified) {    // older than 24 hours
                    if (f.delete()) {
                        deleteCount++;
                        AppLogger.debug("cleanFilesInHiddenLocation() : File Deleted :" + f.getName());
                    }
                }
            } catch (Exception e) {
                // A failure on one file is logged and the loop goes on with the next.
                AppLogger.debug("cleanFilesInHiddenLocation() : Delete failed for file : " + f.getAbsolutePath() + "-" + e.getMessage());
            }
        }

        AppLogger.debug("cleanFilesInHiddenLocation() : Delete count:" + deleteCount);
        return deleteCount;
    }

}
