/*
 * Caches decoded bitmaps on disk as JPEG entries in a DiskLruCache, keyed by each ImageRequest's
 * cacheKey. One process-wide instance opens the cache once, under the app's external cache
 * directory when storage is mounted and the internal one otherwise. get decodes a stored entry
 * through BitmapDecoder at the request's view size, put compresses and commits a bitmap, and
 * remove deletes an entry. If opening failed, diskCache stays null, so put and remove do nothing
 * and lookups find no snapshot.
 */
package com.welvalor.sdk.image.cache;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.welvalor.sdk.decode.BitmapDecoder;
import com.welvalor.sdk.request.ImageRequest;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskImageCache implements ImageCache {

    private static final String CACHE_DIR_NAME = "bitmap";

    /**
     * Base unit only; the limit passed to DiskLruCache.open is fifty times this, 52,428,800 bytes.
     */
    private static final int MAX_CACHE_BYTES = 1 * 1024 * 1024; // 1M bytes

    private static DiskImageCache instance;

    private DiskLruCache diskCache;

    /**
     * Lazy double-checked creation: only the first caller's context picks the directory and
     * version code, and later contexts are ignored.
     */
    public static DiskImageCache getInstance(Context context) {
        if (instance == null) {
            synchronized (DiskImageCache.class) {
                if (instance == null) {
                    instance = new DiskImageCache(context);
                }
            }
        }
        return instance;
    }

    private DiskImageCache(Context context) {
        initCache(context);
    }

    private void initCache(Context context) {
        try {
            File cacheDir = getCacheDir(context, CACHE_DIR_NAME);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // A value count of 1 means each entry holds one stream, index 0, which get and put
            // both use.
            diskCache = DiskLruCache.open(cacheDir,
                    getVersionCode(context), 1, MAX_CACHE_BYTES * 50);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public File getCacheDir(Context context, String resourceName) {
        // This fallback parent is kept only if a lookup throws, for example when
        // getExternalCacheDir returns null and getPath fails.
        String parentDir = "/sdcard/game";
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                Log.d("", "### context : " + context + ", dir = " + context.getExternalCacheDir());
                parentDir = context.getExternalCacheDir().getPath();
            } else {
                parentDir = context.getCacheDir().getPath();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return new File(parentDir + File.separator + resourceName);
    }

    private int getVersionCode(Context context) {
        // Defaults to 1 when the package lookup fails; the result is passed to DiskLruCache.open
        // as the app version.
        int versionCode = 1;

        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return versionCode;
    }

    @Override
    public synchronized Bitmap get(final ImageRequest request) {

        final Bitmap bitmap = new BitmapDecoder() {
            @Override
            public Bitmap decodeWith(BitmapFactory.Options options) {
                // Each decodeWith call opens and closes its own snapshot stream, so no stream is
                // shared between calls.
                InputStream imageStream = openSnapshot(request.cacheKey);
                final Bitmap bitmap =
                        BitmapFactory.decodeStream(imageStream, null, options);
                IoUtils.closeQuietly(imageStream);
                return bitmap;
            }
        }.decode(request.getViewWidth(), request.getViewHeight());

        return bitmap;
    }

    private InputStream openSnapshot(String key) {
        InputStream is = null;
        try {
            DiskLruCache.Snapshot snapshot = diskCache != null ? diskCache.get(key) : null;
            if (snapshot != null) {
                is = snapshot.getInputStream(0);
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return is;
    }

    @Override
    public void put(ImageRequest request, Bitmap bitmap) {
        // Writes are skipped for paused requests; a null editor from edit also skips the write.
        if (!request.isPaused && diskCache != null) {
            try {
                DiskLruCache.Editor editor = diskCache.edit(request.cacheKey);
                if (editor != null) {
                    OutputStream outputStream = editor.newOutputStream(0);
                    // Commits only after a successful flush and aborts otherwise, so no partial
                    // entry is kept.
                    if (writeBitmap(bitmap, outputStream))
                        editor.commit();
                    else editor.abort();
                    IoUtils.closeQuietly(outputStream);
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    private boolean writeBitmap(Bitmap bitmap, OutputStream outputStream) {

        boolean isSaved = false;

        BufferedOutputStream bos = new BufferedOutputStream(outputStream, 8 * 1024);
        // Writes a quality 100 JPEG through an 8 KiB buffer; closing bos in finally also closes
        // the editor's stream before put closes it again.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

        try {
            bos.flush();
            isSaved = true;
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            isSaved = false;
        } finally {
            IoUtils.closeQuietly(bos);
        }

        return isSaved;
    }

    @Override
    public void remove(ImageRequest request) {
        try {
            if (diskCache != null) {
                diskCache.remove(request.cacheKey);
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

}
