/*
 * Robolectric tests of the login screens against StubServer and UserCenterStub. The login listener
 * stores each result as ok, user and cookie in logins, and assertLoggedIn checks the first entry.
 * post sends forms straight to the server to set up state before a screen is opened, such as
 * registering a phone or making a later request need a captcha. Pages are built from the intents
 * their callers recorded. The verification codes and captchas the stub recorded are typed in as a
 * user would type them.
 */
package com.zendevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zendevan.activity.CheckCaptchaDialog;
import com.zendevan.activity.CommonLoginActivity;
import com.zendevan.activity.LeYuLoginAcitvity;
import com.zendevan.activity.LeYuLoginByAcountActivity;
import com.zendevan.activity.LoginWithoutRegisterActivity;
import com.zendevan.config.UserCenterApi;
import com.zendevan.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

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

import stub.StubRedirect;
import stub.server.StubServer;
import stub.server.UserCenterStub;

/** The login screens against the user-centre stand-in, started in-process. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    private StubServer server;
    private Application app;
    /** What the login listener got: ok, user, cookie. */
    private final List<Object[]> logins = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server is started on a free port and published through StubRedirect, so the SDK
        // calls reach it.
        server = StubServer.start(0);
        System.setProperty(StubRedirect.PROPERTY, server.url());
        app = RuntimeEnvironment.getApplication();
        UserSdk.getInstance().init(app, "ellania");
        UserSdk.getInstance().setLoginListener(new AccountResultListener() {
            @Override
            public void onResult(boolean ok, UserInfo user, String cookie) {
                logins.add(new Object[]{ok, user, cookie});
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(StubRedirect.PROPERTY);
        // Releasing the singleton lets the next test's init start clean.
        UserSdk.getInstance().release();
    }

    private interface Check {
        boolean ok();
    }

    /**
     * Makes up to 250 rounds of 20 ms; each round runs the due main-looper tasks, so network
     * replies are handled.
     */
    private static void await(Check check) throws InterruptedException {
        for (int i = 0; i < 250 && !check.ok(); i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", check.ok());
    }

    /** Pages drop a click that comes within 300 ms of the last one (UiHelper.isThrottled). */
    private static void click(View view) throws InterruptedException {
        Thread.sleep(310);
        view.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    /**
     * setup runs the activity through create, start and resume, so its views are ready to use.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Consumes the recorded intent, so a second call returns the next one.
     */
    private Intent started(Activity from) {
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    private void assertLoggedIn(String phone) {
        // Only the first login is checked; each test expects exactly one.
        assertEquals(true, logins.get(0)[0]);
        assertEquals(phone, ((UserInfo) logins.get(0)[1]).getPhone());
        // Every session cookie starts with "I=u=".
        assertTrue(((String) logins.get(0)[2]).startsWith("I=u="));
    }

    /**
     * Takes alternating keys and values. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException at form[i + 1].
     */
    private void post(String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        // The request is built from the server's own url, so no redirect takes part. execute()
        // runs synchronously, and close() releases the response.
        new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/login.usercenter.example" + path)
                .post(body.build()).build()).execute().close();
    }

    @Test
    public void leYuPageAsksForTheCaptchaThenLogsInBySms() throws Exception {
        String phone = "13800000001";
        post("/sms/send/reg", "phone", phone);
        post("/sms/send/reg", "phone", phone); // the stand-in now wants a captcha for this phone
        Intent intent = new Intent(app, LeYuLoginAcitvity.class);
        final LeYuLoginAcitvity page = start(LeYuLoginAcitvity.class, intent);

        type(page, R.id.et_login_account, phone);
        click(page.findViewById(R.id.tv_get_verity_code));
        // The test waits until both the captcha dialog is showing and the stub has issued a
        // captcha.
        await(() -> ShadowDialog.getLatestDialog() instanceof CheckCaptchaDialog && UserCenterStub.lastCaptcha() != null);
        final CheckCaptchaDialog dialog = (CheckCaptchaDialog) ShadowDialog.getLatestDialog();
        // The code sent by the first post is kept, so a new code can be told apart once the
        // captcha is passed.
        final String before = UserCenterStub.lastSmsCode(phone);
        dialog.getVerifyCodeInput().setText(UserCenterStub.lastCaptcha());
        click(dialog.getSureButton());
        // The dialog closes and a different code must have been sent.
        await(() -> !dialog.isShowing() && !before.equals(UserCenterStub.lastSmsCode(phone)));

        type(page, R.id.et_login_password, UserCenterStub.lastSmsCode(phone));
        click(page.findViewById(R.id.btn_login_confirm));
        await(() -> logins.size() == 1 && page.isFinishing());
        assertLoggedIn(phone);
    }

    @Test
    public void commonLoginRejectsABadPhoneThenReturnsToItsCaller() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Started from a caller activity, so the page's result code can be read after it finishes.
        UserSdk.getInstance().openCommonLogin(caller, "https://passport.sample.example/licence.html", false, 7);
        final CommonLoginActivity page = start(CommonLoginActivity.class, started(caller));

        // A seven-digit number is refused with a toast before any request is sent.
        type(page, R.id.et_login_account, "1380000");
        click(page.findViewById(R.id.tv_get_verity_code));
        assertEquals(app.getString(R.string.login_please_enter_phone), ShadowToast.getTextOfLatestToast());
        type(page, R.id.et_login_account, "");
        click(page.findViewById(R.id.tv_get_verity_code));
        // The pause gives any request that might have gone out time to reach the stub before the
        // test checks that none did.
        Thread.sleep(200);
        assertNull(UserCenterStub.lastSmsCode("1380000"));
        assertNull(UserCenterStub.lastSmsCode(""));

        click(page.findViewById(R.id.tv_licence_label));
        assertEquals("https://passport.sample.example/licence.html", started(page).getStringExtra(WebViewActivity.EXTRA_URL));

        final String phone = "13800000002";
        type(page, R.id.et_login_account, phone);
        click(page.findViewById(R.id.tv_get_verity_code));
        await(() -> UserCenterStub.lastSmsCode(phone) != null);
        type(page, R.id.et_login_password, UserCenterStub.lastSmsCode(phone));
        click(page.findViewById(R.id.btn_login_confirm));
        await(() -> logins.size() == 1 && page.isFinishing());
        assertLoggedIn(phone);
        // The page returns 2345 as its result to the caller.
        assertEquals(2345, Shadows.shadowOf(page).getResultCode());
    }

    @Test
    public void accountPageLogsInWithAPassword() throws Exception {
        String phone = "13800000003";
        post("/sms/send/reg", "phone", phone);
        // Registers the phone with a password, using the SMS code the first post produced.
        post("/phone/regWithPassword", "phone", phone, "code", UserCenterStub.lastSmsCode(phone), "password", "secret123");
        LeYuLoginAcitvity leYu = start(LeYuLoginAcitvity.class, new Intent(app, LeYuLoginAcitvity.class));
        click(leYu.findViewById(R.id.layout_2345_account));
        final LeYuLoginByAcountActivity page = start(LeYuLoginByAcountActivity.class, started(leYu));

        click(page.findViewById(R.id.btn_login_forget_password));
        assertEquals(UserCenterApi.getInstance().getFindPasswordUrl(), started(page).getStringExtra(WebViewActivity.EXTRA_URL));
        type(page, R.id.et_login_account, phone);
        for (int i = 0; i < 2; i++) { // a wrong password clears the field; the second one asks for a captcha
            type(page, R.id.et_login_password, "wrong");
            click(page.findViewById(R.id.bt_login));
            // A cleared field means the failed attempt was handled.
            await(() -> ((TextView) page.findViewById(R.id.et_login_password)).length() == 0);
        }
        // The captcha field is shown and the stub has issued a captcha.
        await(() -> page.findViewById(R.id.ll_login_verify_code_zone).getVisibility() == View.VISIBLE
                && UserCenterStub.lastCaptcha() != null);
        type(page, R.id.et_login_verify_code, UserCenterStub.lastCaptcha());
        type(page, R.id.et_login_password, "secret123");
        click(page.findViewById(R.id.bt_login));
        await(() -> logins.size() == 1 && page.isFinishing());
        assertLoggedIn(phone);
    }

    @Test
    public void loginWithoutRegisterRegistersANewPhoneBySms() throws Exception {
        final String phone = "13800000004";
        // Opened from the application, so the intent is recorded on the application's shadow.
        UserSdk.getInstance().openLoginWithoutRegister(app);
        final LoginWithoutRegisterActivity page = start(LoginWithoutRegisterActivity.class,
                Shadows.shadowOf(app).getNextStartedActivity());

        click(page.findViewById(R.id.txt_tip));
        // The tip text links to the privacy page.
        assertEquals(LeYuLoginAcitvity.PRIVACY_URL, started(page).getStringExtra(WebViewActivity.EXTRA_URL));
        type(page, R.id.etPhone, phone);
        click(page.findViewById(R.id.btn_get_msg_code));
        await(() -> UserCenterStub.lastSmsCode(phone) != null);
        type(page, R.id.et_msg_code, UserCenterStub.lastSmsCode(phone));
        click(page.findViewById(R.id.btn_done));
        await(() -> logins.size() == 1 && page.isFinishing());
        assertLoggedIn(phone);
    }

    @Test
    public void licenceAndPrivacyLinksOpenTheSdkWebPage() throws Exception {
        LeYuLoginAcitvity leYu = start(LeYuLoginAcitvity.class, new Intent(app, LeYuLoginAcitvity.class));
        click(leYu.findViewById(R.id.tv_licence_label));
        assertEquals(LeYuLoginAcitvity.PROTOCOL_URL, started(leYu).getStringExtra(WebViewActivity.EXTRA_URL));
        click(leYu.findViewById(R.id.tv_privacy_label));
        // The privacy link is followed into the SDK's own web page.
        WebViewActivity web = start(WebViewActivity.class, started(leYu));

        assertEquals("隐私政策", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        // The WebView is the first child of the content frame.
        WebView webView = (WebView) ((FrameLayout) web.findViewById(R.id.content)).getChildAt(0);
        assertEquals(LeYuLoginAcitvity.PRIVACY_URL, Shadows.shadowOf(webView).getLastLoadedUrl());
        // Tapping the title bar finishes the page.
        web.findViewById(R.id.layout_title_bar).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void weChatLoginAnswersNotSignedIn() throws Exception {
        final List<Boolean> results = new ArrayList<>();
        UserSdk.getInstance().setUserInfoListener(new UserInfoCallback() {
            @Override
            public void onResult(boolean ok, UserInfo user, String cookie) {
                results.add(ok);
            }
        });
        LeYuLoginAcitvity page = start(LeYuLoginAcitvity.class, new Intent(app, LeYuLoginAcitvity.class));
        click(page.findViewById(R.id.img_wx_login));
        // With no package of that name installed, the click only shows a toast and no result is
        // reported.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("微信"));
        assertTrue(results.isEmpty());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Once the package is installed, the click reports one result with ok false, and the page
        // stays open.
        Shadows.shadowOf(app.getPackageManager()).installPackage(weChat);
        click(page.findViewById(R.id.img_wx_login));
        assertEquals(1, results.size());
        assertFalse(results.get(0));
        assertFalse(page.isFinishing());
    }
}
