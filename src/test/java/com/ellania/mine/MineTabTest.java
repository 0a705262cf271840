/*
 * Drives MainActivity from its launcher intent against a StubServer, opens the mine tab and checks
 * the login and logout cycle and what each mine entry does. Each test runs setUp, then the test,
 * then tearDown. setUp logs out the UserManager singleton, because its state lives in statics.
 * tearDown waits for ThreadUtils' pool to empty before stopping the server. The helpers click,
 * text and headText run the main looper until it is idle after every step. waitFor polls a
 * Callable until it gives a non-null value, so callbacks that HTTP threads post to the main looper
 * get to run.
 */
package com.ellania.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ellania.R;
import com.ellania.app.MainActivity;
import com.ellania.game.storage.GameFileHelper;
import com.ellania.game.view.ShareDialog;
import com.ellania.update.UpdateActivity;
import com.ellania.user.UserManager;
import com.ellania.utils.ThreadUtils;
import com.welvalor.sdk.activity.FeedbackMainActivity;
import com.zendevan.activity.LeYuLoginAcitvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stub.StubRedirect;
import stub.server.StubServer;
import stub.server.UserCenterStub;

/** The app's login session and the mine tab, from the launcher, with the stand-ins running. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    private StubServer server;
    /**
     * The Robolectric application. Its shadow records the activities started from it, which
     * startedActivity reads and consumes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, so the url is read back from the server
        // rather than fixed.
        server = StubServer.start(0);
        // Set before MainActivity is built, so anything that reads the property while the activity
        // starts already sees this test's server.
        System.setProperty(StubRedirect.PROPERTY, server.url());
        UserManager.getInstance().logout(); // the app's statics outlive a test's application
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, so its views and tabs exist
        // before the first click.
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Every test starts on the mine tab; the tests read R.id.mine_user and the other mine
        // views through main.
        click(R.id.tab_mine);
    }

    @After
    public void tearDown() throws Exception {
        // The update checks still on ThreadUtils' pool answer in this test, not in the next one's start.
        Field pool = ThreadUtils.class.getDeclaredField("executor");
        // The field is private and static, so it needs setAccessible, and pool.get(null) reads it
        // without an instance.
        pool.setAccessible(true);
        // waitFor keeps polling only on null, so false is mapped to null; the loop ends once no
        // pool thread is still running a task.
        waitFor(() -> ((ThreadPoolExecutor) pool.get(null)).getActiveCount() == 0 ? true : null);
        // Runs whatever the finished tasks posted to the main looper while this test's property
        // and server still exist.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty(StubRedirect.PROPERTY);
        server.stop();
    }

    @Test
    public void loginOnTheSdkPageFillsTheHeadersAndLogoutClearsThem() throws Exception {
        // With the session cleared in setUp, the user row shows the login text.
        assertEquals(app.getString(R.string.mine_login), text(R.id.mine_user));
        click(R.id.mine_user);
        // Robolectric records a started activity but doesn't create it, so the login page is built
        // by hand from the intent that the click started.
        LeYuLoginAcitvity page = Robolectric.buildActivity(LeYuLoginAcitvity.class,
                startedActivity(LeYuLoginAcitvity.class.getName())).setup().get();
        final String phone = "13900000011";
        ((TextView) page.findViewById(com.zendevan.R.id.et_login_account)).setText(phone);
        Thread.sleep(310); // the page drops a click within 300 ms of the last one
        page.findViewById(com.zendevan.R.id.tv_get_verity_code).performClick();
        // Polls until the server has issued a code for this phone number, which shows that the SMS
        // request has arrived.
        String code = waitFor(() -> UserCenterStub.lastSmsCode(phone));
        ((TextView) page.findViewById(com.zendevan.R.id.et_login_password)).setText(code);
        Thread.sleep(310);
        page.findViewById(com.zendevan.R.id.btn_login_confirm).performClick();

        // Login finishes on another thread; the row switching to the logout text marks the end.
        waitFor(() -> app.getString(R.string.mine_logout).equals(text(R.id.mine_user)) ? true : null);
        String name = UserManager.getInstance().getUser().getName();
        // headName clicks the given tab first, so each of these checks also switches the visible
        // tab.
        assertEquals(name, headName(R.id.tab_mine));
        assertEquals(name, headName(R.id.tab_activity));
        assertEquals(UserManager.getInstance().getUser().getCoins(), headText(R.id.tab_activity, R.id.head_coins));

        // headText left the activity tab showing, so the test goes back to the mine tab before
        // tapping the user row again.
        click(R.id.tab_mine);
        // Tapping the row while logged in logs out, and the test expects the login page to be
        // started as well.
        click(R.id.mine_user);
        startedActivity(LeYuLoginAcitvity.class.getName());
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertEquals(app.getString(R.string.mine_login), text(R.id.mine_user));
        assertEquals(app.getString(R.string.head_not_logged_in), headName(R.id.tab_mine));
        assertEquals(app.getString(R.string.head_not_logged_in), headName(R.id.tab_activity));
    }

    @Test
    public void eachMineEntryDoesItsJob() throws Exception {
        // A 1500-byte file inside the game directory gives the cache a known size.
        File game = new File(GameFileHelper.getGameDir(), "g/index.html");
        game.getParentFile().mkdirs();
        java.nio.file.Files.write(game.toPath(), new byte[1500]);
        // Leaves the mine tab and comes back, so the size is read after the file exists.
        click(R.id.tab_game);
        click(R.id.tab_mine);
        // 1500 bytes is about 1.46 KB, and the shown text is "1KB", so the size is shown in whole
        // kilobytes.
        assertEquals("1KB", text(R.id.mine_cache_size));
        click(R.id.mine_clear_cache);
        assertEquals(app.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
        assertFalse(game.exists());
        // After clearing, an empty cache shows as "0Byte" rather than in kilobytes.
        assertEquals("0Byte", text(R.id.mine_cache_size));

        click(R.id.mine_feedback);
        startedActivity(FeedbackMainActivity.class.getName());

        click(R.id.mine_share);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        // Dismissed so that the shared dialog doesn't stay open while the update entry is tapped.
        ShadowDialog.getLatestDialog().dismiss();

        click(R.id.mine_update);
        // startedActivity skips other activities started meanwhile, such as an update prompt from
        // the launch-time check.
        startedActivity(UpdateActivity.class.getName());
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Runs the main looper until it is idle, so the click's posted work has finished before
        // the next assertion.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The header's text in the tab that the given tab button shows. */
    private String headText(int tab, int id) {
        click(tab);
        // Takes the first fragment that is not hidden and has a view, which means the tabs are
        // switched by hiding them. get() throws if no tab is visible.
        View header = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> !f.isHidden() && f.getView() != null).findFirst().get().getView().findViewById(R.id.head_recharge);
        return ((TextView) header.findViewById(id)).getText().toString();
    }

    private String headName(int tab) {
        return headText(tab, R.id.head_name);
    }

    /** Waits for the next started activity of that class; others started on the way (the update prompt) are passed. */
    private Intent startedActivity(final String className) throws Exception {
        // getNextStartedActivity removes each intent it returns, so intents for other classes are
        // dropped rather than kept for later calls.
        return waitFor(() -> {
            Intent next = Shadows.shadowOf(app).getNextStartedActivity();
            return next != null && className.equals(next.getComponent().getClassName()) ? next : null;
        });
    }

    private static <T> T waitFor(Callable<T> call) throws Exception {
        // 150 rounds with 40 ms sleeps give about 6 s before the AssertionError.
        for (int i = 0; i < 150; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            T value = call.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(40);
        }
        throw new AssertionError("timed out");
    }
}
