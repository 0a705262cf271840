/*
 * Shows a remote H5 page in a WebView with a native title bar, a progress bar, and three mutually
 * exclusive states: loading, content, and an error view with retry. onCreate reads the URL and
 * title from the intent, finds the views, shows the loading state, and then configures the WebView
 * and starts the load. The JavaScript bridge object is created once, but bindJavaInterface
 * attaches it before a page loads only when that page's host is one of the app's own hosts, and
 * detaches it otherwise. The mLoadFailed flag keeps a main-page error on screen until the next
 * load or retry. EventBus events for login and share success trigger a reload or a dialog.
 */
package com.ellania.webview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellania.R;
import com.ellania.api.GameApi;
import com.ellania.base.BaseActivity;
import com.ellania.constants.AppConstants;
import com.ellania.statusbar.StatusBarHelper;
import com.ellania.event.LoginSuccessEvent;
import com.ellania.event.ShareSuccessEvent;
import com.ellania.game.view.ShareSuccessDialog;
import com.ellania.user.CoinRecordActivity;
import com.ellania.utils.ApkInstaller;
import com.ellania.utils.DownloadChecker;
import com.ellania.utils.EventBusUtil;
import com.ellania.utils.IntentUtils;
import com.ellania.utils.NetworkUtils;
import com.ellania.utils.PreferenceUtils;
import com.ellania.view.DownloadDialog;
import com.ellania.view.HeadRechargeView;
import com.ellania.view.TitleView;
import com.ellania.view.WebProgressBar;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebViewActivity extends BaseActivity
{

    /**
     * 错误类型定义(1.无网络错误,2.网络加载失败)
     **/
    private static final int ERROR_NO_NETWORK = 1;
    private static final int ERROR_NET_FAILURE = 2;
    /**
     * 进度条样式view
     **/
    private WebProgressBar mProgressBar;
    /**
     * H5页面
     **/
    private WebView mWebView;

    /**
     * title
     */
    private TitleView mTitleView;
    /**
     * 默认显示的空白界面
     */
    private View mEmptyView;
    /**
     * 专门化的loading界面
     */
    private View mLoadingView;
    /**
     * 需要加载的网络地址
     */
    private String mUrl;
    private String mTitle;
    /**
     * Created in initWebView only when the WebView exists; the back button, navigation callbacks
     * and onStart all use this same instance.
     */
    private JavaInterface mJavaInterface;
    /**
     * 主页面加载失败：错误界面一直显示到下一次加载(重试)，之后的进度和完成回调不再把它盖掉
     */
    private boolean mLoadFailed;

    /**
     * An empty or null URL opens nothing; the title may be empty.
     */
    public static void launch(Context context, String title, String url)
    {
        if (TextUtils.isEmpty(url))
        {
            return;
        }
        HashMap<String, Object> extras = new HashMap<String, Object>();
        extras.put(AppConstants.IntentKeys.WEBVIEW_TITLE, title);
        extras.put(AppConstants.IntentKeys.WEBVIEW_URL, url);
        IntentUtils.startActivityWithExtras(context, WebViewActivity.class, extras);
    }

    public static void launch(Context context, String url)
    {
        launch(context, "", url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // readIntentExtras must run before initViews, which compares mUrl with the recharge
        // address. showLoadingView runs before initWebView, so a no-network error set there stays
        // visible.
        setContentView(R.layout.activity_webview);
        StatusBarHelper.setStatusBarColor(this, StatusBarHelper.WHITE);
        readIntentExtras();
        initViews();
        showLoadingView();
        initWebView();
        EventBusUtil.registerIfAbsent(this);
    }

    /**
     * 初始化view
     */
    private void initViews()
    {
        mProgressBar = findViewById(R.id.progress_bar);
        mWebView = findViewById(R.id.web_view);
        mTitleView = findViewById(R.id.title);
        mEmptyView = findViewById(R.id.activity_empty_data_view);
        mLoadingView = findViewById(R.id.activity_data_loading_view);
        // Only on the recharge page does the title bar get a right-hand action that opens the coin
        // records screen.
        if ("https://www.web-portal.example/award/html/recharge-app.html".equals(mUrl))
        {
            //充值界面有点击事件
            mTitleView.setRightAction(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    CoinRecordActivity.start(WebViewActivity.this, true);
                }
            }, getString(R.string.recharge_list));
        }
        mTitleView.setBackListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mWebView != null && mWebView.canGoBack())
                {
                    // With current index 3, entry 2 is the page that goBack will show, so the
                    // bridge is bound or removed for that host before navigating.
                    WebBackForwardList history = mWebView.copyBackForwardList();
                    bindJavaInterface(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
                    mWebView.goBack();
                }
                else
                {
                    // When there is no history left, the back button closes the activity.
                    closePage();
                }
            }
        });
    }

    /**
     * 设置WebView相关属性
     */
    private void initWebView()
    {
        if (mTitle != null)
        {
            mTitleView.setTitle(mTitle);
        }
        if (mWebView != null)
        {
            // The bridge name is appended straight after the default user agent, so pages can
            // detect the app from it.
            mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString() + JavaInterface.INTERFACE_UA);
            disableAccessibilityState();
            mWebView.getSettings().setBuiltInZoomControls(false);
            // setDisplayZoomControls exists only from API 11, so the call is guarded.
            if (Build.VERSION.SDK_INT >= 11)
            {
                mWebView.getSettings().setDisplayZoomControls(false);
            }
            // Pages are always fetched from the network rather than the HTTP cache, while app
            // cache, DOM storage and database storage remain on.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setAppCacheEnabled(true);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.getSettings().setDatabaseEnabled(true);
            mWebView.getSettings().setUseWideViewPort(true);
            initDownloadListener();
            mWebView.setHorizontalScrollBarEnabled(false);
            String cacheDirPath = this.getApplicationContext().getCacheDir().getAbsolutePath();
            mWebView.getSettings().setAppCachePath(cacheDirPath);
            // Local file access is turned off for pages in this view.
            mWebView.getSettings().setAllowFileAccess(false);
            CookieManager.getInstance().setAcceptCookie(true);
            mJavaInterface = new JavaInterface(this);
            // Registered here for the first load; bindJavaInterface later adds or removes it for
            // each new URL.
            mWebView.addJavascriptInterface(mJavaInterface, JavaInterface.INTERFACE_UA);

            mWebView.setWebChromeClient(new WebChromeClient()
            {

                @Override
                public void onReceivedTitle(WebView view, String title)
                {
                    super.onReceivedTitle(view, title);
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress)
                {
                    super.onProgressChanged(view, newProgress);
                    mProgressBar.setProgress(newProgress);
                    // Content is shown early, once 15% has loaded: at 20%, if there is no failure,
                    // the loading view is swapped for the WebView. After a main-page error, no
                    // progress value can hide the error view.
                    if (newProgress >= 15 && !mLoadFailed)
                    {
                        showContent();
                    }
                }

            });

            mWebView.setWebViewClient(new WebViewClient()
            {

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url)
                {
                    return super.shouldInterceptRequest(view, url);
                }

                /**
                 * url地址重定向
                 */
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    boolean result;
                    if (!NetworkUtils.isNetworkAvailable(WebViewActivity.this))
                    {
                        // Returning true cancels the navigation and leaves the no-network error on
                        // screen.
                        showErrorState(ERROR_NO_NETWORK);
                        result = true;
                    }
                    else
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // A URL with a non-http(s) scheme that an installed app can handle and
                        // that passes the safety check opens in that app; the WebView does not
                        // load it.
                        if (!URLUtil.isNetworkUrl(url) &&
                                ApkInstaller.canHandleIntent(getApplicationContext(), intent) &&
                                ApkInstaller.isIntentSafe(getApplicationContext(), intent))
                        {
                            startActivity(intent);
                            result = true;
                        }
                        else
                        {
                            // For every other URL, the bridge is bound for its host first; the
                            // default return value of false lets the WebView load the URL itself.
                            bindJavaInterface(url);
                            result = super.shouldOverrideUrlLoading(view, url);
                        }
                    }
                    return result;
                }

                /**
                 * 开始时
                 */
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon)
                {
                    super.onPageStarted(view, url, favicon);
                    // Starts the bar at 2% so that some progress shows before any real value
                    // arrives.
                    setProgress(2.0F);
                    setProgressBarVisible(true);
                }

                /**
                 * 加载完成时
                 */
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    super.onPageFinished(view, url);
                    // Skipped while the activity is finishing, so late callbacks do not touch
                    // views that are being torn down.
                    if (!isFinishing())
                    {
                        setProgress(100.0F);
                        if (!mLoadFailed)
                        {
                            showContent();
                        }
                        // The bar is hidden even after a failure, since the error view already
                        // shows the state.
                        setProgressBarVisible(false);
                    }
                }

                /**
                 * 加载错误时
                 */
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
                {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    try
                    {
                        // Only a failure of the start URL counts. A failed sub-resource or a later
                        // page leaves the state alone, and a null failingUrl throws inside the try
                        // and is printed.
                        if (failingUrl.equals(mUrl))
                        {
                            mLoadFailed = true;
                            showErrorState(ERROR_NET_FAILURE);
                            setProgressBarVisible(false);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
                {
                    super.onReceivedSslError(view, handler, error);
                }
            });
            // Without a network the page never loads, and the error view's retry button starts the
            // first load later.
            if (!NetworkUtils.isNetworkAvailable(this))
            {
                showErrorState(ERROR_NO_NETWORK);
            }
            else if (!TextUtils.isEmpty(mUrl))
            {
                showLoadingView();
                // Cookies are set and the bridge is bound before loadUrl, so the very first
                // request carries both.
                syncCookies(mUrl);
                bindJavaInterface(mUrl);
                mWebView.loadUrl(mUrl);
            }
        }
    }

    /**
     * JS 接口只给本应用自己域名的页面，其它网站的页面拿不到；没有域名的地址不改变它。加载新页面前调用才生效
     */
    private void bindJavaInterface(String url)
    {
        // A URL with no host, such as a scheme-only link, leaves the current binding as it is.
        String host = Uri.parse(url).getHost();
        if (host == null)
        {
            return;
        }
        // Only hosts matching the base API host or the recharge page host get the bridge; any
        // other host has it removed.
        if (host.equals(Uri.parse(AppConstants.UrlConfig.BASE_URL).getHost())
                || host.equals(Uri.parse(HeadRechargeView.RECHARGE_URL).getHost()))
        {
            mWebView.addJavascriptInterface(mJavaInterface, JavaInterface.INTERFACE_UA);
        }
        else
        {
            mWebView.removeJavascriptInterface(JavaInterface.INTERFACE_UA);
        }
    }

    private void initDownloadListener()
    {
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            DownloadDialog dialog = DownloadDialog.create(this);
            dialog.setMessageRes(R.string.is_download);
            try
            {
                // The file name is the text after the last slash, so "…/files/game.apk" gives
                // "game.apk". With no slash, lastIndexOf returns -1 and the whole URL is used.
                dialog.setFileName(url.substring(url.lastIndexOf("/") + 1));
            }
            catch (Exception e)
            {
                dialog.setFileName(url);
                e.printStackTrace();
            }
            dialog.setPositiveButtonText(R.string.download);
            dialog.setDialogListener(new DownloadDialog.DialogListener()
            {

                @Override
                public void onCancel(DownloadDialog dialog)
                {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(DownloadDialog dialog)
                {
                    // Confirming hands the URL and MIME type to the permission check; the dialog
                    // is not dismissed here.
                    DownloadChecker.checkDownloadPermission(WebViewActivity.this, url, mimetype);
                }
            });
            dialog.show();
        });
    }


    /**
     * 初始化WebView的隐式意图里面的内容
     */
    protected void readIntentExtras()
    {

        Intent intent = this.getIntent();
        mUrl = intent.getStringExtra(AppConstants.IntentKeys.WEBVIEW_URL);
        mTitle = intent.getStringExtra(AppConstants.IntentKeys.WEBVIEW_TITLE);
    }

    private void disableAccessibilityState()
    {
        // Runs only on API 17 (JELLY_BEAN_MR1), and only when accessibility is enabled. There it
        // calls the manager's non-public setState(int) through reflection with 0, and any failure
        // is printed and ignored.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            try
            {
                AccessibilityManager am =
                        (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (am.isEnabled())
                {
                    Method mSetState = am.getClass().getDeclaredMethod("setState", int.class);
                    mSetState.setAccessible(true);
                    mSetState.invoke(am, 0);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * 默认显示loading界面
     */
    protected void showLoadingView()
    {
        // Starting a load clears the failure flag, so progress and finish callbacks can once again
        // reveal the content.
        mLoadFailed = false;
        setLoadingVisible(true);
        setWebViewVisible(false);
        // The error type is ignored when the empty view is hidden; it is only passed because the
        // method needs one.
        setEmptyViewVisible(false, ERROR_NET_FAILURE);
    }

    /**
     * 显示错误界面
     */
    protected void showErrorState(int errorType)
    {
        setLoadingVisible(false);
        setWebViewVisible(false);
        setEmptyViewVisible(true, errorType);
    }

    /**
     * 显示正常内容界面
     */
    protected void showContent()
    {
        setLoadingVisible(false);
        setWebViewVisible(true);
        setEmptyViewVisible(false, ERROR_NET_FAILURE);
    }

    /**
     * 设置webview是否显示
     */
    protected void setWebViewVisible(boolean isVisible)
    {
        if (mWebView != null)
        {
            // INVISIBLE rather than GONE keeps the WebView's layout size while the loading or
            // error view is on top.
            mWebView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 设置进度条的当前进度
     */
    protected void setProgress(float progress)
    {
        mProgressBar.setProgress(progress);
    }

    /**
     * 设置进度条部分是否显示
     */
    protected void setProgressBarVisible(boolean isVisible)
    {
        if (mProgressBar != null)
        {
            mProgressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 专门化的正在加载界面loading的显示
     */
    protected void setLoadingVisible(boolean isVisible)
    {
        if (mLoadingView != null)
        {
            mLoadingView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置空的布局view显示
     */
    protected void setEmptyViewVisible(boolean isVisible, int errorType)
    {
        if (mEmptyView != null)
        {
            mEmptyView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        // Content is refreshed only when the view is shown, so each showing gets the image for the
        // current error type.
        if (isVisible)
        {
            setEmptyViewContent(errorType);
        }
    }

    private void setEmptyViewContent(int errorType)
    {
        if (mEmptyView != null)
        {
            ImageView imageView = mEmptyView.findViewById(R.id.empty_data_image_view);
            TextView textView = mEmptyView.findViewById(R.id.empty_data_detail_text_view);
            View btnRetry = mEmptyView.findViewById(R.id.empty_data_retry_button);
            if (btnRetry != null)
            {
                // The listener is set again each time the error view is shown, and each new one
                // replaces the last.
                btnRetry.setOnClickListener(view -> {
                    // Still offline: the no-network error is shown again and nothing is loaded.
                    if (!NetworkUtils.isNetworkAvailable(this))
                    {
                        showErrorState(ERROR_NO_NETWORK);
                    }
                    else if (mWebView != null)
                    {
                        String loadUrl = mWebView.getUrl();
                        // The loading view, which also clears mLoadFailed, is shown only when
                        // nothing has loaded yet or when the current URL is the start URL.
                        // Retrying another page reloads it behind the error view.
                        if (loadUrl == null || loadUrl.equals(mUrl))
                        {
                            showLoadingView();
                        }

                        if (loadUrl == null)
                        {
                            // getUrl is null when the first load never started, for example when
                            // the page opened offline, so the start URL is loaded instead of
                            // reloaded.
                            mWebView.loadUrl(mUrl);
                        }
                        else
                        {
                            mWebView.reload();
                        }
                    }
                });
            }
            // The two error types differ only in their image; both set the detail text to the same
            // empty string.
            if (errorType == ERROR_NO_NETWORK)
            {
                if (imageView != null)
                {
                    imageView.setImageResource(R.drawable.webview_without_network);
                }
                if (textView != null)
                {
                    textView.setText("");
                }
            }
            else
            {
                if (imageView != null)
                {
                    imageView.setImageResource(R.drawable.webview_net_error);
                }
                if (textView != null)
                {
                    textView.setText("");
                }
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume()
    {
        if (mWebView != null)
        {
            // The WebView is resumed before super and paused before super, keeping its timers and
            // JavaScript in step with the activity.
            mWebView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        if (mWebView != null)
        {
            mWebView.onPause();
        }
        super.onPause();
    }

    /**
     * 关闭当前页面
     */
    private void closePage()
    {
        finish();
    }

    /**
     * 清除所有cookie
     */
    public void clearCookies()
    {
        // Removes every cookie in the app's shared WebView cookie store, not only those for mUrl.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }


    @Override
    protected void onDestroy()
    {
        EventBusUtil.unregisterIfPresent(this);
        if (mWebView != null)
        {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.setVisibility(View.GONE);
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
            System.gc();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealLoginSuccess(LoginSuccessEvent event)
    {
        // After a login elsewhere in the app, the page is reloaded so it picks up the new session.
        if (mWebView != null)
        {
            mWebView.reload();
        }
    }

    /**
     * 本页面 JS 发起的分享成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealShareSuccess(ShareSuccessEvent event)
    {
        // Share-success events from anywhere in the app are ignored unless this page's bridge
        // started the share; the flag is cleared so the dialog shows only once.
        if (mJavaInterface != null && mJavaInterface.isGotoShare())
        {
            mJavaInterface.setGotoShare(false);
            ShareSuccessDialog.create(this).show();
        }
    }

    /**
     * 设置cookies
     */
    private void syncCookies(String url)
    {
        try
        {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // All existing cookies are removed before the stored game_cookie value is set for this
            // URL, so that value is the only cookie present for the first request.
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            cookieManager.setCookie(url, PreferenceUtils.getString("game_cookie"));
            CookieSyncManager.getInstance().sync();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // When the user returns from the page opened by goToPay, the page reloads once and the
        // flag is cleared. If the WebView is already gone, the flag stays set.
        if (mJavaInterface.isGoToPay())
        {
            if (mWebView != null)
            {
                mWebView.reload();
                mJavaInterface.setIsGoToPay(false);
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Leaving the recharge page triggers a refresh of the user info, so balances elsewhere in
        // the app can update.
        if ("https://www.web-portal.example/award/html/recharge-app.html".equals(mUrl))
        {
            GameApi.refreshUserInfo();
        }
    }

}
