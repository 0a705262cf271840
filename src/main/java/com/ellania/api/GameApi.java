/*
 * Static calls to the game portal. Each public method builds either a GET, with its query inside
 * the path, or a form POST. Both kinds go through enqueue onto OkGo's OkHttp client. The given
 * JsonCallback parses the reply into the CommonResponse type its type argument names and answers
 * on the main thread. refreshUserInfo is the only call with a callback of its own. It updates
 * UserManager and the stored user JSON, then posts a RefreshCoinEvent.
 */
package com.ellania.api;

import com.alibaba.fastjson.JSON;
import com.ellania.api.callback.JsonCallback;
import com.ellania.bean.BannerBean;
import com.ellania.bean.CoinRecords;
import com.ellania.bean.CommonResponse;
import com.ellania.bean.CookieBean;
import com.ellania.bean.GameBean;
import com.ellania.bean.GameUser;
import com.ellania.bean.GoldenMallGoods;
import com.ellania.bean.PopupBean;
import com.ellania.bean.SignResult;
import com.ellania.constants.AppConstants.PrefKeys;
import com.ellania.constants.AppConstants.UrlConfig;
import com.ellania.event.RefreshCoinEvent;
import com.ellania.user.UserManager;
import com.ellania.utils.EventBusUtil;
import com.ellania.utils.PreferenceUtils;
import com.lzy.okgo.OkGo;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * The game portal's interface. Requests go out on OkGo's shared client, which adds the common
 * headers (the game cookie once the user is logged in).
 */
public class GameApi {

    /**
     * Every path is appended to this, so paths start with "/". For example, "/game/list" becomes
     * BASE_URL + "/api/game/list".
     */
    private static final String API = UrlConfig.BASE_URL + "/api";

    /** Exchanges the user centre's cookie for the portal's game cookie. */
    public static void transformCookie(JsonCallback<CommonResponse<CookieBean>> callback) {
        // Missing preferences are sent as empty strings, because OkHttp's FormBody.Builder.add
        // rejects null values.
        post("/user/cookie", new FormBody.Builder()
                .add("cookie", value(PreferenceUtils.getString(PrefKeys.USER_COOKIE)))
                .add("phone", value(PreferenceUtils.getString(PrefKeys.USER_PHONE_NUM))), callback);
    }

    /** Reloads the user (name, avatar, coins), stores it for UserManager and tells the screens. */
    public static void refreshUserInfo() {
        post("/user/info", new FormBody.Builder(), new JsonCallback<CommonResponse<GameUser>>() {
            @Override
            public void onSuccess(CommonResponse<GameUser> response) {
                // Only code 200 with data updates anything. Any other reply leaves the stored user
                // unchanged.
                if (response != null && response.getCode() == 200 && response.getData() != null) {
                    // The user is stored in memory and as JSON under USER_INFO before the event is
                    // posted, so subscribers handling the event read the new user.
                    UserManager.getInstance().setUser(response.getData());
                    PreferenceUtils.putString(PrefKeys.USER_INFO, JSON.toJSONString(response.getData()));
                    EventBusUtil.post(new RefreshCoinEvent());
                }
            }

            // Failures are dropped. The stored user and the screens keep their last known values.
            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    public static void loadActGuide(JsonCallback<CommonResponse<List<PopupBean>>> callback) {
        get("/act/guide", callback);
    }

    /** Banners of the game centre. */
    public static void loadBannerArea1(JsonCallback<CommonResponse<List<BannerBean>>> callback) {
        get("/banner?area=1", callback);
    }

    /** Banners of the mall. */
    public static void loadBannerArea2(JsonCallback<CommonResponse<List<BannerBean>>> callback) {
        get("/banner?area=2", callback);
    }

    /** Banners of the activity tab. */
    public static void loadBannerArea3(JsonCallback<CommonResponse<List<BannerBean>>> callback) {
        get("/banner?area=3", callback);
    }

    /**
     * The page is appended as given; for example, page 2 requests "/gifts?page=2".
     */
    public static void loadExchangeGifts(JsonCallback<CommonResponse<GoldenMallGoods>> callback, int page) {
        get("/gifts?page=" + page, callback);
    }

    public static void loadGameList(JsonCallback<CommonResponse<List<GameBean>>> callback) {
        get("/game/list", callback);
    }

    /**
     * rechargeOnly adds a type filter. For example, page 3 with rechargeOnly requests
     * "/coin/records?page=3&type=recharge", and without it "/coin/records?page=3".
     */
    public static void loadCoinRecords(JsonCallback<CommonResponse<CoinRecords>> callback, boolean rechargeOnly, int page) {
        get("/coin/records?page=" + page + (rechargeOnly ? "&type=recharge" : ""), callback);
    }

    public static void doSign(JsonCallback<CommonResponse<SignResult>> callback) {
        // An empty form still makes this a POST with no fields.
        post("/sign", new FormBody.Builder(), callback);
    }

    /**
     * No method is set, so OkHttp's Request.Builder defaults to GET.
     */
    private static void get(String path, JsonCallback<?> callback) {
        enqueue(new Request.Builder().url(API + path).build(), callback);
    }

    private static void post(String path, FormBody.Builder form, JsonCallback<?> callback) {
        enqueue(new Request.Builder().url(API + path).post(form.build()).build(), callback);
    }

    /**
     * enqueue runs the call on OkHttp's dispatcher threads. JsonCallback, as the OkHttp Callback,
     * receives the reply there and moves delivery to the main thread.
     */
    private static void enqueue(Request request, JsonCallback<?> callback) {
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(callback);
    }

    /**
     * Maps null to the empty string, which form values accept.
     */
    private static String value(String text) {
        return text == null ? "" : text;
    }
}
