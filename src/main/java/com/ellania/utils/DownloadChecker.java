/*
 * Sends a web download either to the system DownloadManager or, when that isn't possible, to
 * whatever app opens the URL.
 */
package com.ellania.utils;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.webkit.URLUtil;

public class DownloadChecker {

    /**
     * Hands a download of a web page to the system: the download manager saves it to the public
     * Downloads folder when the app may write there, otherwise the browser takes the link.
     */
    public static void checkDownloadPermission(Activity activity, String url, String mimetype) {
        // Only http and https URLs go on; anything else is dropped without a message.
        if (activity == null || !URLUtil.isNetworkUrl(url)) {
            return;
        }
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        boolean canWrite = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // Both the download service and permission to write to shared storage are needed to save
        // the file into public Downloads.
        if (manager != null && canWrite) {
            // The name is guessed from the URL and MIME type only, without a Content-Disposition
            // header.
            String fileName = URLUtil.guessFileName(url, null, mimetype);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType(mimetype);
            request.setTitle(fileName);
            // The notification stays after the download finishes, so the user can open the file.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            manager.enqueue(request);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // With no app to view the URL, nothing happens.
            if (ApkInstaller.canHandleIntent(activity, intent)) {
                activity.startActivity(intent);
            }
        }
    }
}
