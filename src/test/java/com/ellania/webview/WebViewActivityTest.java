/*
 * Tests WebViewActivity and its JavaScript bridge through ShadowWebView. The ShadowWebView
 * supplies the last loaded url, the registered interfaces, history and the clients. launch() calls
 * WebViewActivity.launch on the application, then builds the activity from the intent it recorded.
 * The tests cover the bridge's calls, the bridge being removed for another site's page and back
 * again, the ordering of the error view against page callbacks, and the recharge page's coin
 * records. waitFor polls the main looper, because replies from logins and records come on HTTP
 * threads.
 */
package com.ellania.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.ellania.R;
import com.ellania.app.MainActivity;
import com.ellania.bean.CoinRecords;
import com.ellania.constants.AppConstants;
import com.ellania.game.view.ShareDialog;
import com.ellania.user.CoinRecordActivity;
import com.ellania.user.UserManager;
import com.ellania.utils.PreferenceUtils;
import com.ellania.view.HeadRechargeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

import stub.StubRedirect;
import stub.server.StubServer;
import stub.server.UserCenterStub;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // Set before any activity launches, so the bridge's and records' requests go through this
        // test's server.
        System.setProperty(StubRedirect.PROPERTY, server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty(StubRedirect.PROPERTY);
        server.stop();
    }

    private WebViewActivity launch(String title, String url) {
        WebViewActivity.launch(app, title, url);
        // The intent is consumed here; later started activities are read from the page's own
        // shadow.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void launchOpensTheUrlWithItsTitleAndTheBridgeDoesItsCalls() throws Exception {
        // The stored cookie is what getUserId hands to the page.
        PreferenceUtils.putString(AppConstants.PrefKeys.USER_COOKIE, "uc-web");
        WebViewActivity page = launch("News", AppConstants.UrlConfig.NEWS_URL);
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(AppConstants.UrlConfig.NEWS_URL, Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals("News", ((TextView) page.findViewById(R.id.title_text)).getText().toString());

        JavaInterface bridge = (JavaInterface) Shadows.shadowOf(web).getJavascriptInterface(JavaInterface.INTERFACE_UA);
        assertEquals("uc-web", bridge.getUserId());

        // the page calls the bridge on its own thread; the share dialog shows on the main thread
        Thread js = new Thread(() -> bridge.share("title", "text", "https://www.portal.example/share"));
        js.start();
        js.join();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        bridge.goToPay(AppConstants.UrlConfig.RECHARGE_URL);
        Intent pay = Shadows.shadowOf(page).getNextStartedActivity();
        // goToPay opens a second web page with the given url.
        assertEquals(WebViewActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(AppConstants.UrlConfig.RECHARGE_URL, pay.getStringExtra(AppConstants.IntentKeys.WEBVIEW_URL));

        bridge.goToShop();
        Intent shop = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shop.getComponent().getClassName());
        // goToShop goes to MainActivity on the mall tab and finishes this page.
        assertEquals(MainActivity.TAB_MALL, shop.getIntExtra(AppConstants.IntentKeys.MAIN_JUMP_TYPE, 0));
        assertTrue(page.isFinishing());

        bridge.appLogin();
        // appLogin clears the stored cookie and starts an activity whose class name contains
        // "Login".
        assertTrue(TextUtils.isEmpty(PreferenceUtils.getString(AppConstants.PrefKeys.USER_COOKIE)));
        assertTrue(Shadows.shadowOf(page).getNextStartedActivity().getComponent().getClassName().contains("Login"));
    }

    @Test
    public void aLinkToAnotherSiteOpensWithoutTheBridgeAndBackToTheAppPageHasIt() {
        WebViewActivity page = launch("News", AppConstants.UrlConfig.NEWS_URL);
        WebView web = page.findViewById(R.id.web_view);
        ShadowWebView shadow = Shadows.shadowOf(web);
        assertFalse(web.getSettings().getAllowFileAccess());
        assertNotNull(shadow.getJavascriptInterface(JavaInterface.INTERFACE_UA));

        String other = "https://www.other-site.example/";
        // Returning false leaves the load to the WebView itself.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, other));
        shadow.pushEntryToHistory(AppConstants.UrlConfig.NEWS_URL);
        shadow.pushEntryToHistory(other);
        // Once the current history entry is the other site, the bridge is no longer registered.
        assertNull(shadow.getJavascriptInterface(JavaInterface.INTERFACE_UA));

        page.findViewById(R.id.title_back).performClick();
        // The title's back button goes back once in the page history, and the bridge comes back
        // with the app's page.
        assertEquals(1, shadow.getGoBackInvocations());
        assertNotNull(shadow.getJavascriptInterface(JavaInterface.INTERFACE_UA));
        // A load of the recharge page also stays inside this WebView and keeps the bridge.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, HeadRechargeView.RECHARGE_URL));
        assertNotNull(shadow.getJavascriptInterface(JavaInterface.INTERFACE_UA));
    }

    @Test
    public void theErrorViewOfAFailedPageStaysUntilRetry() {
        WebViewActivity page = launch("News", AppConstants.UrlConfig.NEWS_URL);
        WebView web = page.findViewById(R.id.web_view);
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        View error = page.findViewById(R.id.activity_empty_data_view);

        // the error comes first, then the error page's progress and finish
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", AppConstants.UrlConfig.NEWS_URL);
        // An error followed by progress 100 and a page finish for the same url: the finish of the
        // failed page must not hide the error view.
        Shadows.shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        client.onPageFinished(web, AppConstants.UrlConfig.NEWS_URL);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.INVISIBLE, web.getVisibility());

        page.findViewById(R.id.empty_data_retry_button).performClick();
        // After retry, a finish without an error shows the WebView again and hides the error view.
        client.onPageFinished(web, AppConstants.UrlConfig.NEWS_URL);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void rechargeTitleActionOpensTheCoinRecords() throws Exception {
        PreferenceUtils.putString(AppConstants.PrefKeys.USER_COOKIE, UserCenterStub.login("13900000032"));
        UserManager.getInstance().fetchCookie();
        // GAME_COOKIE is fetched after login on a background thread, so the test waits until it is
        // stored.
        waitFor(() -> PreferenceUtils.getString(AppConstants.PrefKeys.GAME_COOKIE));

        WebViewActivity page = launch("Recharge", HeadRechargeView.RECHARGE_URL);
        // The title's right action on the recharge page opens the coin records.
        page.findViewById(R.id.title_right).performClick();
        Intent records = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(CoinRecordActivity.class.getName(), records.getComponent().getClassName());
        CoinRecordActivity recharges = Robolectric.buildActivity(CoinRecordActivity.class, records).setup().get();
        assertEquals(app.getString(R.string.recharge_list),
                ((TextView) recharges.findViewById(R.id.title_text)).getText().toString());

        // all records: the stand-in's welcome coins; the recharge list holds none of them
        CoinRecordActivity.start(app, false);
        CoinRecordActivity all = Robolectric.buildActivity(CoinRecordActivity.class,
                Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = all.findViewById(R.id.coin_record_list);
        waitFor(() -> list.getAdapter().getCount() > 0 ? true : null);
        CoinRecords.CoinRecord first = (CoinRecords.CoinRecord) list.getAdapter().getItem(0);
        assertEquals("welcome", first.getName());
        assertTrue(first.getCoin().startsWith("+"));
        // Gives the recharge list's reply time to arrive, so that its empty count is checked after
        // its load and not before.
        Thread.sleep(200);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) recharges.findViewById(R.id.coin_record_list)).getAdapter().getCount());
    }

    /** Polls (running the main looper) until the call gives a value: replies come on HTTP threads. */
    private static <T> T waitFor(Callable<T> call) throws Exception {
        // 100 rounds with 50 ms sleeps give about 5 s.
        for (int i = 0; i < 100; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            T value = call.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
