/*
 * Chooses and remembers a storage directory for the app's files. getStorageDirPath reads a path
 * saved in PreferenceUtils and resolves a new one only when none is saved or getTotalSize reports
 * no capacity for it. Resolving tries the primary external storage directory first; if that
 * reports zero, it falls back to volumes listed by StorageManager through its reflected
 * getVolumePaths and getVolumeState methods. getTotalSize also serves as a usability check: it
 * returns 0 when StatFs fails and, when FileUtils.shouldTestWritable requires it, when creating a
 * probe file throws. getActiveDir and getOrCreateDir build subdirectory paths under the chosen
 * root and fall back to the app's internal storage.
 */
package com.ellania.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * SD卡存储助手类
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class StorageHelper {
    private Context context;

    private StorageManager storageManager;

    /**
     * Holds the reflected getVolumePaths method, or null if the lookup failed; in that case
     * invoking it throws, and getMountedVolumePaths catches the exception and returns an empty
     * list.
     */
    private Method volumePathsMethod;

    private Method volumeStateMethod;

    public StorageHelper(Context context) {

        this.context = context;

        // A null context leaves storageManager and both reflected methods null.
        if (this.context == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 11) {
            storageManager = (StorageManager) this.context.getSystemService(Context.STORAGE_SERVICE);
            try {
                volumePathsMethod = storageManager.getClass().getMethod("getVolumePaths");
                volumeStateMethod = storageManager.getClass().getMethod("getVolumeState", String.class);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }

    }

    /**
     * 返回存储卡路径的磁盘空间大小
     *
     * @param storagePath
     * @param context
     * @return toatalSize
     */
    public static long getTotalSize(String storagePath, Context context) {
        long totalSize = 0;

        try {
            File file = new File(storagePath);
            // A path StatFs cannot read throws here, and the outer catch turns that into a result
            // of 0.
            StatFs status = new StatFs(file.getPath());
            long blockSize = 0;
            long totalBlocks = 0;

            // The long getters were added in API 18; older releases only have the int versions.
            if (Build.VERSION.SDK_INT < 18) {
                blockSize = status.getBlockSize();
                totalBlocks = status.getBlockCount();

            } else {
                blockSize = status.getBlockSizeLong();
                totalBlocks = status.getBlockCountLong();
            }

            //通过创建并删除临时文件测试磁盘是否可写
            if (FileUtils.shouldTestWritable(context)) {

                try {
                    // A random UUID name keeps the probe from clashing with an existing file; the
                    // file is deleted right after it is created.
                    File f = new File(file, UUID.randomUUID() + ".text");
                    f.createNewFile();
                    f.delete();
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    return totalSize;
                }
            }

            // Both factors are long, so the product cannot overflow int: 4096-byte blocks ×
            // 1,000,000 blocks gives 4,096,000,000 bytes.
            totalSize = totalBlocks * blockSize;


        } catch (Exception e) {
            return totalSize;
        }
        return totalSize;
    }

    /**
     * 同于获取可用磁盘空间
     *
     * @param storagePath
     * @return
     */
    @Deprecated
    public static long getAvailableSize(String storagePath) {

        // Unlike getTotalSize, this method has no try block, so an exception from StatFs reaches
        // the caller.
        File file = new File(storagePath);
        StatFs availableStatus = new StatFs(file.getPath());
        long availableBlockSize = 0;
        long freeBlock = 0;

        if (Build.VERSION.SDK_INT < 18) {
            availableBlockSize = availableStatus.getBlockSize();
            freeBlock = availableStatus.getAvailableBlocks();

        } else {
            availableBlockSize = availableStatus.getBlockSizeLong();
            freeBlock = availableStatus.getAvailableBlocksLong();
        }


        return freeBlock * availableBlockSize;
    }

    /**
     * 获取SD卡路径
     *
     * @return
     */
    public static String getExternalStorageDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 存储目录路径
     *
     * @param context
     * @return
     */
    public static String getStorageDirPath(Context context) {
        // Uses the same preference key that saveStorageDirPath writes.
        String dirPath = PreferenceUtils.getString("StorageDirPath", null);

        // The saved path is checked again on every call, so a path that now reports 0 bytes, such
        // as a removed card, causes a new path to be resolved.
        if (dirPath == null
                || StorageHelper.getTotalSize(dirPath, context) <= 0) {

            StorageHelper storageHelper = new StorageHelper(context);
            dirPath = storageHelper.getUsableVolumePath(context);
            // A null result is not saved because saveStorageDirPath ignores empty paths, so the
            // old stored value stays and the next call tries to resolve again.
            saveStorageDirPath(context, dirPath);
        }
        return dirPath;
    }


    /**
     * 保存当前存储路径
     *
     * @param context
     * @param path
     */
    public static void saveStorageDirPath(Context context, String path) {

        if (!TextUtils.isEmpty(path)) {
            PreferenceUtils.putString("StorageDirPath", path);
        }
    }

    public static String getActiveDir(Context context) {
        String dir = StorageHelper.getStorageDirPath(context);
        // A null or empty storage root falls back to the app's internal files directory.
        if (!TextUtils.isEmpty(dir)) {
            return  dir + "/weather2345/active";
        } else {
            return context.getFilesDir() + "/active";
        }
    }


    /**
     * 获取文件path 先区别sdcard 和 手机内存的情况
     *
     * @param name
     * @return
     */
    public static String getOrCreateDir(Context context, String name) {
        // External storage counts as available only when its state is mounted and its root
        // directory is writable.
        boolean externalStorageAvailable = android.os.Environment.MEDIA_MOUNTED.equals(
                android.os.Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().canWrite();

        String path;
        if (!externalStorageAvailable) {
            path = context.getDir(name, Context.MODE_PRIVATE).getPath();
            File file = new File(path);
            // mkdirs also creates any missing parent directories.
            if (!file.exists())
                file.mkdirs();
        } else {
            path = StorageHelper.getStorageDirPath(context) + "/weather2345/" + name;
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        return path;
    }

    /**
     * Filled on the first scan; it is reused only when non-empty, so an empty result leads to a
     * fresh scan on the next call.
     */
    List<String> volumePaths;

    public List<String> getMountedVolumePaths(Context context) {
        if (this.volumePaths != null && this.volumePaths.size() > 0) {
            return this.volumePaths;
        }

        this.volumePaths = new ArrayList<String>();
        try {
            if (Build.VERSION.SDK_INT >= 11) {
                String[] volumes = (String[]) volumePathsMethod.invoke(storageManager);
                for (int i = 0; i < volumes.length; i++) {
                    long totalSize = StorageHelper.getTotalSize(volumes[i], context);


                    // A volume is listed only if it reports a nonzero size and the state
                    // "mounted"; because getVolumeState returns "" when it fails, a failed lookup
                    // excludes the volume.
                    if (totalSize != 0 && getVolumeState(volumes[i]).equals("mounted")) {
                        this.volumePaths.add(volumes[i]);
                    }

                }
                return this.volumePaths;
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return this.volumePaths;
        }
        return this.volumePaths;
    }

    /**
     * Returns the state string that StorageManager reports for the path, or "" before API 11 or
     * when the reflective call fails.
     */
    private String getVolumeState(String path) {
        if (Build.VERSION.SDK_INT >= 11) {
            String state = "";
            try {
                state = (String) volumeStateMethod.invoke(storageManager, path);
            } catch (IllegalArgumentException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                return "";
            } catch (IllegalAccessException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                return "";
            } catch (InvocationTargetException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                return "";
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                // state is still "" here, because the assignment never completed.
                return state;
            }
            return state;
        } else {
            return "";
        }

    }

    public String getUsableVolumePath(Context context) {
        String usablePath = null;
        usablePath = getExternalStorageDir();
        long maybeTotalSize = StorageHelper.getTotalSize(usablePath, context);

        //如果sd卡路径拿到的存储空间是0则需要做下面的处理
        if (maybeTotalSize <= 0) {
            List<String> paths = getMountedVolumePaths(context);
            if (paths != null && paths.size() > 0) {
                for (String path : paths) {
                    long totalSize = StorageHelper.getTotalSize(path, context);

                    if (totalSize > 0) {
                        usablePath = path;
                        return usablePath;
                    }
                }
            }

            // Null means no candidate reported any capacity, and callers then fall back to
            // internal storage.
            usablePath = null;
        }
        //也有可能在部份手机上无法获取到存储路径
        return usablePath;

    }
}
