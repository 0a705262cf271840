/*
 * Exercises the union account sharing under Robolectric, with a local StubServer answering the
 * SDK's user-centre requests through StubRedirect.PROPERTY. The union config names the packages
 * whose shared account files are read, and each file sits under external storage, encrypted with
 * AesCrypto. Tests drive the handshake by hand: each started Intent is built into
 * UnionAuthorizationActivity, which asks, then UnionClientReciveActivity, which answers. Callbacks
 * fill result, which waitForResult polls while idling the main looper. setUp must run before any
 * SDK call so the property and mounted storage are in place.
 */
package com.dalrevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalrevex.callback.LoginCallback;
import com.dalrevex.model.LoginRecord;
import com.dalrevex.manager.UnionManager;
import com.dalrevex.ui.LoginDialog;
import com.dalrevex.ui.UnionAuthorizationActivity;
import com.dalrevex.ui.UnionClientReciveActivity;
import com.ellania.user.UserManager;
import com.zendevan.AccountResultListener;
import com.zendevan.R;
import com.zendevan.UserSdk;
import com.zendevan.activity.LeYuLoginAcitvity;
import com.zendevan.common.util.PackageSignatureVerifier;
import com.zendevan.config.LoginConfig;
import com.zendevan.model.UserInfo;
import com.zendevan.util.AesCrypto;
import com.zendevan.util.PreferenceUtils;
import com.zendevan.util.CryptoUtils;

import java.io.File;
import java.io.FileWriter;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stub.StubRedirect;
import stub.server.StubServer;
import stub.server.UserCenterStub;

/** The union login; our own package plays the sibling union app. */
@RunWith(RobolectricTestRunner.class)
public class UnionLoginTest {

    /**
     * Registered by login(); lists show it masked as 138****5678, keeping the first three and last
     * four digits.
     */
    private static final String PHONE = "13812345678";
    private StubServer server;
    private Application app;
    /**
     * Filled by the listener under test; JUnit makes a fresh instance per test, so it starts null
     * and waitForResult can poll it.
     */
    private Object[] result;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // Set before any SDK call so requests reach this server; tearDown clears it again.
        System.setProperty(StubRedirect.PROPERTY, server.url());
        app = RuntimeEnvironment.getApplication();
        // The shared account files live under external storage, so it has to read as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Base config without verifyList; tests that need one call config again.
        config("");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(StubRedirect.PROPERTY);
    }

    /** The union config, listing our package and one that is not installed. */
    private void config(String verifyList) {
        // verifyList is spliced in as raw JSON after pullList, so callers pass it with its leading
        // comma, or "" for none.
        LoginConfig.saveUnionLoginConfig(app, "{\"pullList\":[{\"package_name\":\"com.ellania\"},"
                + "{\"package_name\":\"com.market2345\"}]" + verifyList + "}");
    }

    /** Registers PHONE at the user-centre stand-in; the login cookie as the SDK sends it. */
    private String login() throws Exception {
        // Registration by SMS: ask for a code, read it back from UserCenterStub, submit it, and
        // build the cookie from data.I in the reply.
        String base = server.url() + "/login.usercenter.example";
        get(base + "/sms/send/reg?phone=" + PHONE);
        String reply = get(base + "/sms/reg?phone=" + PHONE + "&code=" + UserCenterStub.lastSmsCode(PHONE));
        return "I=" + JSON.parseObject(reply).getJSONObject("data").getString("I");
    }

    private static String get(String url) throws Exception {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body throws.
            return in.useDelimiter("\\A").next();
        }
    }

    private static File accountFile(String packageName) {
        // The file the SDK writes for a package's shared account: .System under external storage,
        // named by CryptoUtils.sign of the package name.
        return new File(Environment.getExternalStorageDirectory(), ".System/" + CryptoUtils.sign(packageName));
    }

    private void waitForResult() throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 s, idling the main looper each round so posted
        // callbacks run; on timeout it returns with result still null.
        for (int i = 0; i < 100 && result == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void sharedLoginIsListedAutoLogsInUntilLogout() throws Exception {
        UserInfo user = new UserInfo();
        user.setPhone(PHONE);
        user.setId(10001);
        // A login as the SDK reports it to the app's listener (UserManager.loginWithCookie).
        UserSdk.getInstance().getLoginListener().onResult(true, user, login());
        // Reporting the login through the listener is enough for the SDK to write our own
        // package's shared file.
        File own = accountFile("com.ellania");
        assertTrue(own.exists());
        // The same record as shared by an app that is not installed, with another user.
        String json = AesCrypto.decrypt(new String(Files.readAllBytes(own.toPath()), "UTF-8"));
        try (FileWriter out = new FileWriter(accountFile("com.market2345"))) {
            // Package and user id swapped in the decrypted JSON, then encrypted again, so the copy
            // reads like a real share.
            out.write(AesCrypto.encrypt(json.replace("com.ellania", "com.market2345").replace("10001", "10002")));
        }

        // Only one account is listed: com.market2345 is in pullList but not installed, so its file
        // is not listed.
        List<LoginRecord> accounts = UnionManager.getInstance().getAccountList();
        assertEquals(1, accounts.size());
        assertEquals("138****5678", accounts.get(0).getPhone());
        assertEquals("com.ellania", accounts.get(0).getPackageName());

        // The saved account makes tryAutoLogin ask its owning app, here ourselves, by starting
        // UnionAuthorizationActivity.
        UnionManager.getInstance().tryAutoLogin(app, null);
        assertEquals(UnionAuthorizationActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Logout deletes our own shared file, and with it the only listed account.
        UserManager.getInstance().logout();
        assertFalse(own.exists());
        assertTrue(UnionManager.getInstance().getAccountList().isEmpty());
    }

    @Test
    public void loginPageLogsInWithTheChosenAccount() throws Exception {
        String cookie = login();
        // Saved directly, so the login page has an account to list.
        UnionManager.getInstance().saveAccount(PHONE, "10001", cookie);
        UserSdk.getInstance().setLoginListener(new AccountResultListener() {
            @Override
            public void onResult(boolean ok, UserInfo user, String c) {
                result = new Object[]{ok, user, c};
            }
        });
        UserSdk.getInstance().openLeYuLogin(app);
        // openLeYuLogin only starts an Intent; setup() takes the built page through resume so its
        // LoginDialog shows.
        LeYuLoginAcitvity page = Robolectric.buildActivity(LeYuLoginAcitvity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.union_account_list);
        // A ListView has no child rows until the shadow populates them; without this getChildAt(0)
        // returns null.
        shadowOf(list).populateItems();
        assertEquals("138****5678", ((TextView) list.getChildAt(0).findViewById(R.id.union_account_phone)).getText().toString());
        shadowOf(list).performItemClick(0);

        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(UnionAuthorizationActivity.class.getName(), ask.getComponent().getClassName());
        // create() is enough: the asking activity answers during onCreate by starting
        // UnionClientReciveActivity, read next.
        Robolectric.buildActivity(UnionAuthorizationActivity.class, ask).create();
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(UnionClientReciveActivity.class.getName(), answer.getComponent().getClassName());
        // Receiving the answer logs in with the carried cookie and reports through the listener
        // set above.
        Robolectric.buildActivity(UnionClientReciveActivity.class, answer).create();

        waitForResult();
        assertEquals(true, result[0]);
        assertEquals(PHONE, ((UserInfo) result[1]).getPhone());
        assertEquals(cookie, result[2]);
        // The login page finishes itself once the chosen account has logged in.
        assertTrue(page.isFinishing());
    }

    @Test
    public void tokenLoginAnswersACallbackThatOnlyTheSdkHolds() throws Exception {
        // loginWithToken with the saved account starts the same ask-and-answer exchange.
        UnionManager.getInstance().saveAccount(PHONE, "10001", login());
        UnionManager.getInstance().loginWithToken(app, "com.ellania", new LoginCallback() {
            @Override
            public void onFailure() {
                result = new Object[]{false};
            }

            @Override
            public void onSuccess(String cookie, UserInfo user) {
                result = new Object[]{true, user};
            }

            @Override
            public void onCancel() {
            }
        });
        // A weak reference to a fresh object clears only after a collection, so looping until it
        // clears makes sure a GC has run while the SDK alone holds the callback.
        WeakReference<Object> probe = new WeakReference<>(new Object());
        for (int i = 0; i < 50 && probe.get() != null; i++) {
            System.gc();
        }
        // Both sides of the exchange run only now, after the collection, so the answer needs a
        // callback that survived it.
        Robolectric.buildActivity(UnionAuthorizationActivity.class, shadowOf(app).getNextStartedActivity()).create();
        Robolectric.buildActivity(UnionClientReciveActivity.class, shadowOf(app).getNextStartedActivity()).create();
        waitForResult();
        assertNotNull("the login's answer reached no callback", result);
        assertEquals(true, result[0]);
        assertEquals(PHONE, ((UserInfo) result[1]).getPhone());
    }

    @Test
    public void ownerAnswersOnlyTheListedSignatureAndAnUnknownCookieFails() throws Exception {
        // Gives com.ellania a known signature, so a verifyList entry can match it or not.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.ellania").signatures =
                new Signature[]{new Signature("0102")};
        // The cookie the owner hands out; the local server never issued it, so the receiving side
        // must fail with it.
        PreferenceUtils.putString(app, "usercenter_union_cookie", "I=u=1&t=1");
        Intent ask = new Intent(app, UnionAuthorizationActivity.class).putExtra("package_from", "com.ellania");

        // A verifyList sign that doesn't match the package: the owner starts nothing.
        config(",\"verifyList\":[{\"package_name\":\"com.ellania\",\"sign\":\"0000\"}]");
        Robolectric.buildActivity(UnionAuthorizationActivity.class, ask).create();
        assertNull(shadowOf(app).getNextStartedActivity());

        // The signature as PackageSignatureVerifier derives it, so the second config lists the
        // exact matching value.
        String sign = PackageSignatureVerifier.getSignatures(app, "com.ellania").iterator().next();
        config(",\"verifyList\":[{\"package_name\":\"com.ellania\",\"sign\":\"" + sign + "\"}]");
        Robolectric.buildActivity(UnionAuthorizationActivity.class, ask).create();
        Intent answer = shadowOf(app).getNextStartedActivity();
        // The answer carries the stored cookie under key_cookie.
        assertEquals("I=u=1&t=1", answer.getStringExtra("key_cookie"));

        LoginCallback callback = new LoginCallback() {
            @Override
            public void onFailure() {
                result = new Object[]{false};
            }

            @Override
            public void onSuccess(String cookie, UserInfo user) {
                result = new Object[]{true};
            }

            @Override
            public void onCancel() {
            }
        };
        // Set on UnionManager directly, since no login call here registered a callback.
        UnionManager.getInstance().setListener(callback);
        Robolectric.buildActivity(UnionClientReciveActivity.class, answer).create();
        waitForResult();
        // The unknown cookie is refused, so onFailure runs.
        assertEquals(false, result[0]);
    }
}
