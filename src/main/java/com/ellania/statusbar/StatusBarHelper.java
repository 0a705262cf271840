/*
 * Sets a status bar color but swaps pure white for light gray where supportsDarkIcons() returns
 * false; gray scores 188 in StatusBarCompat.calculateLuminance, so light icons are kept on it.
 */
package com.ellania.statusbar;

import android.app.Activity;
import android.graphics.Color;

public class StatusBarHelper {
    public static final int WHITE = Color.parseColor("#ffffff");
    public static final int LIGHT_GRAY = Color.parseColor("#bcbcbc");

    public static void setStatusBarColor(Activity activity, int argbValue){
        if(activity != null){
            // The comparison is exact, so only opaque white 0xFFFFFFFF is replaced; white with
            // another alpha passes through.
            if(!supportsDarkIcons() && argbValue == WHITE){
                argbValue = LIGHT_GRAY;
            }
            StatusBarCompat.setStatusBarColor(activity,argbValue);
        }
    }
    private static boolean supportsDarkIcons() {
        // Above SDK 25 this returns false, so white is always replaced there.
        if(android.os.Build.VERSION.SDK_INT > 25){
            return false;
        }
        if (android.os.Build.VERSION.SDK_INT <= 25 && android.os.Build.VERSION.SDK_INT >= 23) {
            return !android.os.Build.BRAND.equals("DOOV");
        }

        if (android.os.Build.VERSION.SDK_INT >= 19) {
            if (android.os.Build.BRAND.equalsIgnoreCase("Xiaomi")) {
                return true;
            }
            if (android.os.Build.VERSION.SDK_INT >= 21 && android.os.Build.BRAND.equalsIgnoreCase("Meizu")) {
                return true;
            }
        }
        return false;
    }


}
