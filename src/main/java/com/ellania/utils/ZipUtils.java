/*
 * Extracts a zip archive into a named folder under a root directory and reports the outcome
 * through UnzipCallback. unzip runs extract, which returns 0 on success or -1 on any exception,
 * and maps that result to onUnzipped or onFailed. makeEntryFile builds each entry's destination.
 * It creates parent directories and drops entries whose canonical path falls outside the target
 * folder.
 */
package com.ellania.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    /**
     * 解压缩zip文件
     * @param zipFilePath zip压缩包路径
     * @param unZipRootPath 解压缩文件根路径
     * @param unZipFileName 解压缩后保存的文件夹名称
     * @param callback 解压缩回调
     */
    public static void unzip(String zipFilePath, String unZipRootPath, String unZipFileName, UnzipCallback callback){
        File zipFile = new File(zipFilePath);
        // Runs synchronously on the calling thread; the callback fires afterwards, and with a null
        // callback the result is discarded.
        int result = extract(zipFile,unZipRootPath,unZipFileName,null);

        if(callback != null){
            if (result == 0) {
                callback.onUnzipped();
            } else {
                callback.onFailed();
            }
        }
    }

    /**
     * 解压缩一个文件
     *
     * @param zipFile    要解压的压缩文件
     * @param folderPath 解压缩的目标目录
     * @param folderName 解压缩后 folderPath 目录下面的文件夹名称
     * @param callback 回调，当前未使用
     */
    private static int extract(File zipFile, String folderPath, String folderName, UnzipCallback callback) {
        OutputStream os = null;
        InputStream is = null;
        ZipFile zipF = null;
        try {
            // mkdirs also creates missing root folders; existing contents are kept, and same-named
            // files are overwritten.
            File targetDir = new File(folderPath + File.separator + folderName);
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }
            zipF = new ZipFile(zipFile);

            Enumeration entryEnum = zipF.entries();

            ZipEntry zipEntry;
            byte[] buf = new byte[1024];
            int readLen;
            while (entryEnum.hasMoreElements()) {
                zipEntry = (ZipEntry) entryEnum.nextElement();
                if (zipEntry.isDirectory()) {
                    // Directory entries only create folders; null means the path left the target
                    // folder, and the entry is skipped.
                    File dir = makeEntryFile(targetDir.getAbsolutePath(), zipEntry.getName());
                    if (dir != null) {
                        dir.mkdirs();
                    }
                    continue;
                } else {
                    File entryFile = makeEntryFile(targetDir.getAbsolutePath(), zipEntry.getName());
                    if (entryFile == null) {
                        continue;
                    }
                    os = new BufferedOutputStream(new FileOutputStream(entryFile));
                }

                is = new BufferedInputStream(zipF.getInputStream(zipEntry));

                // Copies in 1024-byte chunks until read returns -1 at the end of the entry.
                while ((readLen = is.read(buf, 0, 1024)) != -1) {
                    os.write(buf, 0, readLen);
                }
                // 每个条目写完后关闭流，避免缓冲数据丢失
                is.close();
                is = null;
                os.close();
                os = null;
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // A failure leaves any files written so far in place; the finally block still closes
            // whatever streams are open.
            return -1;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

            }

            if (zipF != null) {
                try {
                    zipF.close();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        return 0;
    }

    private static String pathAfterSlash(String path) {
        int index = path.indexOf('/');
        if (index != -1)
            return path.substring(index, path.length());
        else
            return "";
    }

    private static File makeEntryFile(String targetPath, String entryName) {
        // Example: entry a/b/c.txt splits to a, b, c.txt; folders a/b are created under the
        // target, and target/a/b/c.txt is returned.
        String fileNames[] = entryName.split("/");
        File file = new File(targetPath);
        if (fileNames.length <= 0)
            return file;

        for (int i = 0; i < fileNames.length - 1; i++) {
            String name = fileNames[i];
            file = new File(file, name);
        }
        String name = fileNames[fileNames.length - 1];
        File f = new File(file, name);
        // Checked before any folder is created, so an entry like ../x.txt creates nothing outside
        // the target and returns null.
        if (!isInsideDir(new File(targetPath), f))
            return null;
        if (!file.exists())
            file.mkdirs();

        return f;
    }

    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Canonical paths resolve .. and links first; the trailing separator keeps a sibling
            // such as /data/xy from matching base /data/x, and the base itself also fails this
            // test.
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            return false;
        }
    }

    /**
     * Exactly one of these methods is called per unzip call with a non-null callback.
     */
    public interface UnzipCallback{
        /**
         * 解压缩完成
         */
        void onUnzipped();

        /**
         * 解压缩失败
         */
        void onFailed();
    }
}
