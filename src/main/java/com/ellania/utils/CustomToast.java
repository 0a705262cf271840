/*
 * Shows short text messages as Android toasts, either the platform's plain toast or one inflated
 * from the view_custom_toast layout with its tv_custom_toast1 text view. The static helpers
 * silently do nothing for a null context or empty text. The centered helper keeps one static toast
 * and rewrites its text, so a new message replaces the visible one instead of queuing behind it.
 * The makeCustomToast factories always build on the GameApplication application context and return
 * an unshown toast for the caller to show. Instances of the class keep their inflated text view,
 * so each show call only changes the text and duration.
 */
package com.ellania.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ellania.R;
import com.ellania.app.GameApplication;

public class CustomToast extends Toast {

    private View view;
    private TextView textView;

    //保存自定义布局
    public CustomToast(Context context) {
        super(context);
        view = LayoutInflater.from(context).inflate(R.layout.view_custom_toast, null);
        // Kept in a field so the instance show methods can change the text without looking the
        // view up again.
        textView = view.findViewById(R.id.tv_custom_toast1);
        setView(view);
    }

    private static class ToastHolder {
        private static Toast instance;

        public static Toast getInstance(Context context) {
            if (instance == null) {
                synchronized (ToastHolder.class) {
                    if (instance == null) {
                        instance = new Toast(context);
                    }
                }
            }
            return instance;
        }
    }

    public static void showLongToast(Context ctx, int resId) {
        if (ctx != null) {
            // The resource is resolved first so that the String overload applies its empty-text
            // check to the resolved string.
            showLongToast(ctx, ctx.getString(resId));
        }
    }

    public static void showLongToast(Context ctx, String text) {
        if (ctx != null && !TextUtils.isEmpty(text)) {
            Toast.makeText(ctx, text, LENGTH_LONG).show();
        }
    }

    /**
     * 显示正常Toast、不获取焦点
     *
     * @param ctx
     * @param resId
     */
    public static void showCenteredToast(Context ctx, int resId) {
        if (ctx != null) {
            showCenteredToast(ctx, ctx.getString(resId));
        }
    }

    /**
     * Created on the first centered call and reused afterwards; this one toast is shared by every
     * caller of showCenteredToast.
     */
    private static Toast cachedToast;

    /**
     * 显示正常Toast、不获取焦点
     *
     * @param ctx
     * @param text
     */
    public static void showCenteredToast(Context ctx, String text) {
        if (ctx == null || TextUtils.isEmpty(text)) {
            return;
        }
        if (cachedToast == null) {
            // Built on the application context: the static toast outlives the calling activity.
            cachedToast = Toast.makeText(ctx.getApplicationContext(), text, LENGTH_SHORT);
        } else {
            cachedToast.setText(text);
        }
        // Gravity is set again on every call; the offset moves the toast 200 pixels down from the
        // screen center.
        cachedToast.setGravity(Gravity.CENTER, 0, 200);
        cachedToast.show();
    }

    /**
     * 显示自定义Toast
     *
     * @param ctx context
     * @param str 文本
     */
    public static Toast makeCustomToast(Context ctx, CharSequence str, int duration) {
        // Any context passed in is replaced by the application context, so the returned toast
        // never holds a reference to an activity.
        if (ctx != GameApplication.getInstance().getApplicationContext()) {
            ctx = GameApplication.getInstance().getApplicationContext();
        }
        Toast tst = new Toast(ctx);
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_custom_toast, null);
        TextView tv = view.findViewById(R.id.tv_custom_toast1);
        // The CharSequence overload of setText keeps any spans in str.
        tv.setText(str);
        tst.setDuration(duration);
        tst.setView(view);
        return tst;
    }

    public static Toast makeCustomToast(int resId, int duration) {
        Context ctx = GameApplication.getInstance().getApplicationContext();
        Toast tst = new Toast(ctx);
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_custom_toast, null);
        TextView tv = view.findViewById(R.id.tv_custom_toast1);
        // The int overload of setText resolves the resource id against the view's resources.
        tv.setText(resId);
        tst.setDuration(duration);
        tst.setView(view);
        return tst;
    }

    /**
     * 显示自定义Toast
     *
     * @param str 文本
     * @param duration
     */
    public void showTextWithDuration(String str, int duration) {
        // The text and duration are set before show, so the toast appears with both already
        // applied.
        textView.setText(str);
        setDuration(duration);
        super.show();
    }

    //显示默认的Toast
    public void showText(String str) {
        super.show();
        textView.setText(str);
    }

}
