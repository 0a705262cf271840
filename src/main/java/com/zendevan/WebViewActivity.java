/*
 * Full-screen page that loads the URL from EXTRA_URL into a WebView built in code and shows
 * EXTRA_LEFT_TITLE in its title bar. Tapping the bar finishes the activity. Back steps through the
 * page history before leaving, and onDestroy detaches and destroys the WebView that was added.
 */
package com.zendevan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WebViewActivity extends FragmentActivity {

    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_LEFT_TITLE = "extra_left_title";

    private LinearLayout titleBarLayout;
    private TextView titleTextView;
    private FrameLayout contentLayout;
    private WebView webView;
    private String leftTitle;
    private String url;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview);
        titleBarLayout = findViewById(R.id.layout_title_bar);
        titleTextView = findViewById(R.id.tv_title);
        contentLayout = findViewById(R.id.content);
        Intent intent = getIntent();
        // Missing extras leave url and leftTitle null, which gives a blank page and the layout's
        // own title text.
        if (intent != null) {
            leftTitle = intent.getStringExtra(EXTRA_LEFT_TITLE);
            url = intent.getStringExtra(EXTRA_URL);
        }
        // Must run after the findViewById calls, because it adds the WebView to contentLayout.
        initWebView();
        if (!TextUtils.isEmpty(leftTitle)) {
            titleTextView.setText(leftTitle);
        }
        titleBarLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void onDestroy() {
        super.onDestroy();
        // Teardown runs only if initWebView created the view.
        if (webView != null) {
            contentLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
        else {
            super.onBackPressed();
        }
    }

	private void initWebView() {
        webView = new WebView(this);
        webView.getSettings().setNeedInitialFocus(true);// 当webview调用requestFocus时为webview设置节点
        webView.getSettings().setBuiltInZoomControls(true);// 设置可以被显示的屏幕控制
        webView.getSettings().setSupportMultipleWindows(false);//是否支持多窗口
        // This later call wins, so the built-in zoom controls end up disabled.
        webView.getSettings().setBuiltInZoomControls(false);
        // Together with overview mode, a wide viewport scales pages laid out for wide screens down
        // to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);//加载的页面自适应手机屏幕
        webView.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
            }

            public void onProgressChanged(WebView view, int newProgress) {
            }
        });

        // Setting any WebViewClient keeps link navigation inside this WebView instead of passing
        // the URL to another app. The overridden methods add no behavior of their own.
        webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });
        contentLayout.addView(webView);
        // An empty or missing URL loads nothing.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
