/*
 * Resolves named assets to locale-specific paths and opens them through two abstract hooks, exists
 * and open, which subclasses bind to a concrete storage. setLocale fills fullLocale and language.
 * resolvePath then uses those fields to probe from the most specific directory to the least
 * specific. loadBitmap chains that lookup with openStream and bitmap decoding. Set the locale
 * before loading, because lookups read these fields at call time.
 */
package com.ellania.user.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * 资源加载器；
 */
public abstract class ResourceLoader {
    protected static final String manifestName = "manifest.xml";

    private static final String imagesDir = "images";
    private static final String logTag = "ResourceLoader";

    protected String fullLocale;
    protected String language;
    protected String defaultManifest = manifestName;

    /**
     * 在资源文件夹中查找指定名字的文件；依次查找带完整语言后缀的目录、带语言后缀的目录、
     * 不带后缀的目录，最后查找资源名本身；
     *
     * @param name 资源名字；
     * @param dirName 资源目录名；
     * @return 找到的资源路径，均不存在时返回空；
     */
    private String resolvePath(String name, String dirName) {
        // Example with locale zh_CN, dirName images and name bg.png: probes images_zh_CN/bg.png,
        // images_zh/bg.png, images/bg.png, then bg.png, and the first hit wins; returns null if
        // none exist.
        String ruleName = null;

        if (!TextUtils.isEmpty(fullLocale)) {
            String temp = dirName + "_" + fullLocale + "/" + name;

            if (exists(temp))
                ruleName = temp;
        }

        if (ruleName == null && !TextUtils.isEmpty(language)) {
            String temp = dirName + "_" + language + "/" + name;

            if (exists(temp))
                ruleName = temp;
        }

        if (ruleName == null && !TextUtils.isEmpty(dirName)) {
            String temp = dirName + "/" + name;

            if (exists(temp))
                ruleName = temp;
        }

        if (ruleName == null && exists(name))
            ruleName = name;

        return ruleName;
    }

    /**
     * 读取指定名字的图片数据；
     *
     * @param name 图片资源名；
     * @return 图片数据；
     */
    public Bitmap loadBitmap(String name) {
        Bitmap bitmap = null;
        // Returns null whenever opening or decoding throws, or when the decoder yields no bitmap.
        String path = resolvePath(name, imagesDir);
        InputStream inputStream = null;

        try {
            inputStream = openStream(path);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (OutOfMemoryError e) {
            Log.e(logTag, e.toString(), e);
        } catch (Exception e) {
            Log.e(logTag, e.toString(), e);
        } finally {
            // The stream is closed on every path, and a failing close is ignored so it cannot
            // replace the decoded result.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // 忽略
                }
            }
        }

        return bitmap;
    }

    /**
     * 读取指定名字的文件并返回其输入流；
     *
     * @param name 文件名；
     * @return 打开得到的输入流；
     */
    public final InputStream openStream(String name) {
        // No size parameters are requested, so subclasses receive null for sizeParams.
        return open(name, null);
    }

    /**
     * 打开指定名字的资源文件
     *
     * @param fullPath   文件全路径及文件名
     * @param sizeParams 附加参数，可为空；
     * @return 成功则返回流对象，否则返回空；
     */
    protected abstract InputStream open(String fullPath, long[] sizeParams);

    /**
     * 检测文件是否存在；
     *
     * @param fullPath 文件全路径及文件名
     * @return true：文件存在，false：文件不存在；
     */
    protected abstract boolean exists(String fullPath);


    /**
     * 设置默认语言，之后将首先打开指定语言的资源文件，如果找不到再打开
     * 默认语言的资源文件；
     *
     * @param locale 指定的语言；
     * @return 当前对象；
     */
    public ResourceLoader setLocale(Locale locale) {
        // A null locale leaves the previous values in place.
        if (locale != null) {
            language = locale.getLanguage();
            fullLocale = locale.toString();

            // For a locale without a country, such as en, both strings are equal; clearing
            // language stops resolvePath from probing the same directory twice.
            if (TextUtils.equals(language, fullLocale)) {
                language = null;
            }
        }

        return this;
    }
}
