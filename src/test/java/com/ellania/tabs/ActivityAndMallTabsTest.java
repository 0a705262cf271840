/*
 * Opens MainActivity on the activity tab or the mall tab against a StubServer. The expected counts
 * come from portal/portal.json rather than fixed numbers. The tests check listing, refresh
 * failure, the cache fallback, retry from the error view, paging to the last page and the banners'
 * auto-scroll, and they find the analytics calls as ShadowLog entries tagged "MobclickAgent".
 * PreferenceUtils, the user and OkGo's Cookie header live in statics, so setUp resets them.
 * startServer can be called again partway through a test after server.stop(); it starts a new
 * server and points the property at it.
 */
package com.ellania.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ellania.R;
import com.ellania.app.MainActivity;
import com.ellania.bean.BannerBean;
import com.ellania.constants.AppConstants;
import com.ellania.constants.AppConstants.PrefKeys;
import com.ellania.gold.view.GoldenBeanMallFragment;
import com.ellania.user.UserManager;
import com.ellania.utils.PreferenceUtils;
import com.ellania.webview.WebViewActivity;
import com.lzy.okgo.OkGo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.StubRedirect;
import stub.server.StubServer;
import stub.server.UserCenterStub;

/** The activity tab, the mall tab and the analytics calls, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAndMallTabsTest {

    /**
     * Route key host; test three combines it with "/api" to replace the server's reply.
     */
    private static final String PORTAL_HOST = "www.portal.example";
    private StubServer server;
    /**
     * Parsed once per test; gives the banner list under key "3", welcomeCoins, goodsPerPage and
     * the goods list.
     */
    private JSONObject portal;

    @Before
    public void setUp() throws Exception {
        startServer();
        portal = JSON.parseObject(StubServer.readData("portal/portal.json"));
        // PreferenceUtils, UserManager and OkGo keep their state in statics across tests.
        PreferenceUtils.clear();
        // Clears the named stores for mall goods and banners as well as the default one, so no
        // cached page survives from an earlier test.
        PreferenceUtils.clear("bean_mall_goods_data");
        PreferenceUtils.clear("golden_bean_banner");
        UserManager.getInstance().setUser(null);
        // Without this, a cookie header set after an earlier test's login would still go out with
        // every request.
        OkGo.getInstance().getCommonHeaders().remove("Cookie");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(StubRedirect.PROPERTY);
    }

    private void startServer() throws Exception {
        // Each start may get a new port, so the property is set again every time.
        server = StubServer.start(0);
        System.setProperty(StubRedirect.PROPERTY, server.url());
    }

    private MainActivity openTab(int tabId) {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ellania");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The click opens the tab; the looper runs until idle, and the tab's network replies still
        // come later, so tests use waitFor next.
        activity.findViewById(tabId).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before any sleep, so a condition that already holds costs
        // nothing. There are at most 100 rounds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
            // idleFor also moves the looper clock 20 ms, so delayed posts run as well as queued
            // ones.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // On timeout this assertion fails without a message.
        assertTrue(condition.getAsBoolean());
    }

    /** Lets the replies still on their way (the banners' beside the goods') reach the main looper. */
    private static void settle() throws InterruptedException {
        // Waits a fixed 300 ms and does not poll, so a reply slower than that can still arrive
        // after settle returns.
        Thread.sleep(300);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Matches the whole message exactly, such as "onEvent click_tab_hd".
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void activityTabListsRefreshesFallsBackToCacheAndRetries() throws Exception {
        int banners = portal.getJSONObject("banners").getJSONArray("3").size();
        MainActivity activity = openTab(R.id.tab_activity);
        assertTrue(logged("MobclickAgent", "onEvent click_tab_hd"));
        RecyclerView list = activity.findViewById(R.id.rv_active);
        // One header row plus one row per banner, so 4 banners would give 5 items.
        waitFor(() -> list.getAdapter().getItemCount() == 1 + banners);

        // A web banner opens the in-app web page with its url.
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        // Adapter position 2 is the second banner, because the header is at 0, which is why the
        // url is taken from index 1 of the JSON array.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(portal.getJSONObject("banners").getJSONArray("3").getJSONObject(1).getString("url"),
                started.getStringExtra(AppConstants.IntentKeys.WEBVIEW_URL));
        // a banner whose title the server left out is just not equal to another
        BannerBean untitled = portal.getJSONObject("banners").getJSONArray("3").getObject(1, BannerBean.class);
        // Only the title differs between the two beans, so equals is shown to depend on the title
        // even when that title is null.
        untitled.setTitle(null);
        assertFalse(untitled.equals(portal.getJSONObject("banners").getJSONArray("3").getObject(1, BannerBean.class)));

        // Refreshing with the server gone keeps the list and asks to retry.
        server.stop();
        SmartRefreshLayout refresh = activity.findViewById(R.id.srl_home);
        refresh.autoRefresh();
        // The refresh fails with the server stopped; the test waits for the spinner to stop before
        // reading the list.
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(1 + banners, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.tips_net_retry), ShadowToast.getTextOfLatestToast());

        // A new start without the server shows the cached banners.
        MainActivity offline = openTab(R.id.tab_activity);
        RecyclerView cached = offline.findViewById(R.id.rv_active);
        waitFor(() -> !((SmartRefreshLayout) offline.findViewById(R.id.srl_home)).isRefreshing());
        assertEquals(1 + banners, cached.getAdapter().getItemCount());
        assertEquals(View.GONE, offline.findViewById(R.id.root_error).getVisibility());

        // With nothing cached the error view shows; a tap retries once the server is back.
        PreferenceUtils.removeKey(PrefKeys.ACTIVE_BANNER_DATA);
        MainActivity empty = openTab(R.id.tab_activity);
        View error = empty.findViewById(R.id.root_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(empty.getString(R.string.game_center_tips_no_net),
                ((TextView) empty.findViewById(R.id.tv_golden_bean_no_data)).getText().toString());
        // A new server, possibly on another port, is started before the tap, so the retry reaches
        // it.
        startServer();
        error.performClick();
        RecyclerView retried = empty.findViewById(R.id.rv_active);
        waitFor(() -> retried.getAdapter().getItemCount() == 1 + banners);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void mallTabShowsCoinsBannersAndPagesGoodsToTheLast() throws Exception {
        // login returns a cookie for this number; storing it and calling fetchCookie loads the
        // user in the background before the mall opens.
        PreferenceUtils.putString(PrefKeys.USER_COOKIE, UserCenterStub.login("13900000031"));
        UserManager.getInstance().fetchCookie();
        waitFor(() -> UserManager.getInstance().getUser() != null);

        MainActivity activity = openTab(R.id.tab_mall);
        assertTrue(logged("MobclickAgent", "onEvent click_tab_sc"));
        assertTrue(logged("MobclickAgent", "onPageStart GoldenBeanMallFragment"));
        // The user that was just created shows portal.json's welcomeCoins in the header.
        assertEquals(portal.getString("welcomeCoins"),
                ((TextView) activity.findViewById(R.id.head_coins)).getText().toString());

        int perPage = portal.getIntValue("goodsPerPage");
        int total = portal.getJSONArray("goods").size();
        RecyclerView goods = activity.findViewById(R.id.goods_list);
        // The first page is one header row plus goodsPerPage items.
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() == 1 + perPage);
        ViewPager banners = activity.findViewById(R.id.vp_bean_mall_banner);
        waitFor(() -> banners.getAdapter() != null && banners.getVisibility() == View.VISIBLE);

        // With 25 goods and 10 per page: shown 10 expects 21, shown 20 expects 26 (1 + 25), and
        // then shown 25 ends the loop.
        for (int shown = perPage; shown < total; shown = Math.min(total, shown + perPage)) {
            final int expected = 1 + Math.min(total, shown + perPage);
            // Scrolls far past the end so the list asks for the next page.
            goods.scrollBy(0, 100000);
            waitFor(() -> goods.getAdapter().getItemCount() == expected);
        }
    }

    @Test
    public void mallBannersScrollOnceAnIntervalAfterAFailedRefreshAndAViewRecreation() throws Exception {
        MainActivity activity = openTab(R.id.tab_mall);
        RecyclerView goods = activity.findViewById(R.id.goods_list);
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() > 1);
        waitFor(() -> activity.findViewById(R.id.vp_bean_mall_banner).getVisibility() == View.VISIBLE);

        // A view destroyed and made again: the banners shown still scroll, one step an interval.
        FragmentManager manager = activity.getSupportFragmentManager();
        // The mall fragment is found under the tab constant turned into a string.
        Fragment mall = manager.findFragmentByTag(String.valueOf(MainActivity.TAB_MALL));
        assertTrue(mall instanceof GoldenBeanMallFragment);
        // A detach and attach with commitNow destroy the fragment's view and build it again at
        // once while keeping the same fragment instance.
        manager.beginTransaction().detach(mall).commitNow();
        manager.beginTransaction().attach(mall).commitNow();
        // root_wait going away marks the end of the recreated view's load.
        waitFor(() -> activity.findViewById(R.id.root_wait).getVisibility() == View.GONE);
        settle();
        // Looked up again, because the recreated fragment has a new ViewPager.
        ViewPager banners = activity.findViewById(R.id.vp_bean_mall_banner);
        int item = banners.getCurrentItem();
        // Five seconds of looper time must move the pager exactly one page; two or more scroll
        // timers running at once would move it further.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(item + 1, banners.getCurrentItem());

        // The banners' request fails on a refresh: still one step an interval.
        server.stop();
        SmartRefreshLayout refresh = activity.findViewById(R.id.bean_mall_refresh_layout);
        refresh.autoRefresh();
        waitFor(() -> !refresh.isRefreshing());
        settle();
        // The page is read again after the failed refresh, because the pager may have moved in the
        // meantime.
        item = banners.getCurrentItem();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(item + 1, banners.getCurrentItem());

        // A load-more answer past the last page, with no list, adds nothing.
        startServer();
        // An array, so the lambda can change the count.
        int[] calls = {0};
        // Replaces the portal API's reply: it gives paging values past the last page and no goods
        // list.
        server.route(PORTAL_HOST + "/api", call -> {
            calls[0]++;
            return "{\"code\":200,\"msg\":\"ok\",\"data\":{\"total_page\":3,\"page_index\":2}}";
        });
        int count = goods.getAdapter().getItemCount();
        waitFor(() -> {
            // Scrolls up and down again on each poll, so each round reaches the end again and can
            // fire another load-more, until at least two requests have arrived.
            goods.scrollBy(0, -100);
            goods.scrollBy(0, 100000);
            return calls[0] >= 2;
        });
        // Neither answer changed the goods list.
        assertEquals(count, goods.getAdapter().getItemCount());
    }
}
