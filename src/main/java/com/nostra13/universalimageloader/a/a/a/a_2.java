/*
 * Provides a disk cache base class that maps each key to a file through the name generator and
 * writes entries through a temporary file. Both save methods resolve the target with b, write into
 * a sibling file ending in .tmp, and rename it onto the target only after a complete write. If the
 * write or the rename fails, they delete the temp file instead. Buffer size, compression format
 * and quality are protected fields that a subclass may change before saving.
 */
package com.nostra13.universalimageloader.a.a.a;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class a_2 implements com.nostra13.universalimageloader.cache.disc.DiskCache {
    public static final Bitmap.CompressFormat a = Bitmap.CompressFormat.PNG;
    /**
     * Buffer size in bytes. It sizes the output stream buffer and is also passed to copyStream as
     * the copy chunk size.
     */
    protected int e = 32768;
    /**
     * Compression format and quality (0 to 100, as Bitmap.compress takes) used only by the Bitmap
     * save. They default to PNG at 100.
     */
    protected Bitmap.CompressFormat f = a;
    protected int g = 100;
    protected final File b;
    protected final com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator d;
    /**
     * Optional fallback directory. When it is null, b keeps the main directory even if that
     * directory cannot be created.
     */
    protected final File c;

    public a_2(File cacheDir, File fallbackDir, com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator fileNameGenerator) {
        if (cacheDir == null) {
            throw new IllegalArgumentException("cacheDir argument must be not null");
        }
        if (fileNameGenerator == null) {
            throw new IllegalArgumentException("fileNameGenerator argument must be not null");
        }
        this.b = cacheDir;
        this.c = fallbackDir;
        this.d = fileNameGenerator;
    }

    @Override
    public final File get(String key) {
        // Resolving the path may create a cache directory, but it never checks that the file
        // exists, so callers must test the returned file themselves.
        return b(key);
    }

    @Override
    public final boolean save(String key, InputStream inputStream, IoUtils.CopyListener listener) throws IOException {
        File file = b(key);
        // For a generated name "x" in directory "dir" this gives "dir/x.tmp", so a partly written
        // entry never appears under the real name.
        File tmpFile = new File(file.getAbsolutePath() + ".tmp");
        boolean copied = false;
        try {
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(tmpFile), this.e);
            try {
                copied = IoUtils.copyStream(inputStream, bufferedOutputStream, listener, this.e);
            } finally {
                IoUtils.closeSilently(bufferedOutputStream);
            }
        } finally {
            // The temp file only replaces the target after a complete copy
            if (copied && !tmpFile.renameTo(file)) {
                copied = false;
            }
            if (!copied) {
                tmpFile.delete();
            }
        }
        return copied;
    }

    @Override
    public final boolean save(String key, Bitmap bitmap) throws IOException {
        File file = b(key);
        File tmpFile = new File(file.getAbsolutePath() + ".tmp");
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(tmpFile), this.e);
        boolean compress;
        try {
            compress = bitmap.compress(this.f, this.g, bufferedOutputStream);
        } catch (Throwable th) {
            IoUtils.closeSilently(bufferedOutputStream);
            tmpFile.delete();
            throw th;
        }
        IoUtils.closeSilently(bufferedOutputStream);
        if (compress && !tmpFile.renameTo(file)) {
            compress = false;
        }
        if (!compress) {
            tmpFile.delete();
        }
        // Reached only when compress did not throw. The bitmap is recycled whether or not the file
        // was kept, so callers must not draw it after saving.
        bitmap.recycle();
        return compress;
    }

    // Falls back to the second directory when the main one cannot be created
    private File b(String key) {
        String fileName = this.d.generate(key);
        File dir = this.b;
        if (!dir.exists() && !this.b.mkdirs()) {
            if (this.c != null && (this.c.exists() || this.c.mkdirs())) {
                dir = this.c;
            }
        }
        // If neither directory is usable, the path still points into the missing main directory,
        // and the later FileOutputStream open throws.
        return new File(dir, fileName);
    }
}
