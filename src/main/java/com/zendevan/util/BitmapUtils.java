/*
 * Reports how many bytes a bitmap's pixel storage takes, 0 for null.
 */
package com.zendevan.util;

import android.graphics.Bitmap;

public class BitmapUtils {

    /** Bytes held by the bitmap's pixels. */
    public static long getBitmapSize(Bitmap bitmap) {
        return bitmap == null ? 0L : bitmap.getAllocationByteCount();
    }
}
