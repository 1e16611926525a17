/*
 * Serves CSS and JavaScript requests from a WebView out of a local file cache, so the page's
 * styles and scripts come from disk when possible. shouldInterceptRequest handles only URLs under
 * one of cdnBaseUrls. It maps the rest of the URL to a folder and file name under cacheDirectory,
 * then tries three sources in order: an existing cached file, a fresh download written into the
 * cache, and finally a copy of the app's bundled asset. Every write goes through
 * writeStreamToCache, and cleanCacheFiles empties the whole cache on a background thread. Both
 * static fields are shared by all instances and must be set before the first intercepted request.
 */
package com.rentavik.clinical.ui.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentavik.clinical.util.AppLogger;
import com.rentavik.clinical.util.DebugLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CachingWebViewClient extends WebViewClient {

    // Set by the application at start, inside its private cache folder.
    public static String cacheDirectory;

    /**
     * URL prefixes are checked in order, and the first one the request URL starts with is stripped
     * off to give the cache-relative path.
     */
    public static String[] cdnBaseUrls = {
            "https://cdn.example/app/"
    };

    /**
     * Runs for each resource the WebView loads, off the main thread, which is why the blocking
     * download below can run inline. Returning null lets the WebView fetch the URL itself, so
     * every unmatched or failed case ends in null.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        // These are substring tests anywhere in the URL, not suffix checks; a URL matching neither
        // is left to the WebView.
        boolean cssFile = url.contains(".css");
        boolean jsFile = url.contains(".js");

        if (!cssFile && !jsFile) {
            return null;
        }

        // base url check.
        String baseUrl = null;
        for (String url1 : cdnBaseUrls) {
            if (url.startsWith(url1)) {
                baseUrl = url1;
                break;
            }
        }

        if (baseUrl == null) {
            return null;
        }

        String relativePath = url.replace(baseUrl, "");
        String dirName = "";
        String fileName = relativePath;
        if (relativePath.contains("/")) {
            final int lastIndexOf = relativePath.lastIndexOf('/');
            dirName = relativePath.substring(0, lastIndexOf);
            fileName = relativePath.substring(lastIndexOf + 1);
        }

        String debugTag = "WebViewClientImpl:" + dirName +"/"+ fileName;

        File file;
        // An existing file is served as it is; otherwise the code downloads it, and falls back to
        // the bundled assets if that fails.
        File localFile = new File(cacheDirFor(dirName), fileName);

        if (!localFile.exists()) {
            String localFilePath;
            Context context = view.getContext();
            String localTag = debugTag;
            String mimeType;
            // Assets are looked up in a "css" or "scripts" folder. A URL containing both
            // extensions is treated as CSS here but is served as JavaScript further down.
            if (url.contains(".css")) {
                mimeType = "css";
            } else {
                url.contains(".js");
                mimeType = "scripts";
            }
            // download files from the internet
            String remoteFilePath = downloadToCache(url, dirName, fileName);
            if (remoteFilePath != null) {
                file = new File(remoteFilePath);
                DebugLog.debug(localTag + " downloaded from internet");
            } else {
                // Removes any partial file that a failed download may have left, so a later
                // request does not take it for a complete cache entry.
                final File fileToDelete = new File(cacheDirFor(dirName), fileName);
                if (fileToDelete.exists()) {
                    fileToDelete.delete();
                }

                // check if file in assets.
                if (isAssetAvailable(context, mimeType, fileName)) {
                    localFilePath = copyAssetToCache(context, mimeType + "/" + fileName, dirName, fileName);
                    // return if the asset is copied into cache folder
                    if (localFilePath != null) {
                        DebugLog.debug(localTag + " Copied from asset");
                        file = new File(localFilePath);
                    } else {
                        DebugLog.debug(localTag + " Copied from asset FAILED");
                        file = null;
                    }
                } else {
                    DebugLog.debug(localTag + " at the worst case");
                    file = null;
                }
            }
        } else {
            file = new File(cacheDirFor(dirName), fileName);

            // older than one week
            if (file.lastModified() + 7L * 24 * 60 * 60 * 1000 < System.currentTimeMillis()) {
                DebugLog.debug(debugTag + " cache looks too old ");
            }

            DebugLog.debug(debugTag + " cache already exist");
        }

        if (file != null) {
            // Chosen from jsFile, so a URL containing both ".js" and ".css" is labelled
            // application/javascript.
            String mimeType = jsFile ? "application/javascript" : "text/css";
            FileInputStream fis;
            try {
                // The open stream goes to the WebView inside the response and is not closed here.
                // A file removed between the checks above and this open ends in the catch and a
                // null result.
                fis = new FileInputStream(file);
                WebResourceResponse resourceResponse = new
                        WebResourceResponse(mimeType, "UTF-8", fis);
                return resourceResponse;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * The second parameter is the asset subfolder passed by the caller, not the static cache root
     * it shares a name with. Any listing error counts as the asset being absent.
     */
    private static boolean isAssetAvailable(Context context, String cacheDirectory, String fileName) {
        try {
            String[] assetFileNames = context.getAssets().list(cacheDirectory);
            for (int i=0; i< assetFileNames.length; i++) {
                if (assetFileNames[i].equals(fileName)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    private static String copyAssetToCache(Context context, String assetFilePath, String dirName, String fileName) {
        try {
            // The asset stream is handed to writeStreamToCache, which closes it.
            InputStream inputStream = context.getAssets().open(assetFilePath);
            return writeStreamToCache(inputStream, dirName, fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the cached file's path, or null. Any exception, including the IOException that
     * getInputStream throws for an HTTP error status, is logged and turned into null.
     */
    private static String downloadToCache(String urlString, String dirName, String fileName) {
        HttpURLConnection urlConnection = null;
        try {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            urlConnection.connect();
            return writeStreamToCache(urlConnection.getInputStream(), dirName, fileName);

        } catch (Exception e) {
            DebugLog.error(e.getMessage());
        } finally {
            if (urlConnection != null) {
                // Runs after writeStreamToCache has already read and closed the response body.
                urlConnection.disconnect();
            }
        }

        return null;
    }

    /**
     * Takes ownership of inputStream and closes it on every path. It returns the absolute path of
     * the written file, or null on failure, in which case a partial file may remain.
     */
    private static String writeStreamToCache(InputStream inputStream, String dirName, String fileName) {
        File destinationDirectoryFile = cacheDirFor(dirName);
        // The mkdirs result is not checked; if the folder still cannot be made, opening the output
        // stream throws and the method returns null.
        if (!destinationDirectoryFile.exists()) {
            destinationDirectoryFile.mkdirs();
        }

        FileOutputStream fileOutputStream = null;
        try {
            // destination file path
            final File destinationFile = new File(cacheDirectory + dirName, fileName);
            fileOutputStream = new FileOutputStream(destinationFile.getAbsolutePath());
            int byteCount;
            byte[] buffer = new byte[1024];
            // read returns -1 at the end of the stream, which ends the loop; each pass copies up
            // to 1024 bytes.
            while ((byteCount = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, byteCount);
            }
            // Closed before returning, so a close error is caught and turns the result into null;
            // the second close in finally then has no effect.
            fileOutputStream.close();
            return destinationFile.getAbsolutePath();
        } catch (Exception e) {
            DebugLog.error(e.getMessage());
        } finally {
            closeQuietly(fileOutputStream);
            closeQuietly(inputStream);
        }

        return null;
    }

    /**
     * Deletes every top-level entry of cacheDirectory, and everything under it, on AsyncTask's
     * thread pool, so the call returns at once. The count it computes is only logged.
     */
    public static void cleanCacheFiles() {
        new AsyncTask() {
            @Override
            protected final Object doInBackground(Object[] params) {
                return deleteCachedFiles();
            }

            private Long deleteCachedFiles() {
                File assetsFolder = new File(cacheDirectory);
                final File[] fileList = assetsFolder.listFiles();

                // listFiles gives null when the folder is missing or unreadable, and then nothing
                // is deleted.
                if (fileList == null) {
                    return 0L;
                }
                long deleteCount = 0;
                for (File file : fileList) {
                    try {
                        if (deleteRecursively(file)) {
                            deleteCount++;
                            AppLogger.debug("cleanFilesInHiddenLocation() : File Deleted :" + file.getName());
                        }
                    } catch (Exception ex) {
                        AppLogger.debug("cleanFilesInHiddenLocation() : Delete failed for file : " + file.getAbsolutePath() + "-" + ex.getMessage());
                    }
                }
                AppLogger.debug("cleanFilesInHiddenLocation() : Delete count:" + deleteCount);
                return deleteCount;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Joins the strings with no separator, so cacheDirectory must end with one; for ".../cache/"
     * and "lib" this gives ".../cache/lib".
     */
    private static File cacheDirFor(String dirName) {
        return new File(cacheDirectory + dirName);
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Children are deleted depth first and their results are ignored. The returned value is that
     * of the final delete, which fails for a folder while any child remains.
     */
    private static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return file.delete();
    }
}
