/*
 * Mirrors the progress of Volley's image view into two caller-supplied views. setImageUrl shows
 * the loading view, a non-null bitmap hides both, and the special failure drawable shows the
 * failed view. A failure is recognised by object identity with the drawable installed in
 * setStateViews.
 */
package com.welvalor.sdk.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's NetworkImageView plus a loading view shown while the picture loads and a failed view
 * shown when it can't be loaded.
 */
public class NetworkImageView extends com.android.volley.toolbox.NetworkImageView {

    private View loadingView;
    private View failedView;
    private Drawable failedImage;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStateViews(View loadingView, View failedView) {
        this.loadingView = loadingView;
        this.failedView = failedView;
        // A fresh transparent drawable for each view is an instance nothing else sets, so the
        // identity test below can tell a failure from any other drawable.
        failedImage = new ColorDrawable(Color.TRANSPARENT);
        setErrorImageDrawable(failedImage);
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        showState(true, false);
        super.setImageUrl(url, imageLoader);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        if (bitmap != null) {
            showState(false, false);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Until setStateViews runs, failedImage is null; the null check keeps a null drawable from
        // counting as a failure.
        if (drawable != null && drawable == failedImage) {
            showState(false, true);
        }
    }

    private void showState(boolean loading, boolean failed) {
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (failedView != null) {
            failedView.setVisibility(failed ? View.VISIBLE : View.GONE);
        }
    }
}
