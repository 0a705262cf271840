/*
 * Offers short and long toasts through one private show method that reads the context at call time
 * and either shows at once or posts to a main-looper Handler.
 */
package com.zendevan.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toasts without a context: they use the application context kept by PreferenceUtils.setKeepAlive
 * (UserSdk.init) and always show on the main thread. Empty texts and calls before init show nothing.
 */
public class ToastUtils {

    /**
     * Bound to the main looper when the class loads, so posted toasts run on the UI thread
     * whichever thread called.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showShort(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final String text, final int duration) {
        // Read once into a final local so the posted Runnable uses this same context even if
        // appContext changes before it runs.
        final Context context = PreferenceUtils.appContext;
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Already on the main thread, so it shows at once instead of waiting a loop turn.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }
}
