/*
 * Holds one banner's data and turns a tap on it into navigation: a web page, a game screen or an
 * Activity in this app, chosen by the type string. A banner that needs login, tapped while signed
 * out, goes to LoginHelper.logout instead. Navigation starts from the application context, so the
 * Intents built here carry FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an
 * Activity from a non-Activity context.
 */
package com.ellania.bean;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ellania.R;
import com.ellania.app.GameApplication;
import com.ellania.app.MainActivity;
import com.ellania.constants.AppConstants;
import com.ellania.game.view.PlayGameActivity;
import com.ellania.user.LoginHelper;
import com.ellania.user.UserManager;
import com.ellania.utils.CustomToast;
import com.ellania.utils.NetworkUtils;
import com.ellania.webview.WebViewActivity;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class BannerBean {
    private String title;
    private String url;
    private String img;
    private String type;//1网页 2游戏 3跳转
    private String show_type;//游戏显示界面
    private String need_login;//是否需要登录 1需要

    public String getShow_type() {
        return show_type;
    }

    public void setShow_type(String show_type) {
        this.show_type = show_type;
    }

    public String getNeed_login() {
        return need_login;
    }

    public void setNeed_login(String need_login) {
        this.need_login = need_login;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Two banners are equal when title, url and img match; type, show_type and need_login are
     * ignored. TextUtils.equals treats two nulls as equal, so two empty beans compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean flag = false;
        if (obj instanceof BannerBean) {
            BannerBean bean = (BannerBean) obj;
            if (TextUtils.equals(this.title, bean.getTitle())
                    && TextUtils.equals(this.url, bean.getUrl())
                    && TextUtils.equals(this.img, bean.getImg())) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * The login check comes first: with need_login "1" and no signed-in user, type is never looked
     * at. A type other than "1", "2" or "3" does nothing.
     */
    public void bannerClick() {
        // A null or empty url ends the tap before the login check, so such a banner does nothing
        // even when login is required.
        if (TextUtils.isEmpty(url))
            return;
        Context context = GameApplication.getAppContext();
        if ("1".equals(need_login) && !UserManager.getInstance().isLoggedIn()) {//需要登录且未登录，直接登录
            LoginHelper.logout(context);
        } else if ("1".equals(type)) {
            // Without a network a centered toast replaces the navigation, and the tap ends there.
            if (NetworkUtils.isNetworkAvailable(context)) {
                WebViewActivity.launch(context, url);
            } else {
                CustomToast.showCenteredToast(context, R.string.tips_no_net);
            }
        } else if ("2".equals(type)) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                PlayGameActivity.startBanner(context, url, getShow_type());
            } else {
                CustomToast.showCenteredToast(context, R.string.tips_no_net);
            }
        } else if ("3".equals(type)) {
            try {
                // This fixed url is a keyword, not a class name: it opens MainActivity with the
                // TAB_ACTIVITY jump type extra.
                if ("mall.to.activity".equals(url)) {
                    Intent newIntent = new Intent(context, MainActivity.class);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    newIntent.putExtra(AppConstants.IntentKeys.MAIN_JUMP_TYPE, MainActivity.TAB_ACTIVITY);
                    context.startActivity(newIntent);
                } else {
                    // Otherwise url must be a full Activity class name in this app's package,
                    // giving ComponentName(getPackageName(), url); a name with no matching
                    // Activity throws, and the catch below prints and drops it.
                    ComponentName componentName = new ComponentName(context.getPackageName(), url);
                    Intent intent = new Intent();
                    intent.setComponent(componentName);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
