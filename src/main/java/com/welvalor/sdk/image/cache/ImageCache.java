/*
 * Cache contract for bitmaps keyed by an ImageRequest, with lookup, store and delete.
 */
package com.welvalor.sdk.image.cache;

import android.graphics.Bitmap;

import com.welvalor.sdk.request.ImageRequest;

public interface ImageCache {
    Bitmap get(ImageRequest request);
    void put(ImageRequest request, Bitmap bitmap);
    void remove(ImageRequest request);
}
