/*
 * Downloads, verifies and installs the update APK described by the UpdateResponse in each start
 * intent, and is also the target of its own notification clicks through a "command" extra.
 * onStartCommand resolves the cache path and handles the open-main, install and
 * open-main-from-notification commands. Otherwise it installs a cached file whose MD5 matches, or
 * starts a download in the background. The download runs on a ThreadUtils worker and streams to
 * the file; unless silent it updates a RemoteViews progress notification, and it checks the MD5
 * before installing. The static isDownloading flag is shared with UpdateManager and onDestroy:
 * clearing it ends the copy loop, and while it is set a second download is refused.
 */
package com.ellania.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.ellania.R;
import com.ellania.app.MainActivity;
import com.ellania.constants.AppConstants;
import com.ellania.utils.ApkInstaller;
import com.ellania.utils.Logger;
import com.ellania.utils.Md5Util;
import com.ellania.utils.PreferenceUtils;
import com.ellania.utils.StorageHelper;
import com.ellania.utils.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import stub.StubRedirect;

/**
 * 更新下载Service
 *
 */

public class UpdateDownloadService extends Service {

    /**
     * Command values travel in the "command" extra of PendingIntents that this service builds for
     * its own notification.
     */
    private static final int COMMAND_INSTALL = 1000;

    private static final int COMMAND_OPEN_MAIN = 1001;

    private static final int COMMAND_OPEN_MAIN_FROM_NOTIFICATION = 1002;

    /**
     * Used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * Static and volatile, so the worker thread sees the reset made in onDestroy and UpdateManager
     * can read it. It is true from startDownload until onDestroy.
     */
    public static volatile boolean isDownloading = false;


    RemoteViews notificationView;

    Notification notification;

    NotificationManager notificationManager;

    HttpURLConnection connection;

    String downloadUrl;

    String appName;

    String fileName;

    String filePath;

    UpdateResponse updateResponse;

    /**
     * When true, no progress notification is built, so notificationView stays null, and a finished
     * download is not installed automatically.
     */
    boolean isSilent = false;//是否静默下载

    /**
     * One id shared by the progress, completion and failure notifications, so each one replaces
     * the one before.
     */
    private int NOTIFICATION_ID = 10022;

    private static final String CHANNEL_ID = "update_download";

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Without an intent or a response there is nothing to act on, so the service stops and
        // returns 0.
        if(intent == null){
            stopSelf();
            return 0;
        }
        updateResponse = (UpdateResponse) intent.getSerializableExtra("response");
        if(updateResponse == null){
            stopSelf();
            return 0;
        }

        isSilent = intent.getBooleanExtra("isSilent", false);

        fileName = updateResponse.getFilename();
        downloadUrl = updateResponse.getDownurl();
        appName = getResources().getString(R.string.app_name);
        // Matches the directory that UpdateActivity and UpdateManager check. It is created if
        // missing before any file is written.
        String downDir = StorageHelper.getStorageDirPath(this) + AppConstants.UrlConfig.CACHE_DIR + File.separator + "update";
        ensureDirectory(downDir);
        filePath = downDir + File.separator + fileName ;
        Logger.error("" , "path=" + filePath);
        // Notification PendingIntents also carry "response", so they pass the null check above and
        // reach the command branches below.
        int command = intent.getIntExtra("command" , 0);

        // 接收打开主界面命令
        if(command == COMMAND_OPEN_MAIN){
            // 跳转主页面并停止
            startMainAndStop();
            return super.onStartCommand(intent, flags, startId);
        }

        // 接收安装命令
        if(command == COMMAND_INSTALL){
            installApk();
            return super.onStartCommand(intent, flags, startId);
        }

        // Only opens MainActivity. The service keeps running and any download in progress
        // continues.
        if(command == COMMAND_OPEN_MAIN_FROM_NOTIFICATION){
            Intent mIntent = new Intent(this, MainActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mIntent);
            return super.onStartCommand(intent, flags, startId);
        }

        // Checked after the command branches, so install and open-main clicks still work when the
        // download fields are empty.
        if(TextUtils.isEmpty(fileName) || TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(appName) || TextUtils.isEmpty(filePath)){
            stopSelf();
            return 0;
        }

        // 检查是否已下载
        File file = new File(filePath);
        // A cached file whose MD5 matches the response is installed at once, with no network
        // access.
        if(file.exists() &&
                !TextUtils.isEmpty(updateResponse.getMd5()) &&
                updateResponse.getMd5().equals(Md5Util.fileMd5(file))){
            ApkInstaller.install(this, file);
            stopSelf();
        }else{
            // A start that arrives while a download is running changes nothing, so only one
            // download runs at a time.
            if(!isDownloading){
                if(!isSilent){
                    showProgressNotification();
                }
                startDownload(filePath);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The result of mkdirs is not checked; a failure shows up later when FileOutputStream cannot
     * open the path.
     */
    private void ensureDirectory(String path) {
        if(!TextUtils.isEmpty(path)){
            File file = new File(path);
            if(!file.exists()){
                file.mkdirs();
            }
        }
    }

    private void cancelAndStop() {
        notificationManager.cancel(NOTIFICATION_ID);
        stopSelf();
    }

    private void startMainAndStop(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        notificationManager.cancel(NOTIFICATION_ID);
        stopSelf();
    }

    /**
     * 安装
     */
    private void installApk(){
        // Installs only after checking the MD5 again. The notification is cancelled and the
        // service stopped in every case.
        if(updateResponse != null && !TextUtils.isEmpty(filePath) && verifyFile(filePath)){
            ApkInstaller.install(this, new File(filePath));
        }
        notificationManager.cancel(NOTIFICATION_ID);
        stopSelf();
    }



    /**
     * 开始下载文件
     * @param path
     */
    private void startDownload(final String path) {
        if(TextUtils.isEmpty(path)){
            stopSelf();
            return;
        }
        // Set before the worker is queued, so a second onStartCommand that arrives straight away
        // already sees it.
        isDownloading = true;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadFile(downloadUrl, path);
                    // A file cut short when the loop ended early fails this MD5 check and goes to
                    // the failure branch.
                    if(verifyFile(path)){
                        PreferenceUtils.putString("update_apk_path", path);

                        if(!isSilent){
                            if (notificationView != null){
                                notificationView.setTextViewText(R.id.content_view_status,"下载完成，点击安装");
                            }
                            Intent installIntent = new Intent(UpdateDownloadService.this, UpdateDownloadService.class);
                            installIntent.putExtra("command", COMMAND_INSTALL);
                            installIntent.putExtra("response", updateResponse);
                            // The click target changes to COMMAND_INSTALL, so a later tap
                            // installs. Assigning FLAG_AUTO_CANCEL also drops the ongoing and
                            // no-clear flags, so the user can dismiss it.
                            notification.contentIntent = PendingIntent.getService(UpdateDownloadService.this, 0, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            notification.flags = Notification.FLAG_AUTO_CANCEL;
                            notificationManager.notify(NOTIFICATION_ID, notification);
                            // Installation also starts right away; silent downloads only record
                            // the path in preferences.
                            ApkInstaller.install(UpdateDownloadService.this, new File(path));
                        }

                        stopSelf();
                    }else{
                        // isDownloading is false only after onDestroy ran, for example when
                        // UpdateManager stops the service. The notification is then removed
                        // instead of being marked as failed.
                        if(isDownloading){
                            showDownloadFailed();
                        }else{
                            notificationManager.cancel(NOTIFICATION_ID);
                        }
                    }
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    if(isDownloading){
                        showDownloadFailed();
                    }else{
                        notificationManager.cancel(NOTIFICATION_ID);
                    }
                }
                finally {
                    // Runs after every outcome, including success, where stopSelf was already
                    // called.
                    stopSelf();
                }
            }
        });
    }

    /**
     * 验证文件是否完整
     * @param path
     * @return
     */
    private boolean verifyFile(String path) {
        // Returns true only for an existing file whose MD5 is non-empty and equals the response's
        // MD5.
        if(TextUtils.isEmpty(path)){
            return false;
        }
        File file = new File(path);
        if(!file.exists()){
            return false;
        }
        String md5 = Md5Util.fileMd5(file);
        if(updateResponse == null || TextUtils.isEmpty(md5) || !md5.equals(updateResponse.getMd5())){
            return false;
        }
        return true;
    }

    public long downloadFile(String url, String path) throws Exception{
        long downloadSize = 0;
        HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(StubRedirect.rewrite(url)).openConnection();
        // Kept in a field as well as used locally; only the local variable is used below.
        connection = httpUrlConnection;
        if (httpUrlConnection != null) {
            httpUrlConnection.setConnectTimeout(TIMEOUT_MS);
            httpUrlConnection.setReadTimeout(TIMEOUT_MS);
            // Total size from the response header. It is the divisor for the percentage figures in
            // the loop.
            long contentLength = httpUrlConnection.getContentLength();
            // Only a 404 is handled here, by cancelling the notification and throwing. Other error
            // statuses make getInputStream throw an IOException, which also reaches the caller's
            // catch block.
            if (httpUrlConnection.getResponseCode() == 404) {
                notificationManager.cancel(NOTIFICATION_ID);
                stopSelf();
                throw new Exception("fail!");
            } else {
                InputStream is = httpUrlConnection.getInputStream();
                // false opens the file in truncate mode, so any stale or partial file is
                // overwritten from the start.
                OutputStream fos = new FileOutputStream(path, false);
                try {
                    byte[] buf = new byte[1024];
                    int last = 0;
                    while (true) {
                        int numread = is.read(buf);
                        // isDownloading is checked on every chunk, so when onDestroy clears it the
                        // copy stops at the next read.
                        if (numread == -1 || !isDownloading) {
                            break;
                        }
                        fos.write(buf, 0, numread);
                        downloadSize += numread;

                        //update progress
                        // 只有下载比例超过当前显示的进度时，进度才前进一格
                        if (last != 0 && 100L * downloadSize / contentLength - 1 < last) {
                            continue;
                        }
                        last++;
                        // 静默下载不显示进度
                        if (!isSilent) {
                            if (notificationView != null) {
                                notificationView.setTextViewText(R.id.content_view_per, last + "%");
                                notificationView.setProgressBar(R.id.content_view_progress, 100, last, false);
                                notificationView.setTextViewText(R.id.content_view_status,"");
                            }
                            notificationManager.notify(NOTIFICATION_ID, notification);
                        }
                    }
                } finally {
                    // Runs on both normal and exceptional exit, releasing the connection and both
                    // streams.
                    httpUrlConnection.disconnect();
                    is.close();
                    fos.close();
                }
            }
            return downloadSize;
        } else {
            return downloadSize;
        }
    }

    /**
     * 显示下载失败
     */
    private void showDownloadFailed() {
        // Tapping the failure notification sends COMMAND_OPEN_MAIN, which opens the main screen,
        // cancels the notification and stops the service.
        Logger.error("", "");
        if(!isSilent){
            Intent intent = new Intent(this , UpdateDownloadService.class);
            intent.putExtra("command", COMMAND_OPEN_MAIN);
            intent.putExtra("response" , updateResponse);
            PendingIntent pi = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = pi;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            if (notificationView != null) {
                notificationView.setTextViewText(R.id.content_view_status , "");
            }
            notificationManager.notify(NOTIFICATION_ID, notification);
        }

        // The ignore time is recorded even for silent downloads. The policy can be replaced
        // through setPolicy, so it is checked for null first.
        if(UpdateManager.getInstance().getPolicy() != null){
            UpdateManager.getInstance().getPolicy().recordIgnoreTime();
        }
    }

    private void showProgressNotification() {
        // These flags keep the progress notification from being swiped away until the completion
        // or failure code assigns new flags.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.mipmap.ic_launcher;
        notification.tickerText = "开始下载更新";
        // notificationView is created only here, which is why every other use checks it for null.
        this.notificationView = new RemoteViews(getPackageName(), R.layout.download_notification);
        this.notificationView.setTextViewText(R.id.content_view_title,getString(R.string.app_name));
        this.notificationView.setTextViewText(R.id.content_view_per, "0%");
        this.notificationView.setProgressBar(R.id.content_view_progress,100,0,false);
        this.notification.contentView = this.notificationView;

        Intent intent = new Intent(this , UpdateDownloadService.class);
        intent.putExtra("command", COMMAND_OPEN_MAIN_FROM_NOTIFICATION);
        intent.putExtra("response" , updateResponse);
        // Every PendingIntent here uses request code 0 and targets this service, so later
        // getService calls reuse this one, and FLAG_UPDATE_CURRENT replaces its extras.
        PendingIntent pi = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pi;
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels are required from API 26. This one uses low importance so progress
        // updates make no sound.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            notification = new Notification.Builder(this, CHANNEL_ID).build();
        } else {
            notification = new Notification();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        Logger.error("", "UpdateDownloadSerivce destory");
        // Clearing the flag ends a running copy loop at its next chunk and allows a later download
        // to start.
        isDownloading = false;
        super.onDestroy();
    }
}
