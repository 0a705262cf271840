/*
 * Ties analytics session reporting to the activity lifecycle. Each resume and pause of a subclass
 * calls AnalyticsHelper with the activity, always after the framework's own callback.
 */
package com.ellania.base;

import android.support.v4.app.FragmentActivity;

import com.ellania.analytics.AnalyticsHelper;

/**
 * Base of the app's own screens: reports the analytics session while the screen is in front.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.resumeSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.pauseSession(this);
    }
}
