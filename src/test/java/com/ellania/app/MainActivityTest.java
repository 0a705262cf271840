package com.ellania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ellania.R;
import com.ellania.constants.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartsOnTheGameTabAndSwitchesTabs() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ellania");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertTrue(GameApplication.getInstance() != null);
        assertEquals(MainActivity.TAB_GAME, activity.getCurrentTab());
        assertTrue(activity.findViewById(R.id.tab_game).isSelected());

        activity.findViewById(R.id.tab_mall).performClick();
        assertEquals(MainActivity.TAB_MALL, activity.getCurrentTab());
        assertTrue(activity.findViewById(R.id.tab_mall).isSelected());

        activity.onNewIntent(new Intent().putExtra(AppConstants.IntentKeys.MAIN_JUMP_TYPE, MainActivity.TAB_ACTIVITY));
        assertEquals(MainActivity.TAB_ACTIVITY, activity.getCurrentTab());
    }
}
