/*
 * File helpers used by storage code.
 */
package com.ellania.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * Whether StorageHelper probes a volume by writing a file: the size a volume reports does not
     * tell whether this app may write there.
     */
    public static boolean shouldTestWritable(Context context) {
        // Always true, so every volume gets a write probe; the context is not read.
        return true;
    }

    /** Deletes a file or a folder with all it holds. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Deletes the children first, because File.delete fails on a folder that isn't empty;
        // listFiles is null for a plain file, so the loop is skipped.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // The result is only for the top file or folder, and it is false if any child could not be
        // removed.
        return file.delete();
    }
}
