/*
 * Process-wide setup in onCreate, plus a static handle to the application. The instance is set
 * first. The stored game cookie then becomes a common OkGo header. Next the user centre SDK and
 * UnionManager are initialised with the app's ids and the stored union login. UserManager's cookie
 * login is started last.
 */
package com.ellania.app;

import android.app.Application;
import android.content.Context;

import android.text.TextUtils;

import com.dalrevex.manager.UnionManager;
import com.ellania.AppConfig;
import com.ellania.analytics.AnalyticsHelper;
import com.ellania.user.UserManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;
import com.welvalor.sdk.FeedbackConfig;
import com.zendevan.UserSdk;
import com.zendevan.util.PreferenceUtils;

import java.util.HashMap;

public class GameApplication extends Application {

    /** The app's project id ("mid") and client id at the user centre (UserSdk, UnionManager). */
    public static final String USER_CENTER_MID = "ellania";
    public static final String USER_CENTER_CLIENT_ID = "ellania-android";
    /** The app's key and secret at the feedback server (FeedbackConfig). */
    public static final String FEEDBACK_APP_KEY = "feedback-demo-key";
    public static final String FEEDBACK_APP_SECRET = "feedback-demo-secret";

    private static GameApplication instance;

    public static GameApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Throws NullPointerException if called before onCreate has set instance.
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so getInstance and getAppContext work for the rest of setup.
        instance = this;
        AnalyticsHelper.setLogEnabled(AppConfig.DEBUG);
        // The game cookie of the last session goes on every portal request again.
        String gameCookie = com.ellania.utils.PreferenceUtils.getString("game_cookie");
        // The header is added only when a cookie is stored, so no blank Cookie header is ever
        // sent.
        if (!TextUtils.isEmpty(gameCookie)) {
            HttpHeaders headers = new HttpHeaders();
            headers.put("Cookie", gameCookie);
            OkGo.getInstance().addCommonHeaders(headers);
        }
        // The same mid and client id go to UserSdk here and to UnionManager below.
        UserSdk.getInstance().init(this, USER_CENTER_MID);
        UserSdk.getInstance().setClientId(USER_CENTER_CLIENT_ID);
        // The last union login (if any) is shared again; without one, init clears our shared record.
        UnionManager.getInstance().init(this, USER_CENTER_MID, USER_CENTER_CLIENT_ID, new HashMap<String, String>(),
                PreferenceUtils.getStringSafe(this, "usercenter_union_phone"),
                PreferenceUtils.getStringSafe(this, "usercenter_union_passid"),
                PreferenceUtils.getStringSafe(this, "usercenter_union_cookie"));
        FeedbackConfig.getInstance().setCredentials(FEEDBACK_APP_KEY, FEEDBACK_APP_SECRET);
        // Started only after both user-centre setups above have run.
        UserManager.getInstance().loginWithCookie();
    }
}
