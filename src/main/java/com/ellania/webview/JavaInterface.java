/*
 * Exposes native app actions to the H5 page's JavaScript under the name held in INTERFACE_UA, and
 * records what the page asked for in flags that the hosting page reads later. Each JavaScript call
 * can finish or start activities, log the user out, read stored cookie values, toggle
 * keep-screen-on, or open a share dialog. Work that touches the window or shows a dialog is posted
 * to a Handler, because bridge calls do not arrive on the main thread. The reload, share and pay
 * flags are plain fields, so the host must read them and clear them itself.
 */
package com.ellania.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.ellania.analytics.AnalyticsHelper;
import com.ellania.api.GameApi;
import com.ellania.app.MainActivity;
import com.ellania.constants.AppConstants;
import com.ellania.game.view.PlayGameActivity;
import com.ellania.game.view.ShareDialog;
import com.ellania.user.LoginHelper;
import com.ellania.utils.PreferenceUtils;

/**
 * html界面与app交互的接口
 */
public class JavaInterface
{


    /**
     * 交互的js接口
     */
    public static final String INTERFACE_UA = "ellania";
    /**
     * Held as a plain Context, but finishing, starting activities and window changes only happen
     * when it is an Activity.
     */
    private Context mContext;
    /**
     * Bound to the looper of the thread that builds this object; WebViewActivity builds it in
     * onCreate, so posted work runs on the main thread.
     */
    private Handler mHandler = new Handler();
    //是否需要刷新
    private boolean mNeedReload;
    /**
     * Set by share() and cleared by the host's share-success handler, so the success dialog
     * appears only for shares started from this page.
     */
    private boolean isGotoShare = false;
    /**
     * Set by goToPay(); the host checks it in onStart to reload the page once the user returns
     * from paying, then clears it.
     */
    private boolean mIsGoToPay = false;
    /**
     * While this is null, share() logs no analytics events.
     */
    private String mTitleEn;

    public JavaInterface(Context mContext)
    {
        this.mContext = mContext;
    }

    public void setmTitleEn(String mTitleEn)
    {
        this.mTitleEn = mTitleEn;
    }

    /**
     * 是否需要刷新
     */
    public boolean isNeedReload()
    {
        return mNeedReload;
    }

    public void setNeedReload(boolean mNeedReload)
    {
        this.mNeedReload = mNeedReload;
    }

    public boolean isGotoShare()
    {
        return isGotoShare;
    }

    public void setGotoShare(boolean isGotoShare)
    {
        this.isGotoShare = isGotoShare;
    }

    /**
     * 结束当前H5页面,返回原生首页
     */
    @JavascriptInterface
    public void appBackHome()
    {
        // The instanceof test already rejects null; the page is finished and control returns to
        // the native screen below it.
        if (mContext != null && mContext instanceof Activity)
        {
            ((Activity) mContext).finish();
        }
    }

    /**
     * 跳转原生登录界面
     */
    @JavascriptInterface
    public void appLogin()
    {
        //允许刷新
        mNeedReload = true;
        // The reload flag is set before logout so the page can be refreshed once the user is back.
        LoginHelper.logout(mContext);
    }

    @JavascriptInterface
    public void appLoginFinish()
    {
        LoginHelper.logout(mContext);
        // Logout always happens; the activity is finished only when the host is a
        // PlayGameActivity.
        if (mContext instanceof PlayGameActivity)
        {
            ((PlayGameActivity) mContext).finish();
        }
    }

    /**
     * 返回当前游戏的id
     */
    @JavascriptInterface
    public String getGameId()
    {
        String gameId = PreferenceUtils.getString("game_cookie");
        // A missing or empty stored value is returned as "", so the page never receives null.
        return TextUtils.isEmpty(gameId) ? "" : gameId;
    }

    /**
     * 设置当前Activity的屏幕是否保持常亮
     */
    @JavascriptInterface
    public void isAlwaysBright(final boolean isAlwaysBright)
    {
        // The bridge thread must not change window flags, so the change is posted to the
        // main-thread handler.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // With a non-Activity context the call does nothing; any exception from the
                    // window is printed and swallowed.
                    if (mContext instanceof Activity)
                    {
                        Activity activity = (Activity) mContext;
                        if (isAlwaysBright)
                        {
                            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                        else
                        {
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取当前登录用户的userid
     */
    @JavascriptInterface
    public String getUserId()
    {
        String userId = PreferenceUtils.getString("user_cookie");
        return TextUtils.isEmpty(userId) ? "" : userId;
    }

    @JavascriptInterface
    public void refreshUser()
    {
        GameApi.refreshUserInfo();
    }

    /**
     * 前往商店
     */
    @JavascriptInterface
    public void goToShop()
    {
        //允许刷新
        mNeedReload = true;
        // The intent is only started when the context is an Activity; otherwise the call just sets
        // the reload flag.
        final Intent intent = new Intent(mContext, MainActivity.class);
        if (mContext instanceof Activity)
        {
            final Activity activity = (Activity) mContext;
            // Asks MainActivity to open its mall tab, and finishing afterwards removes this H5
            // page from the back stack.
            intent.putExtra(AppConstants.IntentKeys.MAIN_JUMP_TYPE, MainActivity.TAB_MALL);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * 前往h5支付
     */
    @JavascriptInterface
    public void goToPay(String url)
    {
        // Both flags are set before the new page opens, so the host sees them in onStart when the
        // user comes back.
        mIsGoToPay = true;
        mNeedReload = true;
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra(AppConstants.IntentKeys.WEBVIEW_URL, url);
        // Opens the payment address in a new WebViewActivity stacked above the current one.
        mContext.startActivity(intent);
    }

    /**
     * 分享
     */
    @JavascriptInterface
    public void share(final String shareTitle, final String shareContent, final String gotoUrl)
    {

        isGotoShare = true;
        // Share sets the opposite reload flag to the pay and shop paths: returning from a share
        // should not refresh the page.
        mNeedReload = false;
        if (mTitleEn != null)
        {
            AnalyticsHelper.onEvent("");
            AnalyticsHelper.onEvent("" + mTitleEn);

        }
        if (mContext instanceof Activity)
        {
            // The dialog is built and shown on the main thread; with a non-Activity context, no
            // dialog appears but the flags still change.
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    ShareDialog dialog = ShareDialog.create(mContext).setShareContent(shareTitle, shareContent, gotoUrl);
                    dialog.show();
                }
            });
        }
    }

    public boolean isGoToPay()
    {
        return mIsGoToPay;
    }

    public void setIsGoToPay(boolean isGoToPay)
    {
        mIsGoToPay = isGoToPay;
    }
}
