/*
 * Loads images into ImageViews through one Glide RequestManager tied to the application context,
 * with variants for URLs, drawable resources, placeholders, fixed sizes, rounded corners and load
 * callbacks. Most URL variants act only on a non-empty http or https URL and a non-null view, and
 * otherwise return without reporting anything. It also builds paths inside the app's assets folder
 * from a folder name and an image URL, turns URLs into cache keys by removing slashes and colons,
 * and decodes asset images straight to Bitmaps.
 */
package com.ellania.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ellania.app.GameApplication;

import java.io.IOException;
import java.io.InputStream;

public class ImageLoader {
    private static final String TAG = "ImageLoadUtil";

    public final static String ASSET_PREFIX = "file:///android_asset/";
    public final static String EMPTY_PATH = "";

    /**
     * Created on the first getInstance call and kept for the process, so later calls ignore their
     * context argument.
     */
    private static ImageLoader instance;
    private RequestManager requestManager;

    private ImageLoader(Context context) {
        // The application context keeps the manager free of any single screen's lifecycle, which a
        // process-wide instance needs.
        requestManager = Glide.with(context.getApplicationContext());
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

        requestManager.load(imageUrl).into(imageView);
    }

    /**
     * Boxing to Integer makes Glide treat the value as a resource id rather than as a string
     * model.
     */
    public void loadResource(final @DrawableRes int drawableRid, ImageView imageView) {
        if (imageView == null) {
            return;
        }

        requestManager.load(Integer.valueOf(drawableRid)).into(imageView);
    }

    public void loadDrawable(@Nullable Drawable drawable, ImageView imageView) {
        if (imageView == null) {
            return;
        }

        requestManager.load(drawable).into(imageView);
    }

    public void loadWithPlaceholderError(ImageView imageView, String imageUrl, final @DrawableRes int placeholder, final @DrawableRes int error) {
        // Non-network strings such as asset or file paths are rejected here and never loaded. The
        // placeholder shows while loading, and the error drawable replaces it on failure.
        if (!TextUtils.isEmpty(imageUrl) && imageView != null
                && URLUtil.isNetworkUrl(imageUrl)) {
            RequestOptions options = new RequestOptions();
            options.error(error);
            options.placeholder(placeholder);
            requestManager.load(imageUrl).apply(options).into(imageView);
        }
    }

    public void loadWithPlaceholder(ImageView imageView, String imageUrl, final @DrawableRes int placeHolder) {
        if (!TextUtils.isEmpty(imageUrl) && imageView != null
                && URLUtil.isNetworkUrl(imageUrl)) {
            RequestOptions options = new RequestOptions();
            // The same drawable serves as both the placeholder and the error image.
            options.error(placeHolder);
            options.placeholder(placeHolder);
            requestManager.load(imageUrl).apply(options).into(imageView);
        }
    }

    public void loadResourceWithPlaceholder(ImageView imageView, final @DrawableRes int resId, final @DrawableRes int placeHolder) {
        if (imageView != null) {
            RequestOptions options = new RequestOptions();
            options.error(placeHolder);
            options.placeholder(placeHolder);
            requestManager.load(Integer.valueOf(resId)).apply(options).into(imageView);
        }
    }

    public void loadResized(final String imageUrl, final ImageView imageView, int width, int height) {
        if (!TextUtils.isEmpty(imageUrl) && imageView != null
                && URLUtil.isNetworkUrl(imageUrl)) {
            RequestOptions options = new RequestOptions();
            // override fixes the decoded size in pixels, whatever the size of the view.
            options.override(width, height);
            requestManager.load(imageUrl).apply(options).into(imageView);
        }
    }

    /**
     * 预加载图片
     *
     * @param url url string
     */
    public void preload(@NonNull String url) {
        if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
            // Uses a request manager on the application context rather than the stored one.
            // preload fills Glide's caches without any target view.
            Glide.with(GameApplication.getAppContext()).load(url).preload();
        }
    }

    /**
     * 预加载图片
     *
     * @param url url string
     * @param w   width
     * @param h   height
     */
    public void preloadSized(@NonNull String url, int w, int h) {
        // Unlike preload, any non-empty string is accepted here, and a zero or negative size skips
        // the call.
        if (!TextUtils.isEmpty(url) && w > 0 && h > 0) {
            Glide.with(GameApplication.getAppContext()).load(url).preload(w, h);
        }
    }

    public void loadRounded(ImageView imageView, String url, final @DrawableRes int error, int radiusDp) {
        if ((!TextUtils.isEmpty(url)) && (imageView != null)
                && URLUtil.isNetworkUrl(url)) {
            RequestOptions options = new RequestOptions();
            options.error(error);
            options.placeholder(error);
            // A radius of zero or less leaves the image unrounded. A positive radius is in dp and
            // is converted to pixels by the transformation, which center-crops before rounding.
            if (radiusDp > 0) {
                options.transform(new RoundedCornersTransformation(radiusDp));
            }
            requestManager.load(url).apply(options).into(imageView);
        }
    }

    public void loadDrawableRounded(ImageView imageView, @DrawableRes int drawableRid, final @DrawableRes int error, int radiusDp) {
        if (imageView != null) {
            RequestOptions options = new RequestOptions();
            options.error(error);
            options.placeholder(error);
            if (radiusDp > 0) {
                options.transform(new RoundedCornersTransformation(radiusDp));
            }
            // The resource is first resolved to a Drawable through the application's resources,
            // and that Drawable is then passed to Glide with the same options.
            Glide.with(GameApplication.getAppContext()).load(GameApplication.getAppContext().getResources().getDrawable(drawableRid)).apply(options).into(imageView);
        }
    }


    public void loadWithCallback(ImageView imageView, String imageUrl, final @DrawableRes int placeholder, final LoadCallback callback) {
        if (!TextUtils.isEmpty(imageUrl) && imageView != null
                && URLUtil.isNetworkUrl(imageUrl)) {
            RequestOptions options = new RequestOptions();
            options.error(placeholder);
            options.placeholder(placeholder);
           // Both listener methods return false, so Glide still sets the loaded image or the error
           // drawable on the view after the callback runs. The callback may be null.
           requestManager.load(imageUrl).apply(options).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException glideException, Object model,
                        Target<Drawable> target, boolean isFirstResource) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                        DataSource dataSource, boolean isFirstResource) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return false;
                }
            }).into(imageView);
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

        // Only http and https URLs are cut down to the part after the last slash, and any other
        // string passes through whole. A URL that ends in a slash trims to an empty name.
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
        // AssetManager.open takes a path relative to the assets root, so ASSET_PREFIX is not added
        // here.
        String assetPath = folderName + "/" + extractFileName(imgUrl);
        InputStream is = null;

        Bitmap bitmap = null;
        try {
            is = context.getAssets().open(assetPath); // 加载assets中的下载好的图片
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // ARGB_8888 keeps alpha and full color. decodeStream returns null for data it cannot
            // decode, and a failed open also leaves the result null.
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (IOException e) {
        } finally {
            // The stream is closed on every path, and errors from close are ignored.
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
