/*
 * Holds a popup's content and timing strings and turns a tap into navigation chosen by type: a web
 * page, a game screen or an Activity in this app. When login is required and nobody is signed in,
 * it stores itself in UserManager, with the shown flag set, before calling LoginHelper.logout. The
 * navigation otherwise matches BannerBean.bannerClick but reads href instead of url.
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

public class PopupBean {

    private String title;
    private String type;//1跳网页 2跳游戏 3跳转
    /**
     * Navigation target: a page address for type "1", the value handed to
     * PlayGameActivity.startBanner for "2", and for "3" either the keyword "mall.to.activity" or
     * an Activity class name.
     */
    private String href;
    private String img;
    /**
     * These three timing and status fields are only stored and returned; no method here reads
     * them.
     */
    private String begin_time;//活动开始时间
    private String end_time;//活动结束时间
    private String act_status;//活动状态
    private String show_type;//游戏显示界面
    private String need_login;//是否需要登录 1需要

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getAct_status() {
        return act_status;
    }

    public void setAct_status(String act_status) {
        this.act_status = act_status;
    }

    /**
     * Checks run in order: empty href, then the login gate, then type; a type outside "1" to "3"
     * does nothing.
     */
    public void activeClick() {
        if (TextUtils.isEmpty(href))
            return;
        Context context = GameApplication.getAppContext();
        if ("1".equals(need_login) && !UserManager.getInstance().isLoggedIn()) {//需要登录且未登录，先存下弹窗再去登录
            // Both calls run before logout, so UserManager already holds the pending popup and its
            // flag when the login path starts.
            UserManager.getInstance().setPopupShown(true);
            UserManager.getInstance().setPopup(this);
            LoginHelper.logout(context);
        } else if ("1".equals(type)) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                WebViewActivity.launch(context, href);
            } else {
                CustomToast.showCenteredToast(context, R.string.tips_no_net);
            }
        } else if ("2".equals(type)) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                PlayGameActivity.startBanner(context, href, show_type);
            } else {
                CustomToast.showCenteredToast(context, R.string.tips_no_net);
            }
        } else if ("3".equals(type)) {
            try {
                if ("mall.to.activity".equals(href)) {
                    Intent newIntent = new Intent(context, MainActivity.class);
                    // Needed because the application context has no task of its own to start an
                    // Activity in.
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    newIntent.putExtra(AppConstants.IntentKeys.MAIN_JUMP_TYPE, MainActivity.TAB_ACTIVITY);
                    context.startActivity(newIntent);
                } else {
                    // href must be a full Activity class name in this package; a missing class
                    // raises an exception that the catch below prints and drops, so the tap ends
                    // silently.
                    ComponentName componentName = new ComponentName(context.getPackageName(), href);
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
