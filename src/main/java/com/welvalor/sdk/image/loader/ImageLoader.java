/*
 * A single shared loader that puts pictures into ImageViews through Glide. init keeps the
 * application context. displayImage turns DisplayOptions into Glide request options and loads the
 * URI into the view. Any URI string is passed to Glide unchanged.
 */
package com.welvalor.sdk.image.loader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welvalor.sdk.image.options.DisplayOptions;

/**
 * Shows local (file://) pictures in ImageViews, downsampled and off the main thread, through Glide.
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    /**
     * If init was never called, displayImage uses the view's application context instead.
     */
    private Context context;

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept so the loader doesn't hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    public void display(ImageView imageView, String uri) {
        displayImage(imageView, uri, null);
    }

    public void displayImage(ImageView imageView, String uri, DisplayOptions options) {
        RequestOptions requestOptions = new RequestOptions();
        // Without options, Glide shows no placeholder and no error picture.
        if (options != null) {
            requestOptions = requestOptions.placeholder(options.placeholderResId).error(options.errorResId);
        }
        // Loading through an application context ties requests to the app, not to a screen's
        // lifecycle.
        Glide.with(context != null ? context : imageView.getContext().getApplicationContext())
                .load(uri).apply(requestOptions).into(imageView);
    }
}
