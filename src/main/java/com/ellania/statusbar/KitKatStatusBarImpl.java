/*
 * Colors the status bar on a translucent-status window by adding a tagged View of status-bar
 * height at the top of the decor view and setting its background. The tag lets later calls find
 * and recolor the same View instead of adding another, and lets removeStatusBarView take it out
 * again. The content's first child is then set to fit system windows so it is laid out below the
 * bar.
 */
package com.ellania.statusbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

class KitKatStatusBarImpl implements StatusBarColorSetter {

    private static final String STATUS_BAR_VIEW_TAG = "ghStatusBarView";

    @Override
    @TargetApi(19)
    public void setStatusBarColor(Window window, int color) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            View childView = decorView.findViewWithTag(STATUS_BAR_VIEW_TAG);
            if (childView == null) {
                childView = new View(window.getContext());
                childView.setTag(STATUS_BAR_VIEW_TAG);
                // If the height lookup fails the View is 0 pixels tall and the color does not
                // show.
                int statusBarHeight = getStatusBarHeight(window.getContext());
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                layoutParams.gravity = Gravity.TOP;
                childView.setLayoutParams(layoutParams);
                decorView.addView(childView);
            }

            childView.setBackgroundColor(color);

            StatusBarCompat.setContentFitsSystemWindows(window, true);

        }
    }

    private static int getStatusBarHeight(Context ctx) {
        int statusBarHeight = 0;
        if (ctx != null) {
            Resources res = ctx.getResources();
            // Looks up the platform dimension resource; an id of 0 means not found, leaving the
            // height at 0.
            int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = res.getDimensionPixelSize(resourceId);
            }
        }
        return statusBarHeight;
    }

    public static void removeStatusBarView(Window window){
        if(window != null){
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            View childView = decorView.findViewWithTag(STATUS_BAR_VIEW_TAG);
            if(childView != null){
                decorView.removeView(childView);
            }
        }
    }
}
