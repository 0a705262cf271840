/*
 * Saves bitmaps to PNG files and hands images or links to sharing flows, either the system chooser
 * or the OnekeyShare dialog of the ShareSDK library. saveBitmap first prunes week-old files from
 * the target folder, then writes a new uniquely named PNG, and returns the File or null; that
 * file's path is what the share methods accept as bitmapPath. Each share method builds a fresh
 * OnekeyShare, sets its content, and may install a callback that adjusts parameters per platform
 * just before sending. Success, cancel and failure are reported through toasts, and showShare also
 * posts a ShareSuccessEvent on success.
 */
package com.ellania.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ellania.R;
import com.ellania.event.ShareSuccessEvent;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ShareUtils {

    /**
     * Display labels keyed by each platform's NAME constant, filled once in the static block when
     * the class loads.
     */
    private static Map<String, String> platformLabels = new HashMap<>();

    static {
        platformLabels.put(Wechat.NAME, "微信联系人");
        platformLabels.put(WechatMoments.NAME, "微信朋友圈");
        platformLabels.put(QQ.NAME, "QQ联系人");
        platformLabels.put(QZone.NAME, "QQ空间");
        platformLabels.put(SinaWeibo.NAME, "微博");
        platformLabels.put(ShortMessage.NAME, "短信");
    }

    public static void shareToSystem(Context context, String imgUri, String content) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The MIME type and stream are set only when an image path is given, and the path is
            // wrapped as a file URI.
            if (!TextUtils.isEmpty(imgUri)) {
                intent.setType("image/png");
                File file = new File(imgUri);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            if (!TextUtils.isEmpty(content)) {
                // The text goes in the "sms_body" extra, not in EXTRA_TEXT, so only receivers that
                // read that key will show it.
                intent.putExtra("sms_body", content);
            }
            // NEW_TASK is set on the inner send intent, and the chooser wrapper gets CLEAR_TOP;
            // the context passed in may be any Context, not only an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(Intent.createChooser(intent, "分享到").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
    
    public static void showShare(final Context context, String bitmapPath, final String title,
                                 final String content, final String url, String imgUrl, final String platform) {
        // The listeners and show() use the application context, so the callbacks below keep no
        // reference to the context passed in.
        final Context applicationContext = context.getApplicationContext();
        OnekeyShare oks = new OnekeyShare();
        oks.setSilent(false);
        // 令编辑页面显示为Dialog模式
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 在自动授权时可以禁用SSO方式
        oks.disableSSOWhenAuthorize();

        // 内容为空时只分享图片
        if (TextUtils.isEmpty(content)) {
            // With empty content, title, url and imgUrl are ignored, and only the local image at
            // bitmapPath is shared.
            oks.setImagePath(bitmapPath);//确保SDcard下面存在此张图片
        }
        else {
            oks.setTitle(title);
            oks.setTitleUrl(url);
            oks.setText(content);
            // 新浪微博不设置链接
            if (!SinaWeibo.NAME.equals(platform)) {
                oks.setUrl(url);
            }
            if (!TextUtils.isEmpty(imgUrl)) {
                // 判断是否为网络地址
                if (URLUtil.isNetworkUrl(imgUrl)) {
                    oks.setImageUrl(imgUrl);
                }
                // 本地图片
                else {
                    oks.setImagePath(imgUrl);
                }
            }
        }

        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                //分享类型修改为网页
                if (platform != null) {
                    // Every platform is forced to the web-page share type, including the
                    // image-only case where no url was set.
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);

                    //微信朋友圈, 标题:描述 拼接替代
                    if (WechatMoments.NAME.equals(platform.getName())) {
                        // Moments gets the description folded into its title, so title "A" and
                        // content "B" become "A\nB".
                        paramsToShare.setTitle(title + "\n" + content);
                    }
                }
            }
        });

        // 分享结果监听器
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onCancel(Platform platform, int action) {
                CustomToast.showCenteredToast(applicationContext, "分享取消");
            }

            @Override
            public void onComplete(Platform platform, int action,
                                   java.util.HashMap<String, Object> res) {
                Toast.makeText(applicationContext, "分享成功", Toast.LENGTH_SHORT)
                        .show();
                // Only a completed share posts ShareSuccessEvent; cancel and error show a toast
                // and nothing else.
                EventBusUtil.post(new ShareSuccessEvent());
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                CustomToast.showCenteredToast(applicationContext, "分享失败");
            }
        });

        // 启动分享GUI
        oks.setPlatform(platform);
        // The platform set above is meant to skip the platform picker and open that one platform
        // directly.
        oks.show(applicationContext);
    }

    /**
     * dialog share web page
     *
     * @param title
     *            title
     * @param url
     *            url
     * @param platform
     *            platform name
     */
    public static void shareWebPage(final Context context, final String title, final String url, String platform) {
        // If any of the three values is empty, the method returns without showing anything.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(platform)) {
            OnekeyShare oks = new OnekeyShare();
            oks.disableSSOWhenAuthorize();
            oks.setTitle(title);
            oks.setTitleUrl(url);
            oks.setUrl(url);
            oks.setSite(title);
            oks.setSiteUrl(url);

            oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                @Override
                public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                    // Only the two WeChat platforms are switched to web-page type; other platforms
                    // keep the SDK's default type.
                    if (platform.getName().equals(Wechat.NAME) || platform.getName().equals(WechatMoments.NAME)) {
                        paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    }

                    if (platform.getName().equals(SinaWeibo.NAME) || platform.getName().equals(ShortMessage.NAME)) {
                        // Weibo and SMS get "title\nurl" as the body text; on other platforms no
                        // text is set.
                        paramsToShare.setText(title + "\n" + url);
                    }
                }
            });

            // 启动分享GUI
            oks.setPlatform(platform);
            // Unlike showShare, this uses the caller's context directly and sets no result
            // listener, so success is not reported.
            oks.show(context);
        }
    }

    public static void shareVenue(final Context context, String bitmapPath, String platform) {
        try {
            if (context != null && !TextUtils.isEmpty(bitmapPath) && !TextUtils.isEmpty(platform)) {
                OnekeyShare oks = new OnekeyShare();
                oks.setSilent(false);
                // 令编辑页面显示为Dialog模式
                oks.setTheme(OnekeyShareTheme.CLASSIC);
                // 在自动授权时可以禁用SSO方式
                oks.disableSSOWhenAuthorize();
                // The app name serves as both the venue name and the venue description.
                String venueName = context.getResources().getString(R.string.app_name);
                // 分享标题
                oks.setVenueName(venueName);
                // 分享简介
                oks.setVenueDescription(venueName);
                // 分享图片
                oks.setImagePath(bitmapPath);//确保SDcard下面存在此张图片

                // 分享结果监听器
                oks.setCallback(new PlatformActionListener() {
                    @Override
                    public void onCancel(Platform platform, int action) {
                        Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(Platform platform, int action, java.util.HashMap<String, Object> res) {
                        // Here success shows a toast but posts no event, and the toasts use the
                        // caller's context, not the application context.
                        Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Platform platform, int action, Throwable t) {
                        Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                    }
                });

                // 启动分享GUI
                oks.setPlatform(platform);
                oks.show(context);
            }
        }
        catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Walks only the top level of the folder; it is called before each save, so old share images
     * do not pile up.
     */
    private static void deleteOldFiles(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File path = new File(filePath);
                if (path.exists() && path.isDirectory()) {
                    File[] files = path.listFiles();
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            Long lastModifyTime = file.lastModified();
                            Long currentTime = Calendar.getInstance().getTimeInMillis();
                            // abs() also counts future timestamps: a file modified 8 days ago
                            // gives about 691,200,000 ms, at or above the limit, so it is deleted,
                            // and a file dated 8 days ahead is deleted too.
                            long interval = Math.abs(currentTime - lastModifyTime);
                            // 如果文件夹中文件超过7天没有被修改过，则删除（7*24*60*60*1000）
                            if (interval >= 604800000) {
                                file.delete();
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    private static File createShareFile(Context context, String filePath) {
        File path = new File(filePath);
        if (!path.exists()) {
            // The result of mkdirs is not checked, so a folder that can't be made shows up only as
            // the IOException caught below.
            path.mkdirs();
        }
        // A random UUID in the name gives each save its own file, so the exists check below is
        // almost always false.
        String uuid = UUID.randomUUID().toString();
        String shareFileName = "shareFile" + uuid + ".png";
        File shareFile = new File(filePath, shareFileName);

        if (!shareFile.exists()) {
            try {
                shareFile.createNewFile();
            }
            catch (IOException e) {
                File directory = context.getFilesDir();
                // The fallback has a fixed name in internal storage, so each save that falls back
                // overwrites the last one.
                shareFile = new File(directory, "shareFile.png");
                try {
                    shareFile.createNewFile();
                }
                catch (IOException ex) {
                    ThrowableExtension.printStackTrace(ex);
                }
            }
        }
        return shareFile;
    }

    // 保存图片，返回文件；保存失败返回 null
    public static File saveBitmap(Context context, Bitmap bitmap, String filePath) {
        if (bitmap != null && !TextUtils.isEmpty(filePath)) {
            deleteOldFiles(filePath);
            // The file is created even if compress later fails, in which case null is returned but
            // the empty file stays on disk until a later prune.
            File shareFile = createShareFile(context, filePath);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(shareFile);
                // compress returns false when encoding fails; for PNG the quality value 100 is
                // ignored, since the format is lossless.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
                    shareFile = null;
                }
                fileOutputStream.flush();
            }
            catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                shareFile = null;
            }
            finally {
                // The stream is closed on every path, including after a failed compress or write.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    }
                    catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
            return shareFile;
        }
        return null;
    }
}
