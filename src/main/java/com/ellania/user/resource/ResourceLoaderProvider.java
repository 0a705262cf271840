/*
 * Keeps one resource loader for each unpacked game folder, keyed by the folder's path string.
 * getLoader creates a DirResourceLoader the first time a path is asked for and sets it to the
 * device's current locale. Later calls with the same path get the same loader until clearResources
 * empties the map. DirResourceLoader resolves every resource path against the folder and reads the
 * file from disk.
 */
package com.ellania.user.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 游戏资源加载器：每个已解压的游戏包目录一个 ResourceLoader；
 */
public class ResourceLoaderProvider {

    /**
     * The keys are the path strings exactly as given, so two spellings of the same folder get
     * separate loaders.
     */
    private static final Map<String, ResourceLoader> loaders = new HashMap<>();

    public static synchronized ResourceLoader getLoader(String gameFilePath) {
        ResourceLoader loader = loaders.get(gameFilePath);
        if (loader == null) {
            // The locale is read only when the loader is created; a cached loader keeps it until
            // clearResources runs.
            loader = new DirResourceLoader(new File(gameFilePath)).setLocale(Locale.getDefault());
            loaders.put(gameFilePath, loader);
        }
        return loader;
    }

    /**
     * 清理缓存的加载器（游戏文件删除后调用）；
     */
    public static synchronized void clearResources() {
        loaders.clear();
    }

    /**
     * 从游戏包解压后的目录读取文件；
     */
    static class DirResourceLoader extends ResourceLoader {
        private final File root;

        DirResourceLoader(File root) {
            this.root = root;
        }

        /**
         * Returns null for a missing file, a folder or a file that can't be opened; when
         * sizeParams has room, its first slot receives the file length in bytes.
         */
        @Override
        protected InputStream open(String fullPath, long[] sizeParams) {
            // Also rejects a null path and a path that names a folder, since exists only accepts
            // regular files.
            if (!exists(fullPath)) {
                return null;
            }
            File file = new File(root, fullPath);
            try {
                if (sizeParams != null && sizeParams.length > 0) {
                    sizeParams[0] = file.length();
                }
                return new FileInputStream(file);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected boolean exists(String fullPath) {
            // The path is resolved under root, so "a/b.png" means root/a/b.png.
            return fullPath != null && new File(root, fullPath).isFile();
        }
    }
}
