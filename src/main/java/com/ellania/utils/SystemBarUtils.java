/*
 * Makes the status bar and navigation bar transparent or translucent according to the API level,
 * and measures their heights so a view can be padded below the status bar. setTransparentStatusBar
 * chooses a flag set by version and falls back to setTranslucentFlag on API 19–20.
 * applyStatusBarPadding reads the height from getStatusBarHeight, which first takes the visible
 * window frame and, when that is still 0, reads a system dimension through reflection.
 * hasNavigationBar and getNavigationBarHeight are separate, so a caller asks whether a bar exists
 * before using its height.
 */
package com.ellania.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ellania.statusbar.StatusBarHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SystemBarUtils {

    @TargetApi(19)
    public static void setTranslucentStatus(Activity activity) {
        if (activity != null) {
            Window win = activity.getWindow();
            // The translucent-status flag exists only from API 19, so older versions leave the
            // window unchanged.
            if (null != win && Build.VERSION.SDK_INT >= 19) {
                win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (activity != null) {
            // Coloring is done by StatusBarHelper; this wrapper only drops a null activity.
            StatusBarHelper.setStatusBarColor(activity, color);
        }
    }

    /**
     * 设置透明状态栏
     * @param window window
     */
    public static void setTransparentStatusBar(Window window) {
        if (null == window)
            return;

        if (Build.VERSION.SDK_INT >= 24) {
            // The layout flags that draw content under the status bar are applied only from API
            // 24, so on 21–23 this call changes the bar colors without pushing the layout under
            // the bar.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flags are cleared first, because while they are set the system draws
            // its own scrim and the transparent colors set below would not show.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);//导航栏也要设置
        } else if (Build.VERSION.SDK_INT >= 19) {
            //去掉标题栏并全屏
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // requestFeature works only before the content view is set, so on API 19–20 this
            // method must run before setContentView, or the framework throws.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            //设置半透明状态栏
            setTranslucentFlag(window, true);
        }
    }

    @TargetApi(19)
    public static void setTranslucentFlag(Window window, boolean on) {
        if (window != null) {
            WindowManager.LayoutParams winParams = window.getAttributes();
            int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                // The flag is changed on the current attributes, and setAttributes below is what
                // pushes the change to the window; "on" ORs the bit in and "off" masks it out.
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            window.setAttributes(winParams);
        }
    }

    /**
     * 给view添加状态栏高度padding,沉浸式状态栏
     * @param view view
     */
    public static void applyStatusBarPadding(View view) {
        if (view != null) {
            int statusBarHeight = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//19
                // The cast means the view's context must be an Activity; a view inflated with some
                // other context throws ClassCastException here.
                statusBarHeight = SystemBarUtils.getStatusBarHeight((Activity) view.getContext());
                // Top padding is replaced, not added to, so calling this twice does not double the
                // padding.
                view.setPadding(view.getPaddingLeft(), statusBarHeight, view.getPaddingRight(), view.getPaddingBottom());
                //view 高度是固定的
                if (view.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT
                        && view.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    // A fixed height grows so the content keeps its room, e.g. 144px plus a 72px
                    // bar gives 216; this grows again on each call, and getLayoutParams must not
                    // be null.
                    view.getLayoutParams().height += statusBarHeight;
                }
            }
            else {
                // Below API 19 the status bar is not overlaid, so any top padding is reset to 0.
                view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), view.getPaddingBottom());
            }
        }
    }

    /**
     * 获取屏幕状态栏高度
     * <p>先从窗口可见区域获取，为0时通过反射读取系统的status_bar_height。</p>
     *
     * @param activity Activity
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Activity activity) {
        int statusBarHeight = 0;
        if (activity != null) {
            Rect r = new Rect();
            Window window = activity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(r);
            // The frame top is 0 before the first layout pass or when the window is full screen,
            // which triggers the reflection fallback.
            statusBarHeight = r.top;

            if (statusBarHeight == 0) {
                try {
                    Class<?> c = Class.forName("com.android.internal.R$dimen");
                    Object obj = c.newInstance();
                    Field field = c.getField("status_bar_height");
                    // The field holds the resource id of the system status_bar_height dimension,
                    // which is then read in pixels from the app's resources.
                    int resourceId = Integer.parseInt(field.get(obj).toString());
                    statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
                } catch (ClassNotFoundException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                catch (IllegalAccessException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (InstantiationException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (NumberFormatException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (IllegalArgumentException e) {
                    ThrowableExtension.printStackTrace(e);
                }catch (SecurityException e) {
                    ThrowableExtension.printStackTrace(e);
                }catch (NoSuchFieldException e) {
                    // Only these exception types are caught; any other thrown by the reflection
                    // reaches the caller, and a caught failure returns 0.
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        return statusBarHeight;
    }

    /**
     * 通过系统配置config_showNavigationBar和系统属性qemu.hw.mainkeys，判断是否存在虚拟导航栏
     */
    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        if (context != null) {
            Resources resources = context.getResources();
            //系统bool中定义了config_showNavigationBar
            int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                // The system config gives the default; the property read below may override it.
                hasNavigationBar = resources.getBoolean(id);
            }
            try {
                Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method m = systemPropertiesClass.getMethod("get", String.class);
                // get is static, so the receiver passed to invoke is ignored.
                String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
                // "1" turns the answer to false and "0" to true; a missing or other value keeps
                // the config answer, and any reflection failure is ignored silently.
                if ("1".equals(navBarOverride)) {
                    hasNavigationBar = false;
                }
                else if ("0".equals(navBarOverride)){
                    hasNavigationBar = true;
                }
            } catch (Exception e) {
            }
        }
        return hasNavigationBar;
    }

    /**
     * 获取虚拟导航栏高度
     */
    public static int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;
        if (context != null) {
            Resources resources = context.getResources();
            int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0) {
                // The size is returned even when no bar is shown, so this doesn't tell whether a
                // bar exists; hasNavigationBar answers that.
                navigationBarHeight = resources.getDimensionPixelSize(id);
            }
        }
        return navigationBarHeight;
    }

    /**
     * decorView的Y不为0时重置为0
     * @param window window
     */
    @TargetApi(11)
    public static void resetDecorViewOffset(Window window) {
        if (null != window) {
            View decorView = window.getDecorView();
            // getY and setY exist only from API 11, and the write is skipped when the offset is
            // already 0.
            if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                    && decorView.getY() != 0) {
                decorView.setY(0);
            }
        }
    }
}
