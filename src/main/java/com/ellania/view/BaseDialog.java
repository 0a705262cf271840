/*
 * Base class for the app's dialogs.
 */
package com.ellania.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

/**
 * Base of the app's dialogs: each gives the layout parameters of its content view.
 */
public abstract class BaseDialog extends Dialog {

    /**
     * Kept for subclasses that inflate views or read resources.
     */
    protected Context context;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * DownloadDialog calls this from its constructor and passes the result to setContentView, so
     * it must not use fields that are set later.
     */
    protected abstract ViewGroup.LayoutParams createLayoutParams();
}
