/*
 * Colors the status bar through the platform API: clears FLAG_TRANSLUCENT_STATUS, adds
 * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, which setStatusBarColor needs to take effect, then clears any
 * foreground on the content view.
 */
package com.ellania.statusbar;

import android.annotation.TargetApi;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

class MarshmallowStatusBarImpl implements StatusBarColorSetter {

    @Override
    @TargetApi(23)
    public void setStatusBarColor(Window window, int color) {
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_STATUS);

            window.addFlags(WindowManager.LayoutParams
                    .FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            View contentView = window.findViewById(android.R.id.content);
            if(contentView != null){
                contentView.setForeground(null);
            }
        }
    }
}
