/*
 * Gives each tab shared plumbing. activity is filled on attach, and analytics pages are named by
 * the subclass's simple class name. Delayed work goes through a main-looper handler that forwards
 * messages by their what code to handleMessage. The handler reaches the fragment only through a
 * weak reference and is emptied in onDestroy, so queued messages do not run after destruction.
 */
package com.ellania.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.ellania.analytics.AnalyticsHelper;

import java.lang.ref.WeakReference;

/**
 * Base of the tabs: the host activity, a main-thread handler for delayed work, the analytics page
 * and onLoadingDismissed, called when the user's info was reloaded.
 */
public class BaseFragment extends Fragment {

    /**
     * Set in onAttach and not cleared on detach, so it is null only before the first attach.
     */
    protected Activity activity;
    /**
     * One handler per fragment. Its weak reference keeps a queued message from holding the
     * fragment in memory.
     */
    private final Handler handler = new MessageHandler(this);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name is the runtime class's simple name, for example "MineFragment".
        AnalyticsHelper.resumePage(activity, getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsHelper.pausePage(activity, getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        // Drops every queued message, so handleMessage never runs on a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** Called when the user's info may have changed: refresh what shows it. */
    public void onLoadingDismissed() {
    }

    /** Handles the messages sent with sendMessageDelayed, on the main thread. */
    protected void handleMessage(Message msg) {
    }

    /**
     * Sends an empty message carrying only its what code. Sending the same code twice queues it
     * twice, and removeMessage drops all copies.
     */
    protected void sendMessageDelayed(int what, long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    protected void removeMessage(int what) {
        handler.removeMessages(what);
    }

    /**
     * Static, so the handler holds no implicit reference to its fragment.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<BaseFragment> fragment;

        MessageHandler(BaseFragment fragment) {
            super(Looper.getMainLooper());
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the fragment has already been collected, the message is skipped silently.
            BaseFragment target = fragment.get();
            if (target != null) {
                target.handleMessage(msg);
            }
        }
    }
}
