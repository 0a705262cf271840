/*
 * Holds the string event IDs, grouped by screen or dialog. Most are fixed names, but five are
 * String.format patterns whose placeholder must be filled before use. As compile-time constants
 * their values are copied into the code that uses them, so a changed value takes effect there only
 * after that code is recompiled.
 */
package com.ellania.analytics;

public class EventIds {
    public static final String BANNER_SY = "BANNERSY";// 首页banner
    public static final String BANNER_SC = "BANNERSC";// 商城banner
    public static final String GAME_DJ = "GAMEDJ";

    /**
     * The numeric suffixes are part of each fixed name, not format slots.
     */
    public static final String APP_DJ_01 = "APPDJ_01";
    public static final String APP_DJ_02 = "APPDJ_02";
    public static final String APP_DJ_03 = "APPDJ_03";
    public static final String APP_DJ_04 = "APPDJ_04";
    public static final String APP_DJ_05 = "APPDJ_05";
    public static final String APP_DJ_06 = "APPDJ_06";
    public static final String APP_DJ_07 = "APPDJ_07";
    public static final String APP_DJ_08 = "APPDJ_08";
    public static final String APP_TX_01 = "APPTX_01";
    public static final String APP_TX_02 = "APPTX_02";
    public static final String APP_TX_03 = "APPTX_03";

    /**
     * Pattern with an integer slot: String.format(CLICK_GAME_BANNER, 2) gives
     * "click_game_banner_2"; a non-integer argument throws IllegalFormatConversionException.
     */
    public static final String CLICK_GAME_BANNER = "click_game_banner_%d";// [游戏首页] - Banner点击 position
    /**
     * Unlike its neighbours this takes %s, so any argument is appended through its toString();
     * "abc" gives "click_game_gamelist_abc".
     */
    public static final String CLICK_GAME_LIST = "click_game_gamelist_%s";// [游戏首页] - 游戏列表点击
    /**
     * The activity and mall patterns below also take an integer, so each position gives its own
     * ID.
     */
    public static final String CLICK_HD_BANNER = "click_hd_banner_%d";// [活动界面] - Banner点击 position
    public static final String CLICK_SC_BANNER = "click_sc_banner_%d";// [商城界面] - Banner点击 position
    public static final String CLICK_SC_LIST = "click_sc_list_%d";// [商城界面] - 列表点击 position
    // [活动图片]弹出界面
    public static final String CLICK_HDTC_PIC = "click_hdtc_pic";// 活动图片点击
    public static final String CLICK_HDTC_CLOSE = "click_hdtc_gb";// 关闭按钮点击

    /**
     * The four tab IDs share the click_tab_ prefix and differ only in the suffix.
     */
    public static final String CLICK_TAB_GAME = "click_tab_yx";// 游戏首页
    public static final String CLICK_TAB_ACTIVITY = "click_tab_hd";// 活动界面
    public static final String CLICK_TAB_MALL = "click_tab_sc";// 商城界面
    public static final String CLICK_TAB_MINE = "click_tab_wd";// 我的界面

    // 签到弹框
    public static final String CLICK_SIGN_CONFIRM = "click_qd_qr";// 确认按钮点击
    public static final String CLICK_SIGN_CLOSE = "click_qd_gb";// 关闭按钮点击
    // 版本更新弹框
    public static final String CLICK_UPDATE_CANCEL = "click_gx_qx";// 取消按钮点击
    public static final String CLICK_UPDATE_INSTALL = "click_gx_az";// 安装按钮点击

    /**
     * The two newbie reward dialogs use separate prefixes, xsjl1 and xsjl2, so their close clicks
     * produce different IDs.
     */
    public static final String CLICK_NEWBIE1_CLAIM = "click_xsjl1_ljlq";// 领取按钮点击
    public static final String CLICK_NEWBIE1_CLOSE = "click_xsjl1_gb";// 关闭按钮点击
    public static final String CLICK_NEWBIE2_PLAY = "click_xsjl2_play";// 试玩按钮点击
    public static final String CLICK_NEWBIE2_CLOSE = "click_xsjl2_gb";// 关闭按钮点击

    // 退出登录弹框
    public static final String CLICK_LOGOUT_CONFIRM = "click_tcdl_tc";// 退出按钮点击
    public static final String CLICK_LOGOUT_CANCEL = "click_tcdl_qx";// 取消按钮点击

    public static final String CLICK_TOP_WITHDRAW = "click_top_tx";// 顶部-提现按钮点击
    public static final String CLICK_TOP_RECHARGE = "click_top_cz";// 顶部-充值按钮点击
    public static final String CLICK_NEW_GAME_SHARE = "click_xyx_fx";// 游戏分享按钮点击
    public static final String CLICK_LOGIN_ACCOUNT = "click_dl_dlan";// 账号登录按钮点击
    public static final String CLICK_LOGIN_WECHAT = "click_dl_wx";// 微信登录按钮点击

    // 我的界面
    public static final String CLICK_MINE_TASKS = "click_wd_wdjd";// 我的-任务点击
    public static final String CLICK_MINE_PRIZE = "click_wd_jp";// 我的-奖品点击
    public static final String CLICK_MINE_ABOUT_RULES = "click_wd_gy_wfjs";// 我的-关于-游戏规则点击
    public static final String CLICK_MINE_SHARE = "click_wd_fx";// 我的-分享点击
    public static final String CLICK_MINE_FEEDBACK = "click_wd_yj";// 我的-意见反馈点击
    public static final String CLICK_MINE_UPDATE = "click_wd_gx";// 我的-版本更新点击
    public static final String CLICK_MINE_CLEAR_CACHE = "click_wd_qchc";// 我的-清除缓存点击
    /**
     * Its value is also the prefix of the other click_wd_gy_ IDs, so any prefix match on it covers
     * those too.
     */
    public static final String CLICK_MINE_ABOUT = "click_wd_gy";// 我的-关于点击
    public static final String CLICK_MINE_WITHDRAW = "click_wd_tx";// 我的-提现点击

    // 我的-任务界面
    public static final String CLICK_MINE_TASKS_RECHARGE = "click_wd_wdjd_cz";// 我的-任务-充值点击

    // 我的-分享
    public static final String CLICK_MINE_SHARE_WECHAT = "click_wd_fx_wx";// 我的-分享-微信点击
    public static final String CLICK_MINE_SHARE_MOMENTS = "click_wd_fx_pyq";// 我的-分享-朋友圈点击

    // 我的-个人中心
    public static final String CLICK_MINE_PROFILE_LOGOUT = "click_wd_grzx_tc";// 我的-个人中心-退出点击

    // 我的-关于
    public static final String CLICK_MINE_ABOUT_VIP = "click_wd_gy_VIPsm";// 我的-关于-VIP说明点击
    public static final String CLICK_MINE_ABOUT_PRIVACY = "click_wd_gy_yscl";// 我的-关于-隐私策略点击
    public static final String CLICK_MINE_ABOUT_AGREEMENT = "click_wd_gy_yhfwxy";// 我的-关于-用户服务协议点击

    // 充值界面
    public static final String CLICK_RECHARGE_1000 = "click_cz_1000";// 充值界面-1000
    /**
     * Each recharge amount has its own fixed ID rather than a pattern, so a new amount needs a new
     * constant.
     */
    public static final String CLICK_RECHARGE_5000 = "click_cz_5000";// 充值界面-5000
    public static final String CLICK_RECHARGE_10000 = "click_cz_10000";// 充值界面-10000
    public static final String CLICK_RECHARGE_30000 = "click_cz_30000";// 充值界面-30000
    public static final String CLICK_RECHARGE_100000 = "click_cz_100000";// 充值界面-100000
    public static final String CLICK_RECHARGE_50000 = "click_cz_50000";// 充值界面-50000

    public static final String CLICK_RECHARGE_POPUP_PAY = "click_cz_tc_ljzf";// 充值弹框-立即支付点击
    public static final String CLICK_RECHARGE_POPUP_CLOSE = "click_cz_tc_gb";// 充值弹框-关闭点击
}
