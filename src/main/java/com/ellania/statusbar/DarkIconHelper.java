/*
 * Switches status bar icons between dark and light for a window, picking one DarkIconSetter in a
 * static initializer from manufacturer checks and SDK level. On SDK 23 and later the platform
 * light-status-bar flag is used, followed by a reflective extra-flag call when isMiui() matches.
 * Below 23 it uses the reflective call for isMiui() devices, a reflective field edit for isMeizu()
 * devices, or nothing. The choice is made once at class load and kept for the process.
 */
package com.ellania.statusbar;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

class DarkIconHelper {

    /**
     * Every branch of the static block below assigns this, so setDarkStatusIcon never sees null.
     */
    private static DarkIconSetter impl;

    static {
        if (MiuiDarkIconImpl.isMiui()) {
            if (Build.VERSION.SDK_INT >= 23) {
                // Applies the platform flag first and then the extra flag, so the window receives
                // both.
                impl = new Api23DarkIconImpl(){
                    private DarkIconSetter miuiImpl = new MiuiDarkIconImpl();
                    @Override
                    public void setDarkIcon(Window window, boolean darkIcon) {
                        super.setDarkIcon(window,darkIcon);
                        miuiImpl.setDarkIcon(window,darkIcon);
                    }
                };
            } else {
                impl = new MiuiDarkIconImpl();
            }
        }else {
            if (Build.VERSION.SDK_INT >= 23) {
                impl = new Api23DarkIconImpl();
            } else {
                if (MeizuDarkIconImpl.isMeizu()) {
                    impl = new MeizuDarkIconImpl();
                } else {
                    // On this path dark icons are not changed at all.
                    impl = new DarkIconSetter() {
                        @Override
                        public void setDarkIcon(Window window, boolean darkIcon) {

                        }
                    };
                }
            }
        }
    }

    static void setDarkStatusIcon(Window window, boolean darkIcon) {
        impl.setDarkIcon(window, darkIcon);
    }

    interface DarkIconSetter {
        void setDarkIcon(Window window, boolean darkIcon);
    }

    private static class MiuiDarkIconImpl implements DarkIconSetter {

        private static final String MIUI_VERSION_CODE_PROP = "ro.miui.ui.version.code";
        private static final String MIUI_VERSION_NAME_PROP = "ro.miui.ui.version.name";
        private static final String MIUI_STORAGE_PROP = "ro.miui.internal.storage";

        static boolean isMiui() {
            String mf = android.os.Build.MANUFACTURER;
            return !TextUtils.isEmpty(mf) && mf.equalsIgnoreCase("xiaomi");
        }

        @Override
        public void setDarkIcon(Window window, boolean darkIcon) {
            Class clazz = window.getClass();
            int value = 0;
            int darkModeFlag = 0;
            try {
                // On builds without this class, forName throws and the catch leaves the window
                // unchanged.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The flag is a static field, so the object passed to getInt is ignored.
                darkModeFlag = field.getInt(layoutParams);
                Method method = clazz.getMethod("setExtraFlags", int.class, int.class);
                //设置值，两个参数都是 int 类型，第一个参数是设置的值，第二个参数是掩码
                value = darkIcon ? darkModeFlag : 0;
                // The second argument is a mask: with darkIcon false the value is 0 and only the
                // flag bit is cleared.
                method.invoke(window, value, darkModeFlag);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    private static class Api23DarkIconImpl implements DarkIconSetter {
        @Override
        @TargetApi(11)
        public void setDarkIcon(Window window, boolean darkIcon) {
            //设置状态栏字体和图标为深色
            View decorView = window.getDecorView();
            // Starts from the current flags so every visibility flag except the light-status-bar
            // bit is kept.
            int ui = decorView.getSystemUiVisibility();
            // Below SDK 23 the flags are written back unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (darkIcon) {
                    // A light status bar makes the platform draw dark icons, so darkIcon true sets
                    // the bit and false clears it.
                    ui = ui | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    ui = ui & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
            decorView.setSystemUiVisibility(ui);
        }
    }

    private static class MeizuDarkIconImpl implements DarkIconSetter {

        static boolean isMeizu() {
            String mf = android.os.Build.MANUFACTURER;
            return !TextUtils.isEmpty(mf) && mf.equalsIgnoreCase("meizu");
        }

        @Override
        public void setDarkIcon(Window window, boolean darkIcon) {
            //修改魅族状态栏字体颜色
            WindowManager.LayoutParams lp = window.getAttributes();
            try {
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The bit is a static constant, hence null as the object; meizuFlags belongs to
                // each LayoutParams, so it is read from lp.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (darkIcon) {
                    value |= bit;
                } else {
                    value &= (~bit);
                }
                meizuFlags.setInt(lp, value);
                // Writing lp back is what makes the window apply the changed flags.
                window.setAttributes(lp);
                darkFlag.setAccessible(false);
                meizuFlags.setAccessible(false);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

}
