/*
 * Shows a dialog that offers to install or download an app update, using the UpdateResponse passed
 * in the launching intent under "response". onCreate reads that response and checks whether a
 * cached APK with a matching MD5 already exists, which sets apkDownloaded. Each onResume posts a
 * delayed message through UpdateHandler, and the handler calls showUpdateDialog only if the
 * activity is still reachable. Confirming hands the response to UpdateDownloadService, which
 * either installs or downloads. Both buttons dismiss the dialog and finish the activity.
 */
package com.ellania.update;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ellania.R;
import com.ellania.base.BaseActivity;
import com.ellania.constants.AppConstants;
import com.ellania.utils.Md5Util;
import com.ellania.utils.StorageHelper;
import com.ellania.view.DownloadDialog;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 版本更新对话框
 *
 */
public class UpdateActivity extends BaseActivity {
    /**
     * Message code handled by UpdateHandler. onDestroy clears every queued message, so a pending
     * one never reaches a destroyed activity.
     */
    public static final int WHAT_CHECK = 0x123456;
    UpdateResponse updateResponse;
    /**
     * Starts true, but checkLocalApk overwrites it whenever a response is present. It chooses
     * between the install wording and the update wording of the dialog.
     */
    boolean apkDownloaded = true;
    private UpdateHandler handler;
    private String updateLog;
    private DownloadDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new UpdateHandler(this);
        checkLocalApk();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume with a 500 ms delay. Repeats are harmless because
        // showUpdateDialog returns early while a dialog is already showing.
        handler.sendEmptyMessageDelayed(WHAT_CHECK, 500);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes all callbacks and messages, so a pending WHAT_CHECK cannot open a
        // dialog after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 显示更新升级对话框.
     */
    private void showUpdateDialog() {
        // With no response there is nothing to show. A dialog that is already open blocks a
        // second, stacked one when onResume fires again.
        if (updateResponse == null || (dialog != null && dialog.isShowing())) return;
        dialog = DownloadDialog.newInstance(this);
        updateResponse.getUser_version();
        // Both branches load the same update log; only the title and the confirm text differ.
        if (apkDownloaded) {
            dialog.setTitleRes(R.string.installTitle);
            dialog.setConfirmText(R.string.installNow);
            updateLog = updateResponse.getUpdatelog();
        } else {
            dialog.setTitleRes(R.string.updateTitle);
            dialog.setConfirmText(R.string.updateNow);
            updateLog = updateResponse.getUpdatelog();
        }
        dialog.setContent(updateLog);
        dialog.setListener(new DownloadDialog.DialogListener() {
            @Override
            public void onCancelClick(DownloadDialog v) {
                if (apkDownloaded) {
                    com.ellania.analytics.AnalyticsHelper.onEvent("");
                }
                v.dismiss();
                finish();
                if(UpdateManager.getInstance().isForceUpdate()){

                }
            }

            @Override
            public void onConfirmClick(DownloadDialog v) {
                Intent downIntene ;
                if(apkDownloaded){
                    com.ellania.analytics.AnalyticsHelper.onEvent("");
                }
                // The service decides for itself whether to install a verified cached file or
                // start a download, so one intent serves both cases.
                downIntene = new Intent(UpdateActivity.this , UpdateDownloadService.class);
                downIntene.putExtra("response" , updateResponse);

                startService(downIntene);
                v.dismiss();
                finish();
            }
        });

        // If show throws, the error is only logged and the activity stays open without a dialog.
        try {
            dialog.show();
        } catch (Throwable e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

    }

    private void checkLocalApk() {
        if (getIntent() != null) {
            // If the extra is absent, updateResponse stays null, apkDownloaded keeps its initial
            // true, and showUpdateDialog later returns without showing anything.
            updateResponse = (UpdateResponse) getIntent().getSerializableExtra("response");
        }
        // Same cache directory that UpdateDownloadService writes into and UpdateManager checks, so
        // all three look at the same APK file.
        String downDir = StorageHelper.getStorageDirPath(this) + AppConstants.UrlConfig.CACHE_DIR + "/update";
        if (updateResponse != null) {
            String filePath = downDir + File.separator + updateResponse.getFilename();
            File file = new File(filePath);
            // Counts as downloaded only when the file exists, the response carries a non-empty
            // MD5, and that MD5 equals the file's hash. Any other case leads to the download
            // wording.
            if (file != null && file.exists() && !TextUtils.isEmpty(updateResponse.getMd5())
                    && TextUtils.equals(updateResponse.getMd5(), Md5Util.fileMd5(file))) {
                apkDownloaded = true;
            } else {
                apkDownloaded = false;
            }
        }
    }

    // 延迟弹出更新对话框
    public static class UpdateHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep a finished activity from being
         * collected.
         */
        private WeakReference<UpdateActivity> activityRef;

        public UpdateHandler(UpdateActivity activity) {
            activityRef = new WeakReference<UpdateActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_CHECK:
                    UpdateActivity activity = activityRef.get();
                    if (activity != null) {
                        activity.showUpdateDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
