/*
 * Hosts a game in a WebView with JavaScript enabled. It is opened either by startBanner for online
 * games, with an optional landscape flag, or by GameFileHelper.launchGame with a GAME extra. In
 * the second case page requests are served through WebResourceHelper from the unpacked package.
 * JavaInterface is exposed to page scripts. The activity is registered on the event bus from
 * onCreate until onDestroy, so a share started by the page is confirmed when a ShareSuccessEvent
 * arrives.
 */
package com.ellania.game.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.ellania.R;
import com.ellania.base.BaseActivity;
import com.ellania.constants.AppConstants;
import com.ellania.event.ShareSuccessEvent;
import com.ellania.utils.EventBusUtil;
import com.ellania.utils.WebResourceHelper;
import com.ellania.webview.JavaInterface;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 游戏页面；已下载的游戏（带 IntentKeys.GAME）从解压后的游戏包读取文件
 */
public class PlayGameActivity extends BaseActivity
{
    private WebView webView;
    private JavaInterface javaInterface;

    /**
     * Description: banner/弹窗打开的在线游戏
     *
     * @param showType 游戏显示界面，"1" 为横屏
     */
    public static void startBanner(Context context, String url, String showType)
    {
        Intent intent = new Intent(context, PlayGameActivity.class);
        intent.putExtra(AppConstants.IntentKeys.DATA_URL, url);
        intent.putExtra(AppConstants.IntentKeys.BANNER_SHOW_TYPE, showType);
        // Starting an activity from a context that is not an Activity requires a new task,
        // otherwise startActivity fails.
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Only "1" asks for landscape; any other value, including null, keeps the default
        // orientation.
        if ("1".equals(intent.getStringExtra(AppConstants.IntentKeys.BANNER_SHOW_TYPE)))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_play_game);
        webView = findViewById(R.id.game_web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The same INTERFACE_UA string is appended to the user agent and used below as the name of
        // the JavaScript object.
        settings.setUserAgentString(settings.getUserAgentString() + JavaInterface.INTERFACE_UA);

        final String titleEn = intent.getStringExtra(AppConstants.IntentKeys.GAME);
        javaInterface = new JavaInterface(this);
        // Passes the game name to the bridge; it is null for online games.
        javaInterface.setmTitleEn(titleEn);
        webView.addJavascriptInterface(javaInterface, JavaInterface.INTERFACE_UA);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url)
            {
                // Only local games are intercepted; returning null lets the WebView load the URL
                // from the network as usual.
                return titleEn != null ? WebResourceHelper.interceptRequest(url) : null;
            }
        });
        // Lets onShareSuccess receive events; the matching unregister is in onDestroy.
        EventBusUtil.registerIfAbsent(this);
        webView.loadUrl(intent.getStringExtra(AppConstants.IntentKeys.DATA_URL));
    }

    /**
     * Description: 本页面 JS 发起的分享成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareSuccess(ShareSuccessEvent event)
    {
        // Reacts only if this page's bridge started a share, and clears the flag so one share
        // shows one dialog.
        if (javaInterface.isGotoShare())
        {
            javaInterface.setGotoShare(false);
            ShareSuccessDialog.create(this).show();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back walks the page's history first and leaves the activity only when no history is
        // left.
        if (webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Stops event delivery before the WebView is released.
        EventBusUtil.unregisterIfPresent(this);
        webView.destroy();
        super.onDestroy();
    }
}
