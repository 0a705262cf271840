package com.ellania.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.af;
import android.support.annotation.ag;
import android.support.annotation.p;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.bumptech.glide.f.g;
import com.bumptech.glide.f_2;
import com.ellania.app.GameApplication;

import java.io.IOException;
import java.io.InputStream;

public class ImageLoader {
    private static final String TAG = "ImageLoadUtil";

    public final static String ASSET_PREFIX = "file:///android_asset/";
    public final static String EMPTY_PATH = "";

    private static ImageLoader instance;
    private com.bumptech.glide.o requestManager;

    private ImageLoader(Context context) {
        requestManager = f_2.c(context.getApplicationContext());
    }

    /**
     * 加载图片图片
     */
    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }

        return instance;
    }

    public void load(String imageUrl, ImageView imageView) {
        if (TextUtils.isEmpty(imageUrl) || imageView == null) {
            return;
        }

        requestManager.b(imageUrl).a(imageView);
    }

    public void loadResource(final @p int drawableRid, ImageView imageView) {
        if (imageView == null) {
            return;
        }

        requestManager.b(Integer.valueOf(drawableRid)).a(imageView);
    }

    public void loadDrawable(@ag Drawable drawable, ImageView imageView) {
        if (imageView == null) {
            return;
        }

        requestManager.b(drawable).a(imageView);
    }

    public void loadWithPlaceholderError(ImageView imageView, String imageUrl, final @p int placeholder, final @p int error) {
        if (!TextUtils.isEmpty(imageUrl) && imageView != null
                && URLUtil.isNetworkUrl(imageUrl)) {
            g options = new g();
            options.h(error);
            options.f(placeholder);
            requestManager.b(imageUrl).a(options).a(imageView);
        }
    }

    public void loadWithPlaceholder(ImageView imageView, String imageUrl, final @p int placeHolder) {
        if (!TextUtils.isEmpty(imageUrl) && imageView != null
                && URLUtil.isNetworkUrl(imageUrl)) {
            g options = new g();
            options.h(placeHolder);
            options.f(placeHolder);
            requestManager.b(imageUrl).a(options).a(imageView);
        }
    }

    public void loadResourceWithPlaceholder(ImageView imageView, final @p int resId, final @p int placeHolder) {
        if (imageView != null) {
            g options = new g();
            options.h(placeHolder);
            options.f(placeHolder);
            requestManager.b(Integer.valueOf(resId)).a(options).a(imageView);
        }
    }

    public void loadResized(final String imageUrl, final ImageView imageView, int width, int height) {
        if (!TextUtils.isEmpty(imageUrl) && imageView != null
                && URLUtil.isNetworkUrl(imageUrl)) {
            g options = new g();
            options.b(width, height);
            requestManager.b(imageUrl).a(options).a(imageView);
        }
    }

    /**
     * 预加载图片
     *
     * @param url url string
     */
    public void preload(@af String url) {
        if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
            f_2.c(GameApplication.getAppContext()).b(url).d();
        }
    }

    /**
     * 预加载图片
     *
     * @param url url string
     * @param w   width
     * @param h   height
     */
    public void preloadSized(@af String url, int w, int h) {
        if (!TextUtils.isEmpty(url) && w > 0 && h > 0) {
            f_2.c(GameApplication.getAppContext()).b(url).c(w, h);
        }
    }

    public void loadRounded(ImageView imageView, String url, final @p int error, int px) {
        if ((!TextUtils.isEmpty(url)) && (imageView != null)
                && URLUtil.isNetworkUrl(url)) {
            g options = new g();
            options.h(error);
            options.f(error);
            if (px > 0) {
                options.b(new RoundedCornersTransformation(px));
            }
            requestManager.b(url).a(options).a(imageView);
        }
    }

    public void loadDrawableRounded(ImageView imageView, @p int drawableRid, final @p int error, int px) {
        if (imageView != null) {
            g options = new g();
            options.h(error);
            options.f(error);
            if (px > 0) {
                options.b(new RoundedCornersTransformation(px));
            }
            f_2.c(GameApplication.getAppContext()).b(GameApplication.getAppContext().getResources().getDrawable(drawableRid)).a(options).a(imageView);
        }
    }


    public void loadWithCallback(ImageView imageView, String imageUrl, final @p int placeholder, final LoadCallback callback) {
        if (!TextUtils.isEmpty(imageUrl) && imageView != null
                && URLUtil.isNetworkUrl(imageUrl)) {
            g options = new g();
            options.h(placeholder);
            options.f(placeholder);
           requestManager.b(imageUrl).a(options).a(new com.bumptech.glide.f.f<Drawable>() {
                @Override
                public boolean a(@ag com.bumptech.glide.c.b.p glideException, Object model,
                        com.bumptech.glide.f.a.n<Drawable> target, boolean isFirstResource) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                    return false;
                }

                @Override
                public boolean a(Drawable resource, Object model, com.bumptech.glide.f.a.n<Drawable> target,
                        com.bumptech.glide.c.a_2 dataSource, boolean isFirstResource) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return false;
                }
            }).a(imageView);
        }
    }

    /**
     * 构建assets文件夹下文件路径
     *
     * @param folderName  folderName文件夹名,如style
     * @param itemUrl     文件url
     * @return assets/folderName/xxxx  形式的路径
     */
    public String buildAssetPath(String folderName, String itemUrl) {
        if (!TextUtils.isEmpty(folderName) && !TextUtils.isEmpty(itemUrl)) {
            return ASSET_PREFIX + folderName + "/" + extractFileName(itemUrl);
        }
        return null;
    }

    /**
     * @return xxxx.png
     */
    private String extractFileName(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return null;
        }

        String result = imgUrl;

        if (imgUrl.startsWith("http:") || imgUrl.startsWith("https:")) {
            int lastSlash = imgUrl.lastIndexOf("/");
            if (lastSlash > 0 && imgUrl.length() > lastSlash) {
                result = imgUrl.substring(lastSlash + 1, imgUrl.length());
            }
        }
        return result;
    }


    public String toCacheKey(String itemUrl) {
        return EMPTY_PATH + sanitizeKey(itemUrl);
    }

    /**
     * 移除所有 "/" 和 ":" 符号
     */
    public String sanitizeKey(String itemUrl) {
        return TextUtils.isEmpty(itemUrl) ? null : itemUrl.replaceAll("/", "")
                .replaceAll(":", "");
    }

    /**
     * 从asset文件夹获取图片
     */
    public Bitmap loadAssetBitmap(Context context, String folderName, String imgUrl) {
        String assertPath = folderName + "/" + extractFileName(imgUrl);
        InputStream is = null;

        Bitmap bitmap = null;
        try {
            is = context.getAssets().open(assertPath); // 加载assets中的下载好的图片
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (IOException e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    /**
     * 自定义图片回调
     */
    public interface LoadCallback {
        /**
         * 成功回调
         */
        void onSuccess();

        /**
         * 失败回调
         */
        void onFailure();
    }

}
