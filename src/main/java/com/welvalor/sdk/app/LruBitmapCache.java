/*
 * A memory cache for Volley pictures, in bytes.
 */
package com.welvalor.sdk.app;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's in-memory picture cache: an eighth of the app's memory class, counted in bytes.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public LruBitmapCache(Context context) {
        // Sized at one eighth of the memory class in bytes, so a 64 MB class gives 8,388,608
        // bytes.
        super(((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024 / 8);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Counts the bytes of the pixel data, so a 100×100 ARGB_8888 picture (400 bytes per row)
        // counts 40,000.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        // Volley looks pictures up with the key it builds itself, which may not be the bare URL.
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
