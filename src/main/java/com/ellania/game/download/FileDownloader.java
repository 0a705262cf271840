/*
 * Downloads a file over HTTP into a subdirectory of the game directory, reporting progress,
 * success or error through DownloadListener. download enqueues an OkHttp call on the client shared
 * with OkGo. The callback streams the body to a file named after the last URL segment, then
 * renames it to the caller's target name. All listener calls run on OkHttp's callback thread, not
 * the main thread. The rename and path helpers are string based and split on '/'.
 */
package com.ellania.game.download;

import android.text.TextUtils;
import android.webkit.URLUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ellania.game.storage.GameFileHelper;
import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Description:  文件下载库
 */

public class FileDownloader
{
    /**
     * Single shared downloader; every download goes through the same OkHttpClient.
     */
    private static FileDownloader instance;
    private final OkHttpClient client;

    public static FileDownloader getInstance()
    {
        if (instance == null)
        {
            synchronized (FileDownloader.class)
            {
                if (instance == null)
                {
                    instance = new FileDownloader();
                }
            }
        }
        return instance;
    }


    private FileDownloader()
    {
        // Reuses OkGo's client so downloads share its connection pool and settings.
        this.client = OkGo.getInstance().getOkHttpClient();
    }

    /**
     * Description: 下载文件
     *
     * @param src             源文件路径，e.g. http://xxx/xxx.apk
     * @param targetFileName  目的文件名称， e.g. *.apk
     * @param subDir          子目录名称，e.g. games/
     * @param listener        下载回调
     */
    public void download(final String src, final String targetFileName, final String subDir, final DownloadListener listener)
    {
        try
        {
            // A source that is not http or https returns without any listener call, so a caller
            // waiting on the listener gets no signal.
            if (!URLUtil.isNetworkUrl(src))
            {
                return;
            }

            Request request = new Request.Builder().url(src).build();
            client.newCall(request).enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    // Called when no response arrives, for example on a network failure.
                    listener.onError();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    FileOutputStream fos = null;
                    InputStream fis = null;

                    byte[] buffer = new byte[1024 * 2];
                    int len = 0;
                    long progress = 0;
                    // The target directory is created before the response is checked, so a failed
                    // download still leaves the directory behind.
                    String targetDir = getDownloadDir(subDir);

                    try
                    {
                        fis = response.body().byteStream();
                        long totalLength = response.body().contentLength();
                        // contentLength is -1 when the server sends no length, and a zero length
                        // would make the progress fraction divide by zero; both count as errors,
                        // as does a non-2xx status.
                        if (!response.isSuccessful() || totalLength <= 0)
                        {
                            listener.onError();
                            return;
                        }
                        // The temporary name is everything after the last '/' of the URL, so a URL
                        // ending in x.apk writes x.apk before the rename; an existing file of that
                        // name is overwritten.
                        File targetFile = new File(targetDir, getFileName(src));
                        fos = new FileOutputStream(targetFile);
                        while ((len = fis.read(buffer)) != -1)
                        {
                            fos.write(buffer, 0, len);
                            progress += len;
                            // Fraction from 0 to 1: with a 4096-byte body and full 2048-byte
                            // reads, the listener sees 0.5 then 1.0.
                            listener.onProgress(progress * 1.0f / totalLength);
                        }
                        fos.flush();

                        // 重命名下载文件
                        if (targetFile.length() >= totalLength)
                        {
                            //Download successful
                            String path = targetFile.getPath();
                            // Success needs at least the announced byte count on disk; the file is
                            // then renamed, and an empty or null result from the rename is treated
                            // as an error.
                            String renamedPath = renameDownloadedFile(path, targetFileName);
                            if (TextUtils.isEmpty(renamedPath))
                            {
                                listener.onError();
                                return;
                            }
                            listener.onSuccess(renamedPath, targetDir);
                        }
                        else
                        {
                            listener.onError();
                        }
                    }
                    catch (Exception e)
                    {
                        // Any exception while reading, writing, renaming or inside a listener call
                        // ends in onError; the streams are closed in finally either way.
                        listener.onError();
                    }
                    finally
                    {
                        if (fis != null)
                        {
                            try
                            {
                                fis.close();
                            }
                            catch (Exception e) { }
                        }
                        if (fos != null)
                        {
                            try
                            {
                                fos.close();
                            }
                            catch (Exception e) { }
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Description: 返回完整的文件下载路径
     */
    private String getDownloadDir(String subDir) throws IOException
    {
        // The directory is subDir under the game directory; the mkdirs result is not checked, so a
        // failure shows up later when the file is opened.
        String baseDir = GameFileHelper.getGameDir();
        File dir = new File(baseDir, subDir);
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
    /**
     * Description: 根据源文件路径获取文件名称
     */
    private String getFileName(String path)
    {
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * Description: 对文件重命名，参数说明如下：
     *
     * @param originFilePath  源文件的完整路径
     * @param targetFileName  目的文件名称，注意包含文件后缀, e.g. x.apk
     */
    public String renameDownloadedFile(String originFilePath, String targetFileName)
    {
        // Returns the new path, or the unchanged path when no move is needed, an empty string on
        // null input or exception, and null when renameTo fails.
        if (originFilePath == null || targetFileName == null)
        {
            return "";
        }
        //目的文件的完整路径
        String targetFilePath = getParentPath(originFilePath) + "/" + targetFileName;
        // The target is the original's parent plus targetFileName; if that equals the original,
        // e.g. /d/games/x.apk with target x.apk, nothing moves.
        if (originFilePath.endsWith(targetFilePath))
        {
            return targetFilePath;
        }

        boolean rst = true;
        try
        {
            File dst = new File(targetFilePath);
            // An existing target is returned as is, and the freshly downloaded file keeps its
            // temporary name beside it.
            if (dst.exists())
            {
                return targetFilePath;
            }

            if (!new File(originFilePath).renameTo(dst))
            {
                rst = false;
            }
        }
        catch (Exception e)
        {
            return "";
        }

        if (rst)
        {
            return targetFilePath;
        }
        else
        {
            return null;
        }
    }

    /**
     * Text before the last '/', e.g. /a/b/c.apk gives /a/b; with no slash it gives an empty
     * string, so the rename target becomes /name.
     */
    private static String getParentPath(String filePath)
    {
        int index = filePath.lastIndexOf('/');
        if (index != -1)
        {
            return filePath.substring(0, index);
        }
        else
        {
            return "";
        }
    }
    /**
     * Returns the suffix from the last dot, dot included, e.g. x.apk gives .apk, or an empty
     * string when there is no dot.
     */
    private static String getExtension(String filePath)
    {
        int index = filePath.lastIndexOf('.');
        if (index != -1)
        {
            return filePath.substring(index, filePath.length());
        }
        else
        {
            return "";
        }
    }

    /**
     * Callbacks from download: onProgress repeatedly, then onSuccess or onError; onSuccess
     * receives the renamed file path and the directory it sits in.
     */
    public interface DownloadListener
    {
        void onProgress(float progress);
        void onSuccess(String fileLocalAbsolutePath, String fileDownloadedDir);
        void onError();
    }
}
