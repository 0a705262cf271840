package com.ellania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ellania.R;
import com.ellania.constants.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubRedirect;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubServer server;

    /** The tabs load from the portal as soon as they show: the stand-in answers, no outside host is asked. */
    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty(StubRedirect.PROPERTY, server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty(StubRedirect.PROPERTY);
        server.stop();
    }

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
