/*
 * Picks a StatusBarColorSetter by SDK level at class load and applies a status bar color together
 * with a matching icon shade from DarkIconHelper. SDK 23 to 25 use the platform color API, below
 * 19 a setter that does nothing, and every other level, 19 to 22 and above 25, the KitKat overlay
 * View. Fullscreen windows, and all windows once MeizuDetector has set its flag, are left
 * uncolored, with any overlay removed.
 */
package com.ellania.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarCompat {
    private static final String TAG = "StatusBarCompat";

    static StatusBarColorSetter statusBarImpl;

    static {
        if (Build.VERSION.SDK_INT <= 25 && Build.VERSION.SDK_INT >= 23) {
            statusBarImpl = new MarshmallowStatusBarImpl();
        } else if (Build.VERSION.SDK_INT < 19 && Build.VERSION.SDK_INT < 25) {

            statusBarImpl = new StatusBarColorSetter() {
                @Override
                public void setStatusBarColor(Window window, int color) {

                }
            };

        } else {
            statusBarImpl = new KitKatStatusBarImpl();
        }

    }

    private static boolean isHuawei(){
        String mf =  android.os.Build.MANUFACTURER;
        return !TextUtils.isEmpty(mf) && mf.equalsIgnoreCase("huawei");
    }

    private static boolean isDoov(){
        String mf =  android.os.Build.MANUFACTURER;
        return !TextUtils.isEmpty(mf) && mf.equalsIgnoreCase("DOOV");
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // Icons turn dark only for very bright colors: white scores 255 and gets dark icons,
        // #bcbcbc scores 188 and keeps light ones.
        setStatusBar(activity,color,calculateLuminance(color) > 225);
    }

    public static int calculateLuminance(int color) {
        // The weights add up to 128, so shifting right by 7 divides by 128 and keeps the result in
        // 0 to 255.
        return (Color.red(color)*38 +
                Color.green(color)*75 +
                Color.blue(color)*15) >> 7;
    }

    public static void setStatusBar(Activity activity, int color,boolean darkStatusIcon){
        if(activity != null){
            applyStatusBar(activity.getWindow(), color, darkStatusIcon);
        }
    }

    public static void applyStatusBar(Window window, int color,boolean darkStatusIcon){
        if (window != null) {
            //全屏模式下，不进行调整
            final boolean fullScreen = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0;

            if(fullScreen || MeizuDetector.meizuDetected){
                //全屏或魅族，移除添加的状态栏视图
                if(statusBarImpl instanceof KitKatStatusBarImpl){
                    // Only the KitKat setter adds a View to the window, so only it has anything to
                    // remove.
                    KitKatStatusBarImpl.removeStatusBarView(window);
                }
            }else{
                statusBarImpl.setStatusBarColor(window, color);
                DarkIconHelper.setDarkStatusIcon(window,darkStatusIcon);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void setContentFitsSystemWindows(Window window, boolean fitSystemWindows) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (window != null) {
                ViewGroup parent = window.findViewById(android.R.id.content);
                View childView = parent.getChildAt(0);
                if (childView != null) {
                    childView.setFitsSystemWindows(fitSystemWindows);
                }
            }
        }
    }

    public static void setLightStatusIcon(Window window,boolean lightStatus){
        // The flag is passed straight through as darkIcon, so true gives dark icons.
        DarkIconHelper.setDarkStatusIcon(window,lightStatus);
    }

}
