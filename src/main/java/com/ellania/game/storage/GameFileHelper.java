/*
 * Downloads a game's zip package, unpacks it under the app's files directory, then opens
 * PlayGameActivity on the game page. downloadAndLaunch chains FileDownloader, ZipUtils and
 * launchGame through callbacks, and moves every view change onto the UI thread with runOnUiThread.
 * The archive is deleted after unzipping whether that succeeds or not. If unzipping fails, the
 * partly written version folder is also removed, so a later attempt starts fresh. The GameLoadView
 * shows progress and is hidden on success, on failure and when there is no network.
 */
package com.ellania.game.storage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ellania.R;
import com.ellania.app.GameApplication;
import com.ellania.bean.GameBean;
import com.ellania.constants.AppConstants;
import com.ellania.game.download.FileDownloader;
import com.ellania.game.view.GameLoadView;
import com.ellania.game.view.PlayGameActivity;
import com.ellania.utils.CustomToast;
import com.ellania.utils.FileUtils;
import com.ellania.utils.NetworkUtils;
import com.ellania.utils.ZipUtils;

import java.io.File;

/**
 * Description: 游戏文件：游戏包下载到 games/<title_en>/，解压到 games/<title_en>/<version>/ 后启动
 */
public class GameFileHelper
{
    /**
     * 游戏页面地址；其文件由 WebResourceHelper 从当前游戏解压后的目录读取
     */
    public static final String GAME_PAGE_URL = AppConstants.UrlConfig.BASE_URL + "/game/index.html";

    /**
     * Builds <filesDir>/games from the application context, so it needs no Activity.
     */
    public static String getGameDir()
    {
        return GameApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "games";
    }

    /**
     * Description: 游戏包解压后的目录
     */
    public static String getGameFilePath(String titleEn, String version)
    {
        // For titleEn "x" and version "2" this returns <filesDir>/games/x/2, the same version
        // folder that downloadAndLaunch passes to ZipUtils.unzip.
        return getGameDir() + File.separator + titleEn + File.separator + version;
    }

    /**
     * Description: 下载游戏包，解压后启动游戏；下载进度显示在 loadView
     */
    public static void downloadAndLaunch(final Activity activity, final GameBean game, final GameLoadView loadView)
    {
        // Without a network connection the loader is hidden and a toast is shown, instead of
        // starting a download that could only fail.
        if (!NetworkUtils.isNetworkAvailable(activity))
        {
            loadView.setVisibility(View.GONE);
            CustomToast.showCenteredToast(activity, R.string.tips_no_net);
            return;
        }
        // Resets the bar so a reused loadView does not show the percentage from an earlier run.
        loadView.setProgress(0);
        final String version = game.getVersion();
        // The archive is saved as <version>.zip in a folder keyed by title_en, and onSuccess
        // receives both its path and that folder.
        FileDownloader.getInstance().download(game.getDown_url(), version + ".zip", game.getTitle_en(),
                new FileDownloader.DownloadListener()
                {
                    @Override
                    public void onProgress(final float progress)
                    {
                        // Progress is posted to the UI thread because views may only be changed
                        // there.
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                loadView.setProgress(progress);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final String path, String dir)
                    {
                        // Unpacks into dir/<version>, which is the layout getGameFilePath expects.
                        ZipUtils.unzip(path, dir, version, new ZipUtils.UnzipCallback()
                        {
                            @Override
                            public void onUnzipped()
                            {
                                // The archive is no longer needed once it has been unpacked.
                                FileUtils.delete(new File(path));
                                activity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        loadView.setVisibility(View.GONE);
                                        // Skips the launch if the user left the screen during the
                                        // download or the unzip.
                                        if (!activity.isFinishing())
                                        {
                                            launchGame(activity, game);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailed()
                            {
                                FileUtils.delete(new File(path));
                                // Removes the partly extracted folder so no broken version is left
                                // behind, then reports the failure through the same path as a
                                // failed download.
                                FileUtils.delete(new File(dir, version));
                                onError();
                            }
                        });
                    }

                    @Override
                    public void onError()
                    {
                        // Shared by download and unzip failures: hides the loader and shows a
                        // retry hint.
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                loadView.setVisibility(View.GONE);
                                CustomToast.showCenteredToast(activity, R.string.tips_net_retry);
                            }
                        });
                    }
                });
    }

    /**
     * Description: 打开已下载的游戏
     */
    public static void launchGame(Activity activity, GameBean game)
    {
        // Always opens the fixed GAME_PAGE_URL; the GAME extra holding title_en is what makes
        // PlayGameActivity serve that page through WebResourceHelper.
        Intent intent = new Intent(activity, PlayGameActivity.class);
        intent.putExtra(AppConstants.IntentKeys.DATA_URL, GAME_PAGE_URL);
        intent.putExtra(AppConstants.IntentKeys.GAME, game.getTitle_en());
        activity.startActivity(intent);
    }
}
