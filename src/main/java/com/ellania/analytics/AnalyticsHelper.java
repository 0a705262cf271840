/*
 * Forwards analytics events and page and session lifecycle calls to two libraries, MobclickAgent
 * and Statistics, so callers make one call per event. Resume methods start the MobclickAgent page
 * before calling its onResume, pause methods end the page in the mirrored place, and every pause
 * and resume reaches both libraries.
 */
package com.ellania.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.ellania.app.GameApplication;
import com.statistic2345.log.Statistics;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class AnalyticsHelper {

    /**
     * Only MobclickAgent's debug logging is toggled; Statistics is left as it is.
     */
    public static void setLogEnabled(boolean isTest) {
        MobclickAgent.setDebugMode(isTest);
    }

    /**
     * Uses the application context, so it can be called where no Activity is at hand.
     */
    public static void onEvent(String eventId) {
        recordEvent(GameApplication.getAppContext(), eventId);
    }

    /**
     * 事件统计
     */
    public static void recordEvent(Context context, String eventId) {
        // Not wrapped in try/catch, unlike the page and session methods, so an exception from
        // either library reaches the caller.
        Statistics.onEvent(context, eventId);// 2345统计
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * Any exception is printed and swallowed, so a failing analytics call cannot break the
     * caller's lifecycle code.
     */
    public static void pausePage(Context context, String pageName) {
        try {
            MobclickAgent.onPageEnd(pageName);
            MobclickAgent.onPause(context);

            Statistics.onPause(context);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void resumePage(Context context, String pageName) {
        try {
            MobclickAgent.onPageStart(pageName);
            MobclickAgent.onResume(context);

            Statistics.onResume(context);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The page is ended under the package name, the same name resumeSession starts it with.
     */
    public static void pauseSession(Context context) {
        try {
            MobclickAgent.onPause(context);

            Statistics.onPause(context);
            MobclickAgent.onPageEnd(context.getPackageName());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void resumeSession(Context context) {
        try {
            MobclickAgent.onResume(context);
            Statistics.onResume(context);
            MobclickAgent.onPageStart(context.getPackageName());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

}
