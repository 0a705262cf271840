/*
 * Sets meizuDetected, read by StatusBarCompat.applyStatusBar, only when Build lacks hasSmartBar
 * and BRAND matches case-sensitively; once true it stays true.
 */
package com.ellania.statusbar;

import android.os.Build;

public class MeizuDetector {
    static boolean meizuDetected = false;

    public static void detectMeizu() {
        try {
            Build.class.getMethod("hasSmartBar");
        } catch (NoSuchMethodException e) {
            meizuDetected |= Build.BRAND.contains("Meizu");
        }
    }
}
