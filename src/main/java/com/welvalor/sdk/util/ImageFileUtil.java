/*
 * Fits a picture inside given bounds in two steps and saves the result as a JPEG temp file. The
 * first step is a cheap power-of-two subsample at decode time; the second is exact scaling of the
 * decoded bitmap.
 */
package com.welvalor.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shrinks a picture before upload.
 */
public class ImageFileUtil {

    /** Decodes the picture at most maxWidth x maxHeight and writes it as a JPEG in the cache dir; null on failure. */
    public static File compressImage(Context context, String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size. A file the decoder can't read leaves no positive
        // size and returns null below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while one more halving still meets or exceeds a limit. For 4000x3000
        // with limits 1080x1920, 2000>=1080 gives 2, and then 1000 and 750 stop the loop. Both
        // limits must be above zero.
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Continuing the example, the 2000x1500 bitmap gets scale min(0.54, 1.28) = 0.54 and
        // becomes 1080x810. The scale is capped at 1, so small pictures are never enlarged.
        float scale = Math.min(1f, Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        try {
            File file = File.createTempFile("feedback_", ".jpg", context.getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            } finally {
                out.close();
            }
            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
