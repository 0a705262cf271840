/*
 * Drives MainActivity under Robolectric: start from the launcher Intent, tab switching by click
 * and by onNewIntent, fragments kept across recreate, and the newbie gift dialog for a user whose
 * gift is unsent. A local StubServer answers portal and user-centre requests through
 * StubRedirect.PROPERTY, set in setUp before any activity is built and cleared in tearDown.
 * UserManager is a shared singleton, so tests that log in or set a user reset it at the end;
 * otherwise the next test would inherit that user.
 */
package com.ellania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ellania.R;
import com.ellania.bean.GameUser;
import com.ellania.constants.AppConstants;
import com.ellania.game.view.GameCenterFragment;
import com.ellania.mine.MineFragment;
import com.ellania.user.UserManager;
import com.ellania.user.dialog.GiftDialog;
import com.ellania.utils.PreferenceUtils;
import com.zendevan.activity.LeYuLoginAcitvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stub.StubRedirect;
import stub.server.StubServer;
import stub.server.UserCenterStub;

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
        // The package's own launch Intent, so the activity sees what a launcher would send.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ellania");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertTrue(GameApplication.getInstance() != null);
        assertEquals(MainActivity.TAB_GAME, activity.getCurrentTab());
        assertTrue(activity.findViewById(R.id.tab_game).isSelected());

        // A tab click selects that tab's view and switches getCurrentTab.
        activity.findViewById(R.id.tab_mall).performClick();
        assertEquals(MainActivity.TAB_MALL, activity.getCurrentTab());
        assertTrue(activity.findViewById(R.id.tab_mall).isSelected());

        // onNewIntent called directly; the MAIN_JUMP_TYPE extra alone picks the tab.
        activity.onNewIntent(new Intent().putExtra(AppConstants.IntentKeys.MAIN_JUMP_TYPE, MainActivity.TAB_ACTIVITY));
        assertEquals(MainActivity.TAB_ACTIVITY, activity.getCurrentTab());
    }

    @Test
    public void aRecreatedActivityTakesBackItsTabsAndTheShownMineTabShowsALogin() throws Exception {
        // Logged out first so the mine tab shows its logged-out state.
        UserManager.getInstance().logout();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Showing the mine tab adds its fragment next to the game tab's.
        controller.get().findViewById(R.id.tab_mine).performClick();
        MainActivity activity = controller.recreate().get();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Only the two tabs shown before recreate come back, in the order they were added.
        assertEquals(2, fragments.size());
        assertEquals(MainActivity.TAB_MINE, activity.getCurrentTab());
        assertTrue(activity.findViewById(R.id.tab_mine).isSelected());
        Fragment game = fragments.get(0);
        Fragment mine = fragments.get(1);
        // Restored fragments keep their hidden state: game hidden, mine shown as the current tab.
        assertTrue(game instanceof GameCenterFragment && game.isHidden());
        assertTrue(mine instanceof MineFragment && !mine.isHidden());

        // UserCenterStub.login issues a cookie; fetchCookie exchanges it at the portal in the
        // background.
        PreferenceUtils.putString(AppConstants.PrefKeys.USER_COOKIE, UserCenterStub.login("13900000041"));
        UserManager.getInstance().fetchCookie();
        // At most 200 rounds of 50 ms, about 10 s, idling the main looper so the answer is
        // delivered.
        for (int i = 0; i < 200 && UserManager.getInstance().getUser() == null; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        GameUser user = UserManager.getInstance().getUser();
        // The mine fragment already on screen updates its header from the new user without being
        // rebuilt.
        assertEquals(user.getName(), ((TextView) mine.getView().findViewById(R.id.head_name)).getText().toString());
        assertEquals(user.getCoins(), ((TextView) mine.getView().findViewById(R.id.head_coins)).getText().toString());
        UserManager.getInstance().logout();
    }

    @Test
    public void aUserWhoseGiftIsNotSentGetsTheGiftDialogAndClaimingItOpensTheLogin() {
        // the user as GameApi.refreshUserInfo left it: known, the newbie gift not sent yet
        UserManager.getInstance().setUser(JSON.parseObject("{\"name\":\"u\",\"is_send\":\"0\"}", GameUser.class));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The gift dialog shows during setup because is_send is "0".
        assertTrue(ShadowDialog.getLatestDialog() instanceof GiftDialog);

        // Claiming the gift starts the login page.
        ShadowDialog.getLatestDialog().findViewById(R.id.enter).performClick();
        Intent next;
        // Other activities may start first, so it skips until the login page; if that never
        // starts, next ends up null and the loop throws.
        do {
            next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!LeYuLoginAcitvity.class.getName().equals(next.getComponent().getClassName()));
        // Cleared so later tests don't see this user.
        UserManager.getInstance().setUser(null);
    }
}
