/*
 * Status bar coloring strategy; StatusBarCompat picks one implementation per process.
 */
package com.ellania.statusbar;

import android.view.Window;

interface StatusBarColorSetter {
    void setStatusBarColor(Window window, int color);
}
