/*
 * Fluent builder that collects the picker options and launches ImageSelectActivity for a result.
 * newBuilder creates a fresh builder and stores it in a static field. Each setter changes its own
 * fields and returns that stored builder, and start packs the fields into the activity's extras.
 * The caller gets the selection back in onActivityResult under EXTRA_SELECT_RESULT, with the
 * request code passed to start.
 */
package com.welvalor.sdk.activity;

import static com.welvalor.sdk.activity.ImageSelectActivity.DEFAULT_MAX_SELECT_COUNT;
import static com.welvalor.sdk.activity.ImageSelectActivity.EXTRA_MAX_SELECT_COUNT;
import static com.welvalor.sdk.activity.ImageSelectActivity.EXTRA_ORIGIN_LIST;
import static com.welvalor.sdk.activity.ImageSelectActivity.EXTRA_SELECT_COUNT_MODE;
import static com.welvalor.sdk.activity.ImageSelectActivity.EXTRA_SHOW_CAMERA;
import static com.welvalor.sdk.activity.ImageSelectActivity.SELECT_MODE_MULTI;
import static com.welvalor.sdk.activity.ImageSelectActivity.SELECT_MODE_SINGLE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welvalor.sdk.model.ImageItem;

import java.util.ArrayList;

public class ImageSelectBuilder {

    private ArrayList<ImageItem> originList;
    private boolean showCamera = false;
    /**
     * These defaults match the activity's own fallbacks for missing extras: multi mode, no camera
     * and DEFAULT_MAX_SELECT_COUNT.
     */
    private int maxSelectCount = DEFAULT_MAX_SELECT_COUNT;
    private int selectMode = SELECT_MODE_MULTI;
    /**
     * Every setter returns this field rather than this, so the object it hands back is the builder
     * most recently created by newBuilder.
     */
    private static ImageSelectBuilder instance;

    private ImageSelectBuilder() {
    }

    public static ImageSelectBuilder newBuilder() {
        instance = new ImageSelectBuilder();
        return instance;
    }

    public ImageSelectBuilder setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return instance;
    }

    public ImageSelectBuilder setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
        return instance;
    }

    public ImageSelectBuilder setSingleMode() {
        this.selectMode = SELECT_MODE_SINGLE;
        return instance;
    }

    public ImageSelectBuilder setMultiMode() {
        this.selectMode = SELECT_MODE_MULTI;
        return instance;
    }

    public ImageSelectBuilder setOriginList(ArrayList<ImageItem> originList) {
        this.originList = originList;
        return instance;
    }

    public void start(Activity activity, int requestCode) {
        // The result arrives in the given activity's onActivityResult, tagged with requestCode.
        activity.startActivityForResult(createIntent(activity), requestCode);
    }

    private Intent createIntent(Context context) {
        Intent intent = new Intent(context, ImageSelectActivity.class);
        intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(EXTRA_MAX_SELECT_COUNT, maxSelectCount);
        // Left out when null; the activity then reads a null list and starts with nothing
        // preselected.
        if (originList != null) {
            intent.putExtra(EXTRA_ORIGIN_LIST, originList);
        }
        intent.putExtra(EXTRA_SELECT_COUNT_MODE, selectMode);
        return intent;
    }

}
