/*
 * Stand-in for the 2345 statistics SDK (not served): records each call in the log, nothing else.
 */
package com.statistic2345.log;

import android.content.Context;
import android.util.Log;

public class Statistics {

    private static final String TAG = "Statistics";

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "onEvent " + eventId);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getName());
    }
}
