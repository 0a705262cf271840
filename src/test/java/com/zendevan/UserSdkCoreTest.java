/*
 * Runs the user-centre SDK against a StubServer started inside the test. setUp starts a fresh
 * server, points StubRedirect at it through a system property and initialises UserSdk with MID;
 * tearDown undoes all three. Callbacks only append short strings to the shared events list.
 * Because replies may be posted to the main looper, which Robolectric runs only when idled, every
 * wait goes through await. register signs a phone up by SMS and returns the login cookie that the
 * later calls reuse.
 */
package com.zendevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageView;

import com.zendevan.callback.CookieCallback;
import com.zendevan.callback.SessionCallback;
import com.zendevan.config.LoginConfig;
import com.zendevan.config.UserCenterApi;
import com.zendevan.model.ApiResponse;
import com.zendevan.model.UserInfo;
import com.zendevan.net.request.BaseRequest;
import com.zendevan.net.request.GetRequest;
import com.zendevan.userinfo.UserInfoLoader;
import com.zendevan.userinfo.UserInfoListener;
import com.zendevan.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stub.StubRedirect;
import stub.server.StubServer;
import stub.server.UserCenterStub;

/** The user-centre core against the server stand-in, started in-process. */
@RunWith(RobolectricTestRunner.class)
public class UserSdkCoreTest {

    /**
     * Passed both to UserSdk.init and as the mid argument of the captcha, bind and reset requests,
     * so all of them speak for the same caller.
     */
    private static final String MID = "ellania";
    private StubServer server;
    private Application app;
    /**
     * Shared log of callback results. await only counts its entries, so each step clears it before
     * starting the call it checks, and then reads entry 0.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // Set before any request is sent, so StubRedirect routes requests to this run's server.
        // tearDown clears it again.
        System.setProperty(StubRedirect.PROPERTY, server.url());
        app = RuntimeEnvironment.getApplication();
        UserSdk.getInstance().init(app, MID);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(StubRedirect.PROPERTY);
        UserSdk.getInstance().release();
    }

    /**
     * Polls up to 200 times at 20 ms each, about four seconds, and idles the main looper each
     * round so posted callbacks can run. If fewer than count entries arrived, it fails and prints
     * what was seen.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 200 && events.size() < count; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no reply: " + events, events.size() >= count);
    }

    /**
     * Enqueues the request and waits for whichever callback fires first, then returns that
     * ApiResponse. The callback writes through a one-element array because an anonymous class
     * cannot assign a local variable.
     */
    private ApiResponse send(BaseRequest request) throws InterruptedException {
        final ApiResponse[] reply = new ApiResponse[1];
        // Cleared first so that await(1) waits for this reply rather than an entry left by an
        // earlier step.
        events.clear();
        request.enqueue(new SessionCallback() {
            @Override public void onSuccess(ApiResponse response) {
                reply[0] = response;
                events.add("ok");
            }

            @Override public void onFailure(ApiResponse response) {
                reply[0] = response;
                events.add("failed");
            }
        });
        await(1);
        return reply[0];
    }

    /** Registers a phone by SMS through the stand-in and returns the login cookie it issued. */
    private String register(String phone) throws InterruptedException {
        UserCenterApi api = UserCenterApi.getInstance();
        // requestCaptchaLogin makes the server issue an SMS code for phone. lastSmsCode reads that
        // code back from UserCenterStub, so requestPhoneBind can finish the sign-up without a real
        // message.
        assertEquals(200, send(api.requestCaptchaLogin(null, MID, phone, null, false)).code);
        ApiResponse login = send(api.requestPhoneBind(null, MID, phone, UserCenterStub.lastSmsCode(phone)));
        assertEquals(200, login.code);
        return login.cookie;
    }

    // held here: the loader's reply handler keeps it only weakly
    private UserInfoLoader loader;

    /**
     * Each call builds a new loader and stores it in the loader field, replacing the previous one,
     * which keeps the current loader reachable until its reply comes back.
     */
    private UserInfoLoader loader() {
        return loader = new UserInfoLoader(new UserInfoListener() {
            // Records both the phone and the cookie, so a test can check that the user came back
            // for the cookie it sent.
            @Override public void onSuccess(UserInfo user, String cookie) {
                events.add("user " + user.getPhone() + " " + cookie);
            }

            @Override public void onFailure(int code, String msg) {
                events.add("failure " + code);
            }

            @Override public void onError() {
                events.add("error");
            }
        });
    }

    /**
     * The issued cookie yields its user. A forged cookie yields failure 401. A failed connection
     * also reaches onFailure, as code 500, and not onError.
     */
    @Test
    public void userInfoReachesListenerOnlyForIssuedCookie() throws Exception {
        String cookie = register("13800000001");
        assertTrue(cookie, cookie.startsWith("I=u="));

        events.clear();
        loader().loadUserInfo(cookie);
        await(1);
        assertEquals("user 13800000001 " + cookie, events.get(0));

        events.clear();
        // Keeps the field layout of an issued cookie but carries a made-up k value, so the server
        // has to reject it with 401.
        loader().loadUserInfo("I=u=1&m=200&t=0&k=forged");
        await(1);
        assertEquals("failure 401", events.get(0));

        // transport error: nothing listens at the stand-in's address any more
        server.stop();
        events.clear();
        loader().loadUserInfo(cookie);
        await(1);
        assertEquals("failure 500", events.get(0));
        // Restarted so that tearDown finds a running server to stop.
        server = StubServer.start(0);
    }

    /**
     * clearCache reads the cookie saved under the "Cookie" key. Afterwards the account callback
     * gets status 0 with an empty string, and the stored cookie is emptied. The old cookie then
     * loads no user (401), which shows the session was ended on the server as well.
     */
    @Test
    public void clearCacheStoresReturnedCookieAndEndsSession() throws Exception {
        String cookie = register("13800000002");
        PreferenceUtils.putString(app, "Cookie", cookie);
        UserSdk.getInstance().setAccountCallback(new LoadStatusListener() {
            @Override public void notifyStatus(int status, String returned) {
                events.add("status " + status + " [" + returned + "]");
            }
        });
        events.clear();
        UserSdk.getInstance().clearCache(app);
        await(1);
        assertEquals("status 0 []", events.get(0));
        assertEquals("", PreferenceUtils.getString(app, "Cookie"));

        events.clear();
        loader().loadUserInfo(cookie);
        await(1);
        assertEquals("failure 401", events.get(0));
    }

    @Test
    public void loginSubmitNotifiesLoginListenerAndRedirectUrlReachesSessionListener() throws Exception {
        String cookie = register("13800000003");
        PreferenceUtils.putString(app, "Cookie", cookie);
        UserSdk.getInstance().setLoginListener(new AccountResultListener() {
            @Override public void onResult(boolean result, UserInfo user, String channel) {
                events.add("login " + result + " " + user.getPhone() + " " + channel);
            }
        });
        events.clear();
        UserAccountUtils.submitAndNotify(app, UserAccountUtils.TYPE_LOGIN, "ok");
        await(1);
        // The third field is the listener's channel argument, and the test expects it to carry the
        // cookie stored under "Cookie".
        assertEquals("login true 13800000003 " + cookie, events.get(0));

        events.clear();
        // No request is started here: registering the session listener must by itself deliver a
        // result, namely a QR page url on the login host.
        UserSdk.getInstance().setSessionListener(new ResultWithMessageListener() {
            @Override public void onResult(boolean result, String url) {
                events.add(result + " " + url);
            }
        });
        await(1);
        assertTrue(events.get(0), events.get(0).startsWith("true http://login.usercenter.example/qr/page?code="));
    }

    /**
     * With the server stopped, the network call behind the logout submit fails. The listener must
     * still get true, and the loading dialog opened on a real Activity must be closed.
     */
    @Test
    public void failedRefreshAfterPasswordChangeClosesLoading() throws Exception {
        PreferenceUtils.putString(app, "Cookie", register("13800000005"));
        UserSdk.getInstance().setLogoutListener(new AccountResultListener() {
            @Override public void onResult(boolean result, UserInfo user, String channel) {
                events.add("logout " + result);
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialogHelper.showLoading(activity, "...");
        // transport error: nothing listens at the stand-in's address any more
        server.stop();
        events.clear();
        UserAccountUtils.submitAndNotify(activity, UserAccountUtils.TYPE_LOGOUT, "ok");
        await(1);
        assertEquals("logout true", events.get(0));
        assertFalse(LoadingDialogHelper.isLoadingShowing());
        // Restarted so that tearDown finds a running server to stop.
        server = StubServer.start(0);
    }

    /**
     * The sequence runs as follows. The right password gives 200. A first wrong password gives
     * 301. A second wrong one gives 304 and a setCookie for a session. The right password in that
     * session without a captcha stays 304. After the image captcha is served to that session, the
     * right password plus lastCaptcha and true gives 200.
     */
    @Test
    public void passwordLoginSendsEncodedPasswordAndAsksForCaptchaAfterFailures() throws Exception {
        String phone = "13800000004";
        UserCenterApi api = UserCenterApi.getInstance();
        String cookie = register(phone);
        // Right after the SMS sign-up the cookie carries m=300. The cookie returned by
        // requestPasswordReset carries m=200.
        assertTrue(cookie.contains("&m=300&"));
        ApiResponse set = send(api.requestPasswordReset(cookie, MID, "secret77"));
        assertEquals(200, set.code);
        assertTrue(set.cookie.contains("&m=200&"));

        assertEquals(200, send(api.requestPasswordLogin(null, phone, "secret77", null, false)).code);
        assertEquals(301, send(api.requestPasswordLogin(null, phone, "wrong77x", null, false)).code);
        ApiResponse second = send(api.requestPasswordLogin(null, phone, "wrong77x", null, false));
        assertEquals(304, second.code);
        assertNotNull(second.setCookie);
        // the right password now needs the captcha of the session it was served to
        assertEquals(304, send(api.requestPasswordLogin(second.setCookie, phone, "secret77", null, false)).code);
        events.clear();
        // Loading the image captcha with the session cookie makes the server draw a captcha for
        // that session, which lastCaptcha then reads back. onFinish only signals that the load is
        // done.
        api.loadImageCaptcha(second.setCookie, new ImageView(app), 0).enqueue(new CookieCallback() {
            @Override public void onFinish() {
                events.add("image");
            }
        });
        await(1);
        assertEquals(200, send(api.requestPasswordLogin(second.setCookie, phone, "secret77",
                UserCenterStub.lastCaptcha(), true)).code);
    }

    @Test
    public void getRequestSendsItsParamsEncodedAndUnchangedWhenSentAgain() {
        // The LinkedHashMap keeps the parameter order fixed. The values mix a space, & and = with
        // non-ASCII text, so both query encoding and decoding are exercised.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("mid", "a b&c=d");
        params.put("name", "张三");
        final List<String> urls = new ArrayList<>();
        // Runs inside an anonymous GetRequest subclass so that prepare and the request field can
        // be reached from the test.
        new GetRequest("http://login.usercenter.example/user/info", null, params, null) {{
            prepare();
            urls.add(request.url().toString());
            prepare(); // the same request sent again
            urls.add(request.url().toString());
        }};
        // Equal urls mean the second prepare neither encodes the values again nor appends the
        // parameters a second time; querySize 2 confirms there are no duplicates.
        assertEquals(urls.get(0), urls.get(1));
        HttpUrl url = HttpUrl.parse(urls.get(0));
        assertEquals(2, url.querySize());
        assertEquals("a b&c=d", url.queryParameter("mid"));
        assertEquals("张三", url.queryParameter("name"));
    }

    @Test
    public void loginSwitchesKeepEachWeChatFlag() {
        // The distinct values 0, 1 and 2 in the third, fourth and fifth arguments show that each
        // WeChat flag lands under its own key rather than overwriting another.
        LoginConfig.saveLoginSwitches(app, 1, 1, 0, 1, 2, 1);
        SharedPreferences prefs = PreferenceUtils.getPrefs(app);
        assertEquals("0 1 2", prefs.getInt("openWXLogin", -1) + " " + prefs.getInt("openWXLogin1", -1)
                + " " + prefs.getInt("openWXLogin2", -1));
    }
}
