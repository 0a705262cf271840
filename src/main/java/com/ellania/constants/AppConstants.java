/*
 * Holds the app's shared keys and network settings, grouped into nested classes by use. These
 * cover web page addresses built on one base address, network timing values and a cache path,
 * preference keys, intent extra keys, and an exit key. Each page address is formed by
 * concatenation with the base, so changing the base moves all of them. Key strings, not field
 * names, are what get stored or sent, so editing a value breaks reading data that was saved or
 * passed under the old one. The timing values, the cache path and MAIN_JUMP_TYPE are not final and
 * can be reassigned at runtime.
 */
package com.ellania.constants;

public class AppConstants {

    //接口配置类
    public static class UrlConfig {
        public static final String COOKIE_KEY = "cookie";
        //网络请求默认参数
        public static final String BASE_URL = "https://www.portal.example";
        //我的兑换
        public static final String EXCHANGE_RECORD_URL = BASE_URL + "/award/html/exchange-record.html";
        //礼品详情
        public static final String EXCHANGE_DETAIL_URL = BASE_URL + "/award/html/exchange-detail.html?giftId=";
        //转盘
        public static final String DISC_URL = BASE_URL + "/award/html/disc.html";
        //兑换详情
        public static final String EXCHANGE_VIRTUAL_DETAIL_URL = BASE_URL + "/award/html/exchange-virtualdetail.html?id=";

        /**
         * Addresses ending in id= expect the caller to append an identifier; for example, an id of
         * 42 gives an address ending in id=42.
         */
        public static final String EXCHANGE_ORDER_DETAIL_URL = BASE_URL + "/award/html/exchange-orderdetail.html?id=";

        /**
         * Resolves to the same address as EXCHANGE_VIRTUAL_DETAIL_URL, so the two are
         * interchangeable.
         */
        public static final String EXCHANGE_VIRTUAL_DETAIL_URL_2 = BASE_URL + "/award/html/exchange-virtualdetail.html?id=";

        /**
         * The address and success pages take no query string.
         */
        public static final String EXCHANGE_ADDRESS_URL = BASE_URL + "/award/html/exchange-address.html";
        public static final String EXCHANGE_SUCCESS_URL = BASE_URL + "/award/html/exchange-success.html";
        //关于vipUrl
        public static final String ABOUT_VIP_URL = BASE_URL + "/h5/html/aboutVIP.html";
        //如何玩
        public static final String HOW_TO_PLAY_URL = BASE_URL + "/h5/html/how-to-play.html";
        //隐私协议
        public static final String PRIVACY_URL = BASE_URL + "/h5/html/privacy.html";
        //用户协议
        public static final String APP_PROTOCOL_URL = BASE_URL + "/h5/html/app-protocol.html";

        public static final String NEWS_URL = BASE_URL + "/award/html/news.html";
        //充值记录
        public static final String RECHARGE_URL = BASE_URL + "/award/html/recharge.html";
        //推广赚钱
        public static final String SHARE_URL = BASE_URL + "/award/html/share.html";
        //每日签到
        public static final String SIGN_URL = BASE_URL + "/award/html/sign.html";

        //超时时间(毫秒)
        public static long CONNECT_TIMEOUT = 2500;
        //每次请求间隔(毫秒)
        public static long RETRY_DELAY = 1000;
        //缓存路径
        public static String CACHE_DIR = "/ellania";
    }

    //偏好配置类
    public static class PrefKeys {
        /**
         * Preference names. Saved values persist under these strings, so renaming one loses
         * whatever was stored under it.
         */
        public static final String USER_COOKIE = "user_cookie";
        public static final String USER_PHONE_NUM = "user_phonenum";
        public static final String USER_PASS_ID = "user_passid";
        public static final String GAME_COOKIE = "game_cookie";
        public static final String USER_INFO = "user_info";
        public static final String LOGIN_INFO = "login_info";

        public static final String FIRST_START_VERSION = "CURRENT_VERSION_APP_FIRST_START";
        public static final String CURRENT_VERSION = "CURRENT_VERSION_APP";
        public static final String NEED_UPDATE = "needupdate";
        public static final String UPDATE_APK_PATH = "update_apk_path";
        //始化更新相关属性
        public static final String UPDATE_IGNORED_VERSION = "update_ignored_version";
        public static final String UPDATE_IGNORE_TIME = "update_ignore_time";
        public static final String LAST_CANCEL_SEARCH_CONTENT = "last_cancel_search_content";
        /**
         * The stored name is spelled check_clipbord_count; that exact spelling is needed to reach
         * counts already saved.
         */
        public static final String CHECK_CLIPBOARD_COUNT = "check_clipbord_count";
        public static final String GAME_CENTER_BANNER_DATA = "game_center_banner_data";
        /**
         * Holds the JSON array of banners that ActiveFragment caches after a non-empty response
         * and reads back on first load.
         */
        public static final String ACTIVE_BANNER_DATA = "active_banner_data";
        // 玩游戏时间差
        public static final String GAME_TIME_SPAN = "game_time_span";
        public static final String ACTIVE_POPUP_DAY = "active_popup_day";
    }

    //页面跳转Api
    public static class IntentKeys {

        /**
         * Intent extra names; the sender and the receiver must both use the same constant.
         */
        public static final String WEBVIEW_TITLE = "webview_title";
        public static final String WEBVIEW_URL = "webview_url";
        public static final String DATA_TITLE = "data_title";
        public static final String DATA_TYPE = "data_type";
        public static final String DATA_URL = "data_url";
        public static final String SEARCH_CONTENT = "search_content";
        public static final String INVITE_CODE = "invite_code";
        public static final String GAME = "game";
        public static final String BANNER = "banner";
        public static final String BANNER_SHOW_TYPE = "banner_show_type";
        // 游戏详情是否从活动跳转过去
        public static final String ACTIVITY_TO_DETAIL = "activity_to_detail";
        //item跳转
        public static String MAIN_JUMP_TYPE = "main_jump_type";
    }

    //退出应用 key值
    public static class ExitKeys {
        public static final String EXIT_APP = "exit_app";
    }

}
