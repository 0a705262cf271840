/*
 * Covers the game tab end to end under Robolectric: the portal's list, download and unpacking of a
 * game package, the game's web view served from it, cache clearing, and the sign-in, daily popup
 * and share flows. A local StubServer answers every host through StubRedirect.PROPERTY, and single
 * tests add routes with server.route. Work finishes on background threads and posts to the main
 * looper, so waitFor polls a condition while idling that looper. Singletons such as UserManager,
 * GameCacheManager and PreferenceUtils keep state across calls, so tests that log in log out at
 * the end.
 */
package com.ellania.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ellania.R;
import com.ellania.api.GameApi;
import com.ellania.api.callback.JsonCallback;
import com.ellania.bean.CoinRecords;
import com.ellania.bean.CommonResponse;
import com.ellania.bean.CookieBean;
import com.ellania.bean.SignResult;
import com.ellania.app.MainActivity;
import com.ellania.bean.GameBean;
import com.ellania.game.cache.GameCacheManager;
import com.ellania.game.download.FileDownloader;
import com.ellania.game.list.GameListAdapter;
import com.ellania.game.storage.GameFileHelper;
import com.ellania.game.view.ActivePopupDialog;
import com.ellania.game.view.GameLoadView;
import com.ellania.game.view.PlayGameActivity;
import com.ellania.game.view.ShareDialog;
import com.ellania.game.view.ShareSuccessDialog;
import com.ellania.game.view.banner.BannerLayout;
import com.ellania.user.UserManager;
import com.ellania.user.dialog.SignInDialog;
import com.ellania.user.dialog.SignSuccessDialog;
import com.ellania.utils.PreferenceUtils;
import com.ellania.utils.ZipUtils;
import com.ellania.webview.JavaInterface;
import com.ellania.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.StubRedirect;
import stub.server.StubServer;
import stub.server.UserCenterStub;

@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty(StubRedirect.PROPERTY, server.url());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        System.clearProperty(StubRedirect.PROPERTY);
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s, idling the main looper each round; the final
        // assert fails the test if the condition still doesn't hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static View gameRow(RecyclerView list, String title) {
        // A RecyclerView has no child rows until measured and laid out; an exact 1080×4000 size
        // lays out every row of this short list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.game_name);
            // contentEquals because getText returns a CharSequence; rows without game_name, such
            // as the banner, are skipped.
            if (name != null && title.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The next PlayGameActivity started (the start-up also opens the update prompt). */
    private static Intent nextGame(MainActivity main) {
        // Drains started Intents, skipping others such as the update prompt; each call consumes
        // what it reads, and it returns null when none are left.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (PlayGameActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void gameTabDownloadsThenPlaysTheGameAndClearCacheRemovesIt() throws Exception {
        // Emptied so the banners load from the server, and the later check can see them stored
        // again.
        PreferenceUtils.putString("game_center_banner_data", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.gc(); // the banners' answer waits for the main looper: nothing but the tab holds their loader
        final RecyclerView list = main.findViewById(R.id.rv_game_center);
        // banner row with the data file's two banners, title, its two games, more
        waitFor(() -> list.getAdapter().getItemCount() == 5 && gameRow(list, "Block Drop") != null
                && ((ViewPager) ((BannerLayout) list.findViewById(R.id.center_banner)).getChildAt(0)).getAdapter().getCount() == 2);

        // The loaded banners were written back into the preference.
        assertFalse(PreferenceUtils.getString("game_center_banner_data").isEmpty());
        GameListAdapter rows = (GameListAdapter) list.getAdapter();
        // With five items: 0 is the banner row, 1 the title, 2 and 3 the games, 4 the more row.
        assertTrue(!rows.isGameItem(0) && !rows.isGameItem(1) && rows.isGameItem(2) && !rows.isGameItem(4));
        View row = gameRow(list, "Star Tap");
        row.performClick();
        // The loading view shows while the package downloads and unpacks, and hides when the game
        // starts.
        assertEquals(View.VISIBLE, row.findViewById(R.id.loading_game_view).getVisibility());
        waitFor(() -> row.findViewById(R.id.loading_game_view).getVisibility() == View.GONE);
        Intent play = nextGame(main);
        // Unpacked under the directory for startap, version 1.
        assertTrue(new File(GameFileHelper.getGameFilePath("startap", "1"), "index.html").isFile());

        // The game page is served from the unpacked package.
        PlayGameActivity game = Robolectric.buildActivity(PlayGameActivity.class, play).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView)
                game.findViewById(R.id.game_web_view)).getView();
        // The web view loads GAME_PAGE_URL, and its client answers that URL from the unpacked
        // files.
        assertEquals(GameFileHelper.GAME_PAGE_URL, shadowOf(web).getLastLoadedUrl());
        android.webkit.WebResourceResponse page = shadowOf(web).getWebViewClient()
                .shouldInterceptRequest(web, GameFileHelper.GAME_PAGE_URL);
        assertTrue(new Scanner(page.getData()).useDelimiter("\\A").next().contains("Star Tap"));
        // A sibling file under the same URL gets its type from its name: game.js is served as
        // javascript.
        assertTrue(shadowOf(web).getWebViewClient().shouldInterceptRequest(web,
                GameFileHelper.GAME_PAGE_URL.replace("index.html", "game.js")).getMimeType().contains("javascript"));

        // Downloaded: a second tap opens it at once.
        row.performClick();
        // The second tap starts the game without a new download.
        assertNotNull(nextGame(main));

        // clearCache deletes the whole game directory and toasts clear_cache_success.
        GameCacheManager.getInstance().clearCache();
        assertFalse(new File(GameFileHelper.getGameDir()).exists());
        assertEquals(app.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());

        // No network: the tips toast, no download.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row.performClick();
        assertEquals(app.getString(R.string.tips_no_net), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row.findViewById(R.id.loading_game_view).getVisibility());
        assertNull(nextGame(main));
    }

    @Test
    public void gamePackageThatFailsToDownloadOrUnpackIsNotPlayedAndNamesUnpackAsStored() throws Exception {
        // Only /broken.zip gets 200, with a body that is not a zip; every other path is a 404
        // page.
        server.route("files.example", call -> {
            call.status = call.path.equals("/broken.zip") ? 200 : 404;
            return call.status == 200 ? "not a zip" : "<html>404 Not Found</html>";
        });
        // An error page is a failed download, not the game package.
        final String[] result = new String[1];
        // missing.zip gets the 404 page, and the downloader must call onError rather than keep the
        // page.
        FileDownloader.getInstance().download("http://files.example/missing.zip", "1.zip", "missing",
                new FileDownloader.DownloadListener() {
                    public void onProgress(float progress) { }
                    public void onSuccess(String path, String dir) { result[0] = "success"; }
                    public void onError() { result[0] = "error"; }
                });
        waitFor(() -> result[0] != null);
        assertEquals("error", result[0]);

        // A package that doesn't unpack: the tips toast, no game, nothing left that looks downloaded.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built on its own; downloadAndLaunch shows it while working and hides it when done, which
        // waitFor watches.
        GameLoadView loadView = new GameLoadView(activity, null);
        GameBean game = new GameBean();
        game.setTitle_en("broken");
        game.setVersion("1");
        game.setDown_url("http://files.example/broken.zip");
        GameFileHelper.downloadAndLaunch(activity, game, loadView);
        waitFor(() -> loadView.getVisibility() == View.GONE);
        // The unpack failure surfaces as the tips_net_retry toast.
        assertEquals(app.getString(R.string.tips_net_retry), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(GameFileHelper.getGameFilePath("broken", "1")).exists());

        // Entry names beyond ASCII keep their characters.
        File zip = new File(app.getCacheDir(), "names.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // ZipOutputStream writes entry names in UTF-8 by default, so unzip has to read them
            // the same way to keep these characters.
            out.putNextEntry(new ZipEntry("关卡/地图.txt"));
            out.write("map".getBytes("UTF-8"));
        }
        final boolean[] unzipped = new boolean[1];
        ZipUtils.unzip(zip.getPath(), app.getCacheDir().getPath(), "names", new ZipUtils.UnzipCallback() {
            public void onUnzipped() { unzipped[0] = true; }
            public void onFailed() { }
        });
        // Checked straight after the call, so the callback must fire before unzip returns.
        assertTrue(unzipped[0]);
        assertTrue(new File(app.getCacheDir(), "names/关卡/地图.txt").isFile());
    }

    @Test
    public void closingTheSignInDialogShowsThePopupOfTheDayOnceAndItsClickRoutes() throws Exception {
        // Setup shows the SignInDialog first; the day's popup waits until it closes.
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog signIn = ShadowDialog.getLatestDialog();
        assertTrue(signIn instanceof SignInDialog);
        signIn.cancel();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ActivePopupDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog popup = ShadowDialog.getLatestDialog();

        // Counting shown dialogs proves that a second checkPopups adds none, since the day's popup
        // shows only once.
        int shown = ShadowDialog.getShownDialogs().size();
        GameCacheManager.getInstance().checkPopups(app);
        // Half a second lets a background check finish before the looper is idled.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // Tapping the popup's image opens WebViewActivity and dismisses the popup.
        popup.findViewById(R.id.active_img).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertFalse(popup.isShowing());
    }

    /** Logs out, then logs the phone in at the user centre and the portal. */
    private static void login(String phone) throws InterruptedException {
        UserManager.getInstance().logout();
        // The user-centre cookie stored where fetchCookie reads it.
        PreferenceUtils.putString("user_cookie", UserCenterStub.login(phone));
        UserManager.getInstance().fetchCookie();
        // user_info is written once the portal answers, so its being non-empty marks the login
        // done.
        waitFor(() -> !PreferenceUtils.getString("user_info").isEmpty());
    }

    @Test
    public void signInConfirmShowsTheCoinsThePortalAddedAndTheyStayWithTheUserAcrossLogins() throws Exception {
        login("13900000021");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The sign-in dialog shows at setup; confirming signs in at the portal.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SignSuccessDialog);
        TextView coins = ShadowDialog.getLatestDialog().findViewById(R.id.tv_coin_num);
        // "+20" is the number of coins the portal reported for this sign-in.
        assertEquals(app.getString(R.string.coin) + "+20", coins.getText().toString());
        // The user's coins refresh afterwards to the balance with those 20 included.
        waitFor(() -> "120".equals(UserManager.getInstance().getUser().getCoins()));

        // Out and in again with the same phone: a new login cookie, the same portal user; a second sign-in that day is refused.
        login("13900000021");
        assertEquals("120", UserManager.getInstance().getUser().getCoins());
        // Shared by the three calls below; the cookie check overwrites answers[0].
        final CommonResponse<?>[] answers = new CommonResponse<?>[2];
        GameApi.loadCoinRecords(new JsonCallback<CommonResponse<CoinRecords>>() {
            public void onSuccess(CommonResponse<CoinRecords> response) { answers[0] = response; }
            public void onFailure(int code, String msg) { }
        }, false, 1);
        GameApi.doSign(new JsonCallback<CommonResponse<SignResult>>() {
            public void onSuccess(CommonResponse<SignResult> response) { answers[1] = response; }
            public void onFailure(int code, String msg) { }
        });
        waitFor(() -> answers[0] != null && answers[1] != null);
        assertEquals(2, ((CoinRecords) answers[0].getData()).getList().size());
        // A second doSign the same day returns isResult false.
        assertFalse(((SignResult) answers[1].getData()).isResult());

        // A cookie that the user centre never issued is not a user.
        PreferenceUtils.putString("user_cookie", "I=u=10001&m=300&t=0&k=made-up");
        GameApi.transformCookie(new JsonCallback<CommonResponse<CookieBean>>() {
            public void onSuccess(CommonResponse<CookieBean> response) { answers[0] = response; }
            public void onFailure(int code, String msg) { }
        });
        // answers[0] still holds the coin records until the transform answers; the wait ends when
        // the code reads 401.
        waitFor(() -> answers[0].getCode() == 401);
        UserManager.getInstance().logout();
    }

    @Test
    public void shareFromTheGameHandsTheLinkToWeChatAndTheGameShowsTheSuccess() throws Exception {
        PlayGameActivity.startBanner(app, "https://www.portal.example/h5/startap/index.html", "0");
        Intent start = shadowOf(app).getNextStartedActivity();
        PlayGameActivity game = Robolectric.buildActivity(PlayGameActivity.class, start).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView)
                game.findViewById(R.id.game_web_view)).getView();
        // The object registered as INTERFACE_UA, called directly as the page's script would call
        // it.
        JavaInterface bridge = (JavaInterface) shadowOf(web).getJavascriptInterface(JavaInterface.INTERFACE_UA);

        bridge.share("Star Tap", "My score: 9", "https://www.portal.example/h5/startap/index.html");
        // share posts its dialog to the main looper, so the looper is idled before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog);
        share.findViewById(R.id.wechat).performClick();

        // WeChat gets a plain ACTION_SEND bound to com.tencent.mm, with the description and link
        // on two lines of EXTRA_TEXT.
        Intent sheet = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sheet.getAction());
        assertEquals("com.tencent.mm", sheet.getPackage());
        assertEquals("Star Tap", sheet.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("My score: 9\nhttps://www.portal.example/h5/startap/index.html", sheet.getStringExtra(Intent.EXTRA_TEXT));
        // The success dialog is posted after the send, so idle again before checking it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareSuccessDialog);
    }
}
