/*
 * Static UI helpers for the login screens: showing and dismissing the shared loading dialog
 * through LoadingDialogHelper with exceptions swallowed, a time-based throttle, and builders for
 * button colour lists and pressed/normal backgrounds. The throttle keeps a single timestamp for
 * the whole process, so every caller shares one window.
 */
package com.zendevan;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * UI 工具辅助类
 */
public class UiHelper {

    /**
     * Millisecond time of the last call to isThrottled that was not throttled; it starts at 0.
     */
    private static long lastCheckTime;

    private UiHelper() {
    }

    public static void showLoading(Activity activity, String message) {
        // A null activity is ignored, and a failure inside LoadingDialogHelper is printed and
        // swallowed so the caller carries on.
        if (activity == null) return;
        try {
            LoadingDialogHelper.showLoading(activity, message);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Dismisses the loading dialog only when one is showing. Exceptions are caught, as in showLoading.
     */
    public static void dismissLoading() {
        try {
            if (LoadingDialogHelper.isLoadingShowing()) {
                LoadingDialogHelper.dismissLoading();
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Example with threshold 500: calls at 1000, 1300 and 1600 give false, true, false, because
     * the throttled call at 1300 does not move lastCheckTime. A delta of zero or less, as in two
     * calls in the same millisecond, is not throttled and resets the timestamp.
     */
    public static boolean isThrottled(long threshold) {
        long now = System.currentTimeMillis();
        long delta = now - lastCheckTime;
        if (0 < delta && delta < threshold) {
            return true;
        }
        lastCheckTime = now;
        return false;
    }

    public static ColorStateList createButtonColorList(int normalColor, int pressedColor, int focusedColor, int disabledColor) {
        // ColorStateList takes the first matching row, so order decides the colour: a disabled,
        // unfocused view in a focused window reaches the window_focused row and gets
        // disabledColor.
        int[] colors = new int[]{pressedColor, focusedColor, normalColor, focusedColor, disabledColor, normalColor};
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                new int[]{android.R.attr.state_enabled, android.R.attr.state_focused},
                new int[]{android.R.attr.state_enabled},
                new int[]{android.R.attr.state_focused},
                new int[]{android.R.attr.state_window_focused},
                new int[]{}
        };
        return new ColorStateList(states, colors);
    }

    public static StateListDrawable createButtonBackground(Context context, int colorNormal, int colorPressed) {
        if (context == null) return null;
        StateListDrawable stateListDrawable = new StateListDrawable();

        // mutate stops setColor from recolouring other users of this resource; the cast needs a
        // shape drawable.
        GradientDrawable pressedGradient = (GradientDrawable) context.getResources()
                .getDrawable(R.drawable.login_btn_enable_belongto_uc2345).mutate();
        pressedGradient.setColor(colorPressed);
        // Pressed goes first because StateListDrawable uses the first match; the negated attribute
        // matches any unpressed state.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedGradient);

        GradientDrawable normalGradient = (GradientDrawable) context.getResources()
                .getDrawable(R.drawable.login_btn_enable_belongto_uc2345).mutate();
        normalGradient.setColor(colorNormal);
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalGradient);

        return stateListDrawable;
    }

    public static StateListDrawable createGetMsgButtonBackground(Context context, int colorNormal, int colorPressed) {
        if (context == null) return null;
        StateListDrawable stateListDrawable = new StateListDrawable();

        GradientDrawable pressedGradient = (GradientDrawable) context.getResources()
                .getDrawable(R.drawable.shape_kxw_getmsg_enable_press_bg_belongto_uc2345).mutate();
        pressedGradient.setColor(colorPressed);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedGradient);

        GradientDrawable normalGradient = (GradientDrawable) context.getResources()
                .getDrawable(R.drawable.shape_kxw_getmsg_enable_bg_belongto_uc2345).mutate();
        normalGradient.setColor(colorNormal);
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalGradient);

        return stateListDrawable;
    }

}
