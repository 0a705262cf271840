/*
 * Singleton that asks the update server whether a newer build exists and routes the answer.
 * checkUpdate first stops a running background download. It then posts signed form parameters from
 * a ThreadUtils worker and parses the JSON reply into an UpdateResponse. Results are posted
 * through a Handler to a local UpdateListener on the thread that called checkUpdate. Available or
 * forced updates go to handleResponse: it opens UpdateActivity when a verified APK is cached or
 * when Wi-Fi silent download does not apply, and otherwise starts a silent download. The
 * hasUpdate, forceUpdate and canIgnore flags live on the singleton, and an UpdateStatePolicy wraps
 * the preference keys for the ignore time and the needupdate marker.
 */
package com.ellania.update;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ellania.R;
import com.ellania.api.HttpClient;
import com.ellania.app.GameApplication;
import com.ellania.constants.AppConstants;
import com.ellania.utils.ApkInstaller;
import com.ellania.utils.CipherUtil;
import com.ellania.utils.CustomToast;
import com.ellania.utils.Md5Util;
import com.ellania.utils.NetworkUtils;
import com.ellania.utils.PreferenceUtils;
import com.ellania.utils.ServiceUtils;
import com.ellania.utils.StorageHelper;
import com.ellania.utils.ThreadUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * update manager
 *
 */
public class UpdateManager {

    public static final String EMPTY = "";
    private static final String UPDATE_URL = "https://update.app.example/index.php";//检查更新地址
    /**
     * Sent as the authkey parameter; APP_KEY goes out as appkey, and its MD5 is also the XOR key
     * of the request signature.
     */
    private static final String AUTH_KEY = EMPTY;//此值与parames 中的authkey 一致
    private static final String APP_KEY = EMPTY;//此值与parames 中的appkey 一致，appkey和authkey对应
    private static UpdateManager instance;
    /**
     * Controls the toasts for no network, already up to date, and request failure.
     */
    private boolean showToast = true;//是否显示toast
    private boolean hasUpdate = false;
    private boolean forceUpdate = false;
    /**
     * When true, the first-start and ignore times are sent, and handleResponse may start a silent
     * download on Wi-Fi.
     */
    private boolean checkIgnoreTime = true;
    /**
     * Set to true for an ordinary update and false for a forced one, then passed to UpdateActivity
     * as the "canIgnore" extra.
     */
    private boolean canIgnore;//当前状态是否是可忽略的

    private UpdateManager() {
    }

    /**
     * 是否有更新可用
     */
    public boolean isUpdateAvailable() {
        return hasUpdate;
    }

    /**
     * 是否是强制更新
     */
    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /**
     * get instance
     */
    public static UpdateManager getInstance() {
        // Created lazily. The second check inside the lock keeps two threads that both saw null
        // from each creating an instance.
        if (instance == null) {
            synchronized (UpdateManager.class) {

                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * 是否检查忽略时间
     *
     * @return 默认为true，下次更新忽略时间
     */
    public boolean isCheckIgnoreTime() {
        return checkIgnoreTime;
    }

    /**
     * 是否检查忽略时间
     */
    public UpdateManager setCheckIgnoreTime(boolean checkIgnoreTime) {
        this.checkIgnoreTime = checkIgnoreTime;
        return this;
    }

    /**
     * 主动更新下是否显示toast
     */
    public UpdateManager setShowToast(boolean showToast) {
        this.showToast = showToast;
        return this;
    }

    // 设置当前更新状态是否可忽略
    public UpdateManager setCanIgnore(boolean canIgnore) {
        this.canIgnore = canIgnore;
        return this;
    }

    public void checkUpdate(final Context context) {
        // When offline, the method returns before any worker starts, so no listener callback runs.
        boolean netAvaliable = NetworkUtils.isNetworkAvailable(GameApplication.getInstance());
        if (!netAvaliable) {
            if (showToast) {
                CustomToast.showCenteredToast(GameApplication.getInstance(), GameApplication.getInstance().getString(R.string.tips_no_net));
            }
            return;
        }
        // Bound to the calling thread's Looper, so checkUpdate must run on a thread that has one.
        // Every listener callback runs there.
        final Handler handler = new Handler();
        final UpdateListener listener = new UpdateListener() {
            @Override
            public void onUpdateAvailable(UpdateResponse result) {
                if(result != null){
                    // Updates only the singleton's flags; canIgnore has already been set before
                    // this callback is called.
                    hasUpdate = true;
                    forceUpdate = false;
                    handleResponse(result, context);
                }
            }

            @Override
            public void onNoUpdate(UpdateResponse result) {
                // 清除升级标记
                hasUpdate = false;

                if (showToast) {
                    CustomToast.showCenteredToast(GameApplication.getInstance(), GameApplication.getInstance().getString(R.string.version_is_latest));
                }
            }

            @Override
            public void onForceUpdate(UpdateResponse result) {
                if(result != null){
                    forceUpdate = true;
                    hasUpdate = true;
                    handleResponse(result, context);
                }
            }


            @Override
            public void onUpdateIgnored(UpdateResponse result) {
            }

            @Override
            public void onFailure() {
                if (showToast) {
                    CustomToast.showCenteredToast(GameApplication.getInstance(), GameApplication.getInstance().getString(R.string.tips_net_retry));
                }
            }
        };
        final Runnable checkTask = new Runnable() {
            @Override
            public void run() {
                try {
                    String channel = ApkInstaller.getMetaData(context, "UMENG_CHANNEL");
                    String versionCode = ApkInstaller.getVersionCode() + "";
                    String userVersion = ApkInstaller.getVersionName();
                    String oldmd5 = ApkInstaller.getApkMd5(context);
                    // A value of 0 means no first-start time has been stored, and then the
                    // parameter is left out.
                    long firstStarted = PreferenceUtils.getLong("CURRENT_VERSION_APP_FIRST_START", 0L);

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("authkey", AUTH_KEY);
                    params.put("appkey", APP_KEY);
                    params.put("channel", channel);
                    params.put("version", versionCode);
                    params.put("user_version", userVersion);
                    params.put("old_md5", oldmd5);
                    params.put("type", "update");

                    if (checkIgnoreTime) {
                        if (firstStarted != 0) {
                            params.put("first_start_time", firstStarted + "");
                        }

                        // -1 means no ignore time has been stored. Stored values are milliseconds
                        // and are sent in seconds, e.g. 123456789000 becomes 123456789.
                        long igoreTime = PreferenceUtils.getLong("update_ignore_time", -1L);
                        if (igoreTime != -1) {
                            params.put("ignore_time", igoreTime / 1000 + "");
                        }
                    }
                    // The signature is the MD5 of channel, versionCode, userVersion, oldmd5 and
                    // "update" joined in that order, XOR-encoded with the MD5 of APP_KEY. The
                    // optional time parameters are not part of it, and changing the order changes
                    // the signature.
                    String sign = CipherUtil.xorEncode(
                            Md5Util.md5(channel + versionCode + userVersion + oldmd5 + "update"),
                            Md5Util.md5(APP_KEY));
                    params.put("sign", sign);
                    String response = EMPTY;
                    Response apiResponse = HttpClient.executePostSync(UPDATE_URL, params);
                    // With a null response or body, response stays empty, parseResponse returns
                    // null, and onFailure is posted.
                    if (apiResponse != null && apiResponse.body() != null) {
                        try {
                            response = apiResponse.body().string();
                        } catch (Exception e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onFailure();
                                    }
                                }
                            });
                            return;
                        }
                    }

                    final UpdateResponse updata = parseResponse(response);
                    if (updata != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only the "update" type is evaluated; any other type is reported
                                // as no update.
                                if ("update".equals(updata.getUpdatetype())) {
                                    int version = updata.getVersion();
                                    if (listener != null) {

                                        if (version > ApkInstaller.getVersionCode()) {

                                            // 版本有更新
                                            if (!TextUtils.isEmpty(updata.getNeed_update())) {
                                                // need_update is a comma-separated list of version
                                                // codes that must upgrade. Wrapping both sides in
                                                // commas matches whole entries only: for a local
                                                // version 2 and a list "3,12", ",2," is not found in
                                                // ",3,12,", although "2" alone would match "12".
                                                // When the list is non-empty and the local version
                                                // is missing from it, the result is reported as no
                                                // update.
                                                String local_version = "," + ApkInstaller.getVersionCode() + ",";
                                                String need_update = "," + updata.getNeed_update() + ",";
                                                if (listener != null) {
                                                    if (need_update.contains(local_version)) {
                                                        // 强制升级不可忽略
                                                        canIgnore = false;
                                                        listener.onForceUpdate(updata);
                                                    } else {
                                                        listener.onNoUpdate(updata);
                                                    }
                                                }
                                            } else {
                                                // 判断当前版本是否已经设置为忽略本次版本，如果忽略，则不提示，否则提示用户更新
                                                final int ignored = PreferenceUtils.getInt("update_ignored_version", -1);

                                                if (ignored == version) {
                                                    // 忽略当前版本升级
                                                    listener.onUpdateIgnored(updata);
                                                } else {
                                                    // 返回有版本升级，判断是否可忽略并提示用户
                                                    canIgnore = true;
                                                    listener.onUpdateAvailable(updata);
                                                }
                                            }
                                        } else {
                                            // 版本无更新
                                            listener.onNoUpdate(updata);
                                        }
                                    }
                                } else {
                                    // 后台返回数据错误，不作理解
                                    if (listener != null) {
                                        listener.onNoUpdate(updata);
                                    }
                                }
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onFailure();
                                }
                            }
                        });
                    }
                } catch (Throwable e) {
                    // 检查升级异常
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailure();
                            }
                        }
                    });
                }
            }
        };

        // 检查升级时，如果启动后台下载则停止下载
        if(ServiceUtils.isServiceRunning(context, UpdateDownloadService.class.getName()) && UpdateDownloadService.isDownloading){
            context.stopService(new Intent(context, UpdateDownloadService.class));
        }
        ThreadUtils.execute(checkTask);
    }

    private void handleResponse(UpdateResponse updata, Context context) {
        if(context == null || updata == null){
            return;
        }

        try {
            String downDir = StorageHelper.getStorageDirPath(context) + AppConstants.UrlConfig.CACHE_DIR + "/update";
            String filePath = downDir + File.separator + updata.getFilename();
            // 检查是否存在已下载安装包， 若存在则显示安装界面
            File file = new File(filePath);
            // A cached APK whose MD5 matches goes straight to the install screen.
            if (file.exists() && !TextUtils.isEmpty(updata.getMd5()) && updata.getMd5().equals(Md5Util.fileMd5(file))) {
                getInstance().openUpdateActivity(context, updata);
            } else {
                // On Wi-Fi with checkIgnoreTime set, the APK is downloaded silently and no screen
                // opens now. Otherwise the screen opens from the application context, which the
                // NEW_TASK flag in openUpdateActivity allows.
                if (NetworkUtils.isWifiConnected(context) && checkIgnoreTime) {
                    //静默下载
                    Intent intent = new Intent(context, UpdateDownloadService.class);
                    intent.putExtra("response", updata);
                    intent.putExtra("isSilent", true);
                    context.startService(intent);
                } else {
                    getInstance().openUpdateActivity(GameApplication.getInstance(), updata);
                }
            }
            // 标记更新
            PreferenceUtils.putString("needupdate", "yes");
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    private UpdateResponse parseResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                // Returns null when the JSON is malformed, and the caller reports that through
                // onFailure.
                return JSON.parseObject(response, UpdateResponse.class);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        return null;
    }

    /**
     * Default policy, backed by preferences. recordIgnoreTime stores milliseconds, which
     * checkUpdate later converts to seconds.
     */
    private UpdateStatePolicy policy = new UpdateStatePolicy() {
        @Override
        public void clearUpdateState() {
            PreferenceUtils.removeKey("needupdate");
            PreferenceUtils.removeKey("update_ignore_time");
        }

        @Override
        public void recordIgnoreTime() {
            PreferenceUtils.putLong("update_ignore_time", System.currentTimeMillis());
        }

        @Override
        public void markNeedUpdate() {
            PreferenceUtils.putString("needupdate", "yes");
        }
    };

    public UpdateStatePolicy getPolicy() {
        return this.policy;
    }

    public void setPolicy(UpdateStatePolicy policy){
        this.policy = policy;
    }

    /**
     * 打开更新Activity
     */
    public void openUpdateActivity(Context context, UpdateResponse updata){
        if(context != null && updata != null){
            Intent intent = new Intent(context, UpdateActivity.class);
            intent.putExtra("response", updata);
            // Passes the canIgnore value set by the most recent check result.
            intent.putExtra("canIgnore", canIgnore);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
