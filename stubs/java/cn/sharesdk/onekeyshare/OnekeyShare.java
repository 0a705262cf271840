/*
 * Stand-in for ShareSDK's one-key share (not served): it collects the share fields and show() hands
 * them to the system share sheet (ACTION_SEND; WeChat's own package for Wechat/WechatMoments),
 * reporting the result through the PlatformActionListener: onComplete once the sheet is started,
 * onError when nothing can take it. The system sheet reports no cancel.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.File;
import java.util.HashMap;

public class OnekeyShare {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private String title;
    private String titleUrl;
    private String text;
    private String url;
    private String imagePath;
    private String platform;
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    /**
     * Ignored here; in ShareSDK silent mode shares directly without showing the edit page.
     */
    public void setSilent(boolean silent) {
    }

    public void setTheme(OnekeyShareTheme theme) {
    }

    /**
     * Ignored here; in ShareSDK this makes authorisation go through the web page instead of the
     * platform's client app.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The system sheet takes no network image. */
    public void setImageUrl(String imageUrl) {
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Ignored here, as is setSiteUrl; ShareSDK passes the site name and its url on when sharing to
     * QZone.
     */
    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setVenueName(String venueName) {
        this.title = venueName;
    }

    public void setVenueDescription(String venueDescription) {
        this.text = venueDescription;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
        this.customizeCallback = customizeCallback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void show(Context context) {
        Platform target = new Platform(platform);
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setText(text);
        if (customizeCallback != null) {
            customizeCallback.onShare(target, params);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(params.title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, params.title);
        }
        String link = !TextUtils.isEmpty(url) ? url : titleUrl;
        String body = TextUtils.isEmpty(params.text) ? link : TextUtils.isEmpty(link) ? params.text : params.text + "\n" + link;
        if (!TextUtils.isEmpty(body)) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        if (!TextUtils.isEmpty(imagePath)) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        }
        if (Wechat.NAME.equals(platform) || WechatMoments.NAME.equals(platform)) {
            intent.setPackage(WECHAT_PACKAGE);
        } else {
            intent = Intent.createChooser(intent, params.title);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.onError(target, 0, e);
            }
            return;
        }
        if (callback != null) {
            callback.onComplete(target, 0, new HashMap<String, Object>());
        }
    }
}
