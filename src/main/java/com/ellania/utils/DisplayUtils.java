/*
 * Converts between dp, sp and pixels, measures views and text, and reads screen size, density and
 * status bar height. Conversions take their scale factors from the given context's display
 * metrics. Screen size uses the system resources, and the dimension and color lookups use the
 * application instance, so those need no context. Null views or contexts give 0 instead of
 * throwing.
 */
package com.ellania.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ellania.app.GameApplication;

import java.lang.reflect.Field;

/**
 *  显示工具
 */

public class DisplayUtils {

    public static int screenWidth(){
        // Reads the system-wide display metrics, so no context is required.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight(){
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** 根据屏幕密度，将设备独立像素转化为渲染像素（物理像素）
     * @param dipValue 独立设备像素
     * @return 渲染像素（物理像素）
     */
    public static int dipToPx(@NonNull Context context, float dipValue){
        if(context == null){
            return 0;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values: 10
        // dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dipValue * scale + 0.5f);
    }

    /** 根据屏幕密度，将渲染像素（物理像素）转化为独立设备像素
     * @param pxValue 渲染像素（物理像素）
     * @return 独立设备像素
     */
    public static int pxToDip(@NonNull Context context, float pxValue){
        if(context == null){
            return 0;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dipToPx with the same rounding: 28 px at density 2.75 gives about 10.18 +
        // 0.5, cast to 10.
        return (int) (pxValue / scale + 0.5f);
    }

    /** 根据字体缩放系数，将字体独立像素转化为渲染像素（物理像素）
     * @param spValue 字体独立像素
     * @return 渲染像素（物理像素）
     */
    public static int spToPx(@NonNull Context context, float spValue){
        if(context == null){
            return 0;
        }
        // scaledDensity also carries the user's font size setting, so sp values scale with it
        // while dp values do not.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    /** 根据字体缩放系数，将渲染像素（物理像素）转化为字体独立像素
     * @param pxValue 渲染像素（物理像素）
     * @return 字体独立像素
     */
    public static int pxToSp(@NonNull Context context, float pxValue){
        if(context == null){
            return 0;
        }
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Same rounding as pxToDip, but divided by scaledDensity so the result follows the font
        // size setting.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取控件的测量宽度（像素）
     * @param view   控件
     * @return 以像素为单位的宽度尺寸
     */
    public static int measuredWidth(@NonNull View view){
        if(view == null){
            return 0;
        }
        // (1 << 30) - 1 is the largest size a MeasureSpec can hold, because its top two bits
        // encode the mode; AT_MOST lets the view take its wrap size up to that bound. This call
        // replaces the view's current measured size.
        view.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize((1 << 30) - 1), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize((1 << 30) - 1), View.MeasureSpec.AT_MOST));
        return view.getMeasuredWidth();
    }

    /**
     * 获取指定id的尺寸（像素）
     * @param dimenId id
     * @return 以像素为单位的尺寸
     */
    public static int getDimensionPixels(@DimenRes int dimenId){
        // Uses the application instance's resources, so the value follows the application
        // configuration rather than any activity's.
        return GameApplication.getInstance().getResources().getDimensionPixelSize(dimenId);
    }

    /**
     * 获取控件的测量高度（像素）
     * @param view   控件
     * @return 以像素为单位的高度尺寸
     */
    public static int measuredHeight(@NonNull View view){
        if(view == null){
            return 0;
        }
        // Measures the same way as measuredWidth; one measure call computes both dimensions.
        view.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize((1 << 30) - 1), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize((1 << 30) - 1), View.MeasureSpec.AT_MOST));
        return view.getMeasuredHeight();
    }

    /**
     * 获取文本的显示宽度（像素）
     * @param text   文本
     * @param textSize   文字大小
     * @return   宽度
     */
    public static int textWidth(String text, float textSize){
        int width = 0;
        // Null or empty text returns 0 without creating a Paint.
        if(!TextUtils.isEmpty(text)){
            Paint paint = new Paint();
            paint.setTextSize(textSize);
            Rect rect = new Rect();
            // getTextBounds gives the tight box around the drawn glyphs, which can be narrower
            // than the advance width from measureText.
            paint.getTextBounds(text,0,text.length(),rect);
            width = rect.width();
        }
        return width;
    }

    /**
     * 获取当前DPI
     * @param context context
     * @return dpi
     */
    public static int getDensityDpi(@NonNull Context context){
        int density_dpi = 0;
        if(context != null){
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
                density_dpi = metrics.densityDpi; // 获取屏幕密度dpi
            } catch (Exception e) {
                // Any failure, such as a missing window service, yields 0.
                ThrowableExtension.printStackTrace(e);
                density_dpi = 0;
            }
        }
        return density_dpi;
    }

    /**
     * 获取通知栏高度
     *
     * @param activity Activity
     * @return 通知栏高度
     */
    public static int statusBarHeight(Activity activity) {
        int statusBarHeight = 0;
        if (activity != null) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // The visible frame's top is the space taken above the content. It is 0 before the
            // window is laid out or when no status bar shows, and that case triggers the fallback
            // below.
            statusBarHeight = frame.top;
            if (statusBarHeight == 0) {
                Class<?> c;
                try {
                    // The fallback reads the platform's internal status_bar_height dimension id by
                    // reflection and converts it to pixels; every failure is caught and leaves the
                    // result at 0.
                    c = Class.forName("com.android.internal.R$dimen");
                    Object obj = c.newInstance();
                    Field field = c.getField("status_bar_height");
                    int resourceId = Integer.parseInt(field.get(obj).toString());
                    statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
                } catch (ClassNotFoundException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (IllegalAccessException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (InstantiationException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (NumberFormatException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (IllegalArgumentException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (SecurityException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (NoSuchFieldException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

        return statusBarHeight;
    }

    /**
     * 根据给定的资源标识获取其对应的颜色值
     *
     * @param resourceId 资源标识
     * @return 颜色值
     */
    public static int getColor(@ColorRes int resourceId){
        // ContextCompat resolves the color on every API level, using the application instance as
        // context.
        return ContextCompat.getColor(GameApplication.getInstance(),resourceId);
    }
}
