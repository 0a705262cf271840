/*
 * Robolectric tests of the account screens against StubServer and UserCenterStub. Each test first
 * logs a user in by SMS through login, then opens a screen via UserSdk and drives it. The test
 * types the verification codes that UserCenterStub recorded for a phone or email. The register,
 * bind and logout listeners write "name ok phone email" strings into events, which the assertions
 * search. await polls while idling the main looper, and click waits past the pages' 300 ms click
 * throttle.
 */
package com.zendevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.zendevan.activity.BindEmailActivity;
import com.zendevan.activity.ChangeAvatorActivity;
import com.zendevan.activity.CommonLoginActivity;
import com.zendevan.activity.ModifyBindedEmailActivity;
import com.zendevan.activity.ModifyBindedPhoneActivity;
import com.zendevan.activity.ModifyPasswordActivity;
import com.zendevan.activity.SetPassWordActivity;
import com.zendevan.config.UserCenterApi;
import com.zendevan.model.UserInfo;
import com.zendevan.callback.SessionCallback;
import com.zendevan.model.ApiResponse;
import com.zendevan.util.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stub.StubRedirect;
import stub.server.StubServer;
import stub.server.UserCenterStub;

/** The account screens against the user-centre stand-in, for a user logged in by SMS. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private StubServer server;
    private Application app;
    /**
     * A new list for each test instance, filled by the listeners created in setUp.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty(StubRedirect.PROPERTY, server.url());
        app = RuntimeEnvironment.getApplication();
        UserSdk sdk = UserSdk.getInstance();
        // Init runs before any listener is set; release in tearDown undoes it so the next test
        // starts clean.
        sdk.init(app, "ellania");
        sdk.setRegisterListener(listener("register"));
        sdk.setBindListener(listener("bind"));
        // The label is "password" because the password screens' results arrive through this
        // listener in the tests below.
        sdk.setLogoutListener(listener("password"));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(StubRedirect.PROPERTY);
        UserSdk.getInstance().release();
    }

    private AccountResultListener listener(final String name) {
        return new AccountResultListener() {
            @Override
            public void onResult(boolean ok, UserInfo user, String cookie) {
                // A user with no email shows up as a trailing space, as in "password true
                // 13900000004 ".
                events.add(name + " " + ok + " " + user.getPhone() + " " + user.getEmail());
            }
        };
    }

    private interface Check {
        boolean ok();
    }

    /**
     * Makes up to 250 rounds of 20 ms, about 5 s. Each round runs the main-looper tasks that are
     * due, so replies posted from the network threads get handled.
     */
    private static void await(Check check) throws InterruptedException {
        for (int i = 0; i < 250 && !check.ok(); i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", check.ok());
    }

    private static void click(Activity page, int id) throws InterruptedException {
        Thread.sleep(310); // UiHelper.isThrottled drops clicks within 300 ms
        page.findViewById(id).performClick();
        // Idling right after the click lets its immediate effects, such as toasts or started
        // intents, land before the test checks them.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts the screen that the caller (an Activity or the application) started last. */
    private <T extends Activity> T next(Class<T> type, final Object from) throws InterruptedException {
        // Screens are often started only after a network reply, so this waits until an intent has
        // been recorded.
        await(() -> peek(from) != null);
        // Intents started from the application context are recorded on the application's shadow,
        // not on any activity's.
        Intent intent = from instanceof Activity ? Shadows.shadowOf((Activity) from).getNextStartedActivity()
                : Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * peek leaves the intent in place, unlike getNextStartedActivity, so await can check it over
     * and over.
     */
    private Intent peek(Object from) {
        return from instanceof Activity ? Shadows.shadowOf((Activity) from).peekNextStartedActivity()
                : Shadows.shadowOf(app).peekNextStartedActivity();
    }

    /** Logs in by SMS on the page that UserSdk.logout opens. */
    private Activity login(final String phone) throws InterruptedException {
        // logout starts the login page from the application.
        UserSdk.getInstance().logout();
        final CommonLoginActivity page = next(CommonLoginActivity.class, app);
        type(page, R.id.et_login_account, phone);
        click(page, R.id.tv_get_verity_code);
        // The code exists only after the stub has handled the send request.
        await(() -> UserCenterStub.lastSmsCode(phone) != null);
        type(page, R.id.et_login_password, UserCenterStub.lastSmsCode(phone));
        click(page, R.id.btn_login_confirm);
        // The page finishes once the login succeeds.
        await(page::isFinishing);
        // A blank activity serves as host, so the SDK screens it starts are recorded on its
        // shadow.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Reads the colour of the shared drawable resource, not of any button's own background.
     */
    private static int buttonShapeColor(Activity page) {
        return ((GradientDrawable) page.getResources().getDrawable(R.drawable.login_btn_enable_belongto_uc2345))
                .getColor().getDefaultColor();
    }

    @Test
    public void openRegisterBindsThenChangesTheEmail() throws Exception {
        Activity host = login("13900000001");
        // For a user without an email this opens the bind page. After an email is bound, the same
        // call opens the modify page.
        UserSdk.getInstance().openRegister(host);
        BindEmailActivity bind = next(BindEmailActivity.class, host);
        type(bind, R.id.etEmail, "first@mail.example");
        click(bind, R.id.btnPhoneSendBindCode);
        await(() -> UserCenterStub.lastEmailCode("first@mail.example") != null);
        // A wrong code comes first, so the error toast can be checked before the right code is
        // typed.
        type(bind, R.id.etVerifyCode, "000000");
        click(bind, R.id.btnBinding);
        await(() -> "邮箱验证码错误".equals(toast()));
        type(bind, R.id.etVerifyCode, UserCenterStub.lastEmailCode("first@mail.example"));
        click(bind, R.id.btnBinding);
        await(() -> events.contains("bind true 13900000001 first@mail.example") && bind.isFinishing());
        assertEquals("绑定邮箱成功", toast());
        TitleBarView title = (TitleBarView) bind.findViewById(R.id.title_bar);
        title.setTitleColor(Color.RED);
        assertEquals(Color.RED, title.getTitleView().getCurrentTextColor());
        // button backgrounds are recoloured copies: the shape keeps its colour for the other screens
        int shapeColor = bind.getResources().getColor(R.color.uc_core_button);
        // The activity method and the UiHelper static method are both checked against the colour
        // read before either of them ran.
        bind.createButtonBackground(Color.RED, Color.BLUE);
        assertEquals(shapeColor, buttonShapeColor(bind));
        UiHelper.createButtonBackground(bind, Color.RED, Color.BLUE);
        assertEquals(shapeColor, buttonShapeColor(bind));

        UserSdk.getInstance().openRegister(host);
        ModifyBindedEmailActivity modify = next(ModifyBindedEmailActivity.class, host);
        // The field starts out filled with the email bound above.
        assertEquals("first@mail.example", ((TextView) modify.findViewById(R.id.et_account)).getText().toString());
        click(modify, R.id.btnPhoneSendBindCode);
        // The send button is disabled once the code has gone out.
        await(() -> !modify.findViewById(R.id.btnPhoneSendBindCode).isEnabled());
        type(modify, R.id.etVerifyCode, UserCenterStub.lastEmailCode("first@mail.example"));
        click(modify, R.id.btnBinding);
        // Verifying the old email unlocks the field so a new address can be typed.
        await(() -> modify.findViewById(R.id.et_account).isEnabled());
        type(modify, R.id.et_account, "second@mail.example");
        click(modify, R.id.btnPhoneSendBindCode);
        await(() -> UserCenterStub.lastEmailCode("second@mail.example") != null);
        type(modify, R.id.etVerifyCode, UserCenterStub.lastEmailCode("second@mail.example"));
        click(modify, R.id.btnBinding);
        await(() -> events.contains("bind true 13900000001 second@mail.example") && modify.isFinishing());
    }

    @Test
    public void openLoginChangesTheBoundPhone() throws Exception {
        Activity host = login("13900000002");
        // For a logged-in user, openLogin opens the page for changing the bound phone.
        UserSdk.getInstance().openLogin(host);
        ModifyBindedPhoneActivity page = next(ModifyBindedPhoneActivity.class, host);
        assertEquals("13900000002", ((TextView) page.findViewById(R.id.et_account)).getText().toString());
        click(page, R.id.btnPhoneSendBindCode);
        await(() -> UserCenterStub.lastSmsCode("13900000002") != null);
        type(page, R.id.etVerifyCode, "000000");
        click(page, R.id.btnBinding);
        await(() -> "短信验证码错误".equals(toast()));
        type(page, R.id.etVerifyCode, UserCenterStub.lastSmsCode("13900000002"));
        click(page, R.id.btnBinding);
        // Passing the old phone's code unlocks the field for the new number.
        await(() -> page.findViewById(R.id.et_account).isEnabled());
        type(page, R.id.et_account, "13900000003");
        click(page, R.id.btnPhoneSendBindCode);
        await(() -> UserCenterStub.lastSmsCode("13900000003") != null);
        type(page, R.id.etVerifyCode, UserCenterStub.lastSmsCode("13900000003"));
        click(page, R.id.btnBinding);
        // The event carries the new phone and an empty email.
        await(() -> events.contains("bind true 13900000003 ") && page.isFinishing());
    }

    @Test
    public void passwordIsSetThenChangedAndAWrongOldOneIsRefused() throws Exception {
        PreferenceUtils.putString(app, "Cookie", "I=u=1"); // no "m=...&t=": no password screen opens
        UserSdk.getInstance().openPasswordSet();
        // With that cookie nothing is started, so peek finds no intent.
        assertNull(peek(app));
        login("13900000004");
        // Right after an SMS login there is no password yet, so the set page opens. The second
        // call further down opens the modify page instead.
        UserSdk.getInstance().openPasswordSet();
        SetPassWordActivity set = next(SetPassWordActivity.class, app);
        type(set, R.id.et_new_password, "secret77");
        click(set, R.id.btn_next);
        await(() -> events.contains("password true 13900000004 ") && set.isFinishing());

        UserSdk.getInstance().openPasswordSet();
        ModifyPasswordActivity change = next(ModifyPasswordActivity.class, app);
        type(change, R.id.et_old_password, "wrong777");
        type(change, R.id.et_new_password, "secret88");
        click(change, R.id.btn_next);
        await(() -> "旧密码错误".equals(toast()));
        type(change, R.id.et_old_password, "secret77");
        click(change, R.id.btn_next);
        // Two events mean one from setting the password and one from changing it, and the wrong
        // old password added none.
        await(() -> events.size() == 2 && change.isFinishing());
        assertEquals("password true 13900000004 ", events.get(1));

        final int[] code = {0};
        // A password login with the new password must answer 200, which shows the change reached
        // the server.
        UserCenterApi.getInstance().requestPasswordLogin(null, "13900000004", "secret88", null, false)
                .enqueue(new SessionCallback() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        code[0] = response.code;
                    }
                });
        await(() -> code[0] == 200);
    }

    @Test
    public void pickedPictureIsUploadedAsTheAvatar() throws Exception {
        login("13900000005");
        // The cookie that login stored is passed along with the callback.
        UserSdk.getInstance().setResultCallback(new ResultCallback() {
            @Override
            public void onResult(boolean ok, String msg) {
                events.add("avatar " + ok);
            }
        }, PreferenceUtils.getString(app, "Cookie"));
        UserSdk.getInstance().openChangeAvatar();
        ChangeAvatorActivity page = next(ChangeAvatorActivity.class, app);
        click(page, R.id.btn_pick);
        Intent pick = Shadows.shadowOf(page).getNextStartedActivityForResult().intent;
        // The page picks its picture through ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // These bytes are written to a cache file, and the stub's stored avatar is later compared
        // with them.
        byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0);
        File picture = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(png);
        }
        // The picker's result comes back as a file Uri for the written picture.
        Shadows.shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        await(() -> events.contains("avatar true"));
        // The stored avatar must be byte-for-byte the picked file, so the upload did not change
        // it.
        assertArrayEquals(png, UserCenterStub.avatarOf("13900000005"));
    }
}
