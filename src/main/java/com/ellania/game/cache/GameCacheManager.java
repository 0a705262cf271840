/*
 * Holds the game the user last picked and answers questions about it on disk: whether its package
 * file exists, where it lives, and how much space the game directory takes. One shared instance
 * keeps currentGame, which the list adapter sets before checking or launching, so the path methods
 * depend on that call having happened first. It also wipes the game directory together with loaded
 * resources and Glide's disk cache. Once per day of year it fetches popups from GameApi and shows
 * the first one that is live.
 */
package com.ellania.game.cache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ellania.R;
import com.ellania.api.GameApi;
import com.ellania.api.callback.JsonCallback;
import com.ellania.app.GameApplication;
import com.ellania.bean.CommonResponse;
import com.ellania.bean.GameBean;
import com.ellania.bean.PopupBean;
import com.ellania.game.storage.GameFileHelper;
import com.ellania.game.view.ActivePopupDialog;
import com.ellania.user.UserManager;
import com.ellania.user.resource.ResourceLoaderProvider;
import com.ellania.utils.CustomToast;
import com.ellania.utils.FileUtils;
import com.ellania.utils.PreferenceUtils;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * Description: 游戏缓存管理类
 */

public class GameCacheManager
{
    /**
     * Set by setCurrentGame and null until then; the path helpers then return empty or false,
     * except getGameDir.
     */
    private GameBean currentGame;
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile GameCacheManager instance;

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both passed the first check from creating two objects.
     */
    public static GameCacheManager getInstance()
    {
        if (instance == null)
        {
            synchronized (UserManager.class)
            {
                if (instance == null)
                {
                    instance = new GameCacheManager();
                }
            }
        }
        return instance;
    }

    public void setCurrentGame(GameBean currentGame)
    {
        this.currentGame = currentGame;
    }

    public GameBean getCurrentGame()
    {
        return currentGame;
    }

    /**
     * Description: 当前游戏是否已经下载
     */
    public boolean isCurrentGameDownloaded(Context context)
    {
        if (currentGame != null)
        {
            // Downloaded means only that a file exists at the computed path; no size or content
            // check is made, and the context argument is not read.
            String filePath = getCurrentGamePath();
            if (!TextUtils.isEmpty(filePath))
            {
                File file = new File(filePath);
                return file.exists();
            }
        }
        return false;
    }

    /**
     * Description: 只会返回本地完整格式路径，e.g. /a/b/o.apk
     * @return
     */
    public String getCurrentGamePath()
    {
        if (currentGame == null)
        {
            return "";
        }
        // The path is derived from title_en and version, so a new version yields a different path
        // and counts as not downloaded.
        return GameFileHelper.getGameFilePath(currentGame.getTitle_en(), currentGame.getVersion());
    }


    /**
     * Requires currentGame to be set, otherwise this throws NullPointerException; the result is
     * the game directory joined with title_en.
     */
    public String getGameDir()
    {
        return GameFileHelper.getGameDir() + File.separator + currentGame.getTitle_en();
    }


    /**
     * Description: 计算文件大小
     */
    public long calculateSize(File dir)
    {
        long size = 0;
        try
        {
            if (dir != null)
            {
                // listFiles returns null when dir is not a directory or cannot be read; the
                // resulting exception is caught below, so a plain file yields 0 and a failure
                // returns the sum counted so far.
                File[] paths = dir.listFiles();
                for (int i = 0; i < paths.length; i++)
                {
                    if (paths[i].isDirectory())
                    {
                        // Recurses into subdirectories, so the total covers the whole tree.
                        size += calculateSize(paths[i]);
                    }
                    else
                    {
                        size += paths[i].length();
                    }
                }
            }
        }
        catch (Exception e)
        {
            ThrowableExtension.printStackTrace(e);
        }
        return size;
    }


    /**
     * Description: 返回缓存文件大小的字符串, e.g. 1MB
     */
    public String getCacheSizeText()
    {
        long value = calculateSize(new File(GameFileHelper.getGameDir()));
        if (value > 0)
        {
            // Divides by 1000 per step, not 1024, and keeps only the remainder of the last step,
            // so the figure is truncated. Example: 1,500,000 bytes gives m=0,value=1500, then
            // m=500,value=1, then m=1,value=0 at i=2, returning 1MB.
            for (int i = 0; i < 6; i++)
            {
                long m = value % 1000;
                value = value / 1000;
                if (value == 0)
                {
                    String unit = "Byte";
                    if (i == 1)
                    {
                        unit = "KB";
                    }
                    else if (i == 2)
                    {
                        unit = "MB";
                    }
                    else if (i == 3)
                    {
                        unit = "GB";
                    }
                    else if (i == 4)
                    {
                        unit = "TB";
                    }

                    return m + unit;
                }
            }
        }
        // Reached for an empty, missing or unreadable directory, giving 0Byte.
        return 0 + "Byte";
    }

    /**
     * Description: 清理游戏缓存，异步进行
     */
    public void clearCache()
    {
        try
        {
            File dir = new File(GameFileHelper.getGameDir());
            final Context context = GameApplication.getAppContext();
            // Deletes the game directory, drops loaded resources and clears Glide's disk cache,
            // then shows the success toast; the same toast is shown when there is nothing to
            // delete.
            if (dir.exists() && dir.length() > 0)
            {
                FileUtils.delete(dir);
                ResourceLoaderProvider.clearResources();
                // Glide's clearDiskCache must not run on the main thread, so it gets its own
                // thread; the toast below does not wait for it to finish.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Glide.get(GameApplication.getAppContext()).clearDiskCache();
                    }
                }).start();
                //清理缓存成功
                CustomToast.showCenteredToast(context, context.getString(R.string.clear_cache_success));
            }
            else
            {
                //清理缓存成功
                CustomToast.showCenteredToast(context, context.getString(R.string.clear_cache_success));
            }

        }
        catch (Exception e)
        {
            // If deletion throws, the failure is only logged and no toast is shown.
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Description: 是否有活动或则公告需要显示
     */
    public void checkPopups(final Context context)
    {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        int today = PreferenceUtils.getInt("active_popup_day", -1);
        // Fetches at most once per day of year; the stored active_popup_day defaults to -1, which
        // never equals a real day, so the first check always fetches.
        if (day != today)
        {
            GameApi.loadActGuide(new JsonCallback<CommonResponse<List<PopupBean>>>()
            {
                @Override
                public void onSuccess(CommonResponse<List<PopupBean>> response)
                {
                    if (response != null)
                    {
                        List<PopupBean> popups = response.getData();
                        // Begin and end times are compared in seconds, so they are read as
                        // epoch-second strings, and both bounds are inclusive.
                        long currentTime = System.currentTimeMillis() / 1000;
                        if (popups != null)
                        {
                            for (final PopupBean bean : popups)
                            {
                                long beginTime = Long.parseLong(bean.getBegin_time());
                                long endTime = Long.parseLong(bean.getEnd_time());
                                if (currentTime >= beginTime && currentTime <= endTime)
                                {
                                    // Only popups with status "1" are shown, and the break after
                                    // the first match means at most one dialog per check even if
                                    // several are live.
                                    if("1".equals(bean.getAct_status())){
                                        // The image loads with the application context; the dialog
                                        // is built with the caller's context only once the
                                        // drawable is ready, so a failed image load shows no
                                        // dialog.
                                        Glide.with(context.getApplicationContext())
                                                .load(bean.getImg())
                                                .into(new SimpleTarget<Drawable>()
                                                {
                                                    @Override
                                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition)
                                                    {
                                                        ActivePopupDialog dialog = ActivePopupDialog.create(context);
                                                        dialog.setDrawable(resource);
                                                        dialog.setPopup(bean);
                                                        dialog.show();
                                                    }
                                                });
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // Failures are ignored, so the next call to checkPopups simply tries again.
                @Override
                public void onFailure(int code, String message)
                {
                    //Do nothing
                }
            });
        }
    }

}
