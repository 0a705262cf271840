/*
 * Base activity for the SDK's screens. onCreate applies the theme from FeedbackConfig. The
 * screen's own handler runs on the main thread and passes messages to the overridable
 * handleMessage. There are also helpers for toasts, a translucent status bar and status-bar
 * padding. Subclasses send messages through sendEmptyMessage and related calls, and onDestroy
 * drops all pending messages.
 */
package com.welvalor.sdk.app;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.welvalor.sdk.FeedbackConfig;

import java.lang.ref.WeakReference;

/**
 * Base of the SDK's screens: the theme from FeedbackConfig, a main-thread handler, toasts and the
 * translucent status bar.
 */
public class FeedbackBaseActivity extends FragmentActivity {

    /**
     * The handler holds the activity only weakly, so delayed messages don't keep a closed screen
     * alive.
     */
    private final Handler handler = new UiHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, or it doesn't reach the window and the
        // views.
        setTheme(FeedbackConfig.getInstance().getTheme());
        super.onCreate(savedInstanceState);
    }

    /** Messages sent through this screen's handler arrive here, on the main thread. */
    protected void handleMessage(Message msg) {
    }

    public void sendEmptyMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    /**
     * Messages sent after onDestroy may still arrive, as long as the activity hasn't been
     * collected yet.
     */
    public void sendEmptyMessageDelayed(int what, long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public void showCommitMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** Draws the screen under a translucent status bar (KitKat and later). */
    public void setupTranslucentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** Moves the view's content below the status bar by adding its height as top padding. */
    public void setClipPaddingView(View view) {
        // Below KitKat the status bar isn't translucent, so no padding is needed.
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // The height comes from the system's status_bar_height dimen; if that dimen is missing,
        // the padding is 0.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        // The height is added to the current top padding, so calling this twice on a view pads it
        // twice.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
    }

    @Override
    protected void onDestroy() {
        // Removes every pending message and callback, so none arrive after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private static class UiHandler extends Handler {
        private final WeakReference<FeedbackBaseActivity> activityRef;

        UiHandler(FeedbackBaseActivity activity) {
            // Bound to the main looper, so handleMessage always runs on the UI thread, whatever
            // thread sent the message.
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FeedbackBaseActivity activity = activityRef.get();
            // If the activity has already been collected, the message is dropped.
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }
}
