/*
 * Holds the player's login state in a lazily created singleton that caches the current GameUser
 * and a few in-memory UI flags. Login results reach it through the listeners that loginWithCookie
 * registers, which persist the user cookie and identity and then call fetchCookie. fetchCookie
 * exchanges that login for a game cookie, installs it as a common OkGo header, stores it and asks
 * for a user-info refresh. getUser parses whatever JSON is stored under "user_info", and logout
 * removes the header, the stored cookies and the cached user.
 */
package com.ellania.user;

import android.text.TextUtils;

import com.ellania.api.GameApi;
import com.ellania.api.callback.JsonCallback;
import com.ellania.bean.CommonResponse;
import com.ellania.bean.CookieBean;
import com.ellania.bean.GameUser;
import com.ellania.bean.PopupBean;
import com.ellania.utils.JsonUtil;
import com.ellania.utils.PreferenceUtils;
import com.dalrevex.callback.LoginCallback;
import com.dalrevex.manager.UnionManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;
import com.zendevan.model.UserInfo;

public class UserManager {
    /**
     * volatile is what makes the double-checked locking in getInstance work, so another thread
     * never sees a reference to a half-built object.
     */
    private static volatile UserManager instance;

    /**
     * Cached user; null until setUser runs or getUser finds stored JSON, and reset to null by
     * logout.
     */
    private GameUser user;
    /**
     * These flags and the popup live only in memory, so each new process starts with false and
     * null.
     */
    private boolean firstLaunch;
    private boolean popupShown;
    private PopupBean popup;
    // UnionManager holds its listeners weakly: this keeps the union-login listener alive.
    private LoginCallback unionCallback;

    public static UserManager getInstance() {
        // The unlocked check skips the lock once the instance exists; the second check under the
        // lock stops two racing threads from both constructing one.
        if (null == instance) {
            synchronized (UserManager.class) {
                if (null == instance) {
                    instance = new UserManager();
                }
            }
        }

        return instance;
    }

    public void setFirstLaunch(boolean first) {
        firstLaunch = first;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public boolean isPopupShown() {
        return popupShown;
    }

    public void setPopupShown(boolean popupShown) {
        this.popupShown = popupShown;
    }

    public void setPopup(PopupBean popup) {
        this.popup = popup;
    }

    public PopupBean getPopup() {
        return popup;
    }


    /**
     * Asynchronous: returns at once, and the header and preference change only when the server
     * answers with a non-empty cookie.
     */
    public void fetchCookie() {
        GameApi.transformCookie(new JsonCallback<CommonResponse<CookieBean>>() {
            @Override
            public void onSuccess(CommonResponse<CookieBean> response) {
                if (null != response) {
                    CookieBean bean = response.getData();
                    if (null != bean) {
                        String cookie = bean.getCookie();
                        // A null or empty cookie ends the callback silently: nothing is stored and
                        // no refresh is requested.
                        if (!TextUtils.isEmpty(cookie)) {
                            //using cookie

                            HttpHeaders headers = new HttpHeaders();
                            headers.put("Cookie", cookie);
                            // As a common header, the cookie rides on every later OkGo request
                            // until logout removes it.
                            OkGo.getInstance().addCommonHeaders(headers);

                            PreferenceUtils.putString("game_cookie", cookie);

                            //refresh user info
                            GameApi.refreshUserInfo();

                        }
                    }
                }
            }

            // Failures are ignored, so any header and stored cookie from an earlier call stay in
            // place.
            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * Registers two listeners, one for LoginHelper and one for UnionManager, and each call adds a
     * new pair; whichever reports a login first persists it and triggers fetchCookie.
     */
    public void loginWithCookie() {
        LoginHelper.addListener(new LoginHelper.LoginListener() {
            @Override
            public void onLoginResult(boolean ok, UserInfo userInfo, String cookie) {
                if (ok && !TextUtils.isEmpty(cookie)) {
                    PreferenceUtils.putString("user_cookie", cookie);
                    // Relies on userInfo being non-null whenever ok is true and the cookie is
                    // non-empty.
                    PreferenceUtils.putString("user_phonenum", userInfo.getPhone());
                    PreferenceUtils.putString("user_passid", String.valueOf(userInfo.getId()));
                    UnionManager.getInstance().saveAccount(userInfo.getPhone(), String.valueOf(userInfo.getId()), cookie);

                    // Reads the static singleton, which is the object this method was called on.
                    instance.fetchCookie();
                }
            }
        });
        UnionManager.getInstance().addListener(unionCallback = new LoginCallback() {
            @Override
            public void onSuccess(String cookie, UserInfo userInfo) {
                // Unlike the LoginHelper path, this one neither checks the cookie for emptiness
                // nor calls saveAccount.
                PreferenceUtils.putString("user_cookie", cookie);
                PreferenceUtils.putString("user_phonenum", userInfo.getPhone());
                PreferenceUtils.putString("user_passid", String.valueOf(userInfo.getId()));
                UserManager.getInstance().fetchCookie();
            }

            // Failure and cancel leave all stored state untouched.
            @Override
            public void onFailure() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    public boolean isSendAllowed() {
        // Reads the field directly rather than getUser(), so it returns false until the user has
        // been set or loaded, even when "user_info" is stored.
        return null != user && "0".equals(user.getIs_send());
    }

    public boolean isLoggedIn() {
        // Login is judged only by the stored "user_cookie", not by "game_cookie" or the cached
        // user.
        return !TextUtils.isEmpty(PreferenceUtils.getString("user_cookie"));
    }

    public GameUser getUser() {
        if (null == user) {
            String jsonString = PreferenceUtils.getString("user_info");
            if (!TextUtils.isEmpty(jsonString)) {
                // Parsed once; later calls return the cached object until logout or setUser
                // replaces it.
                user = JsonUtil.parseObject(jsonString, GameUser.class);
            }
        }
        return user;
    }

    /**
     * "user_phonenum" and "user_passid" are not removed, so they remain stored after logout.
     */
    public void logout() {
        OkGo.getInstance().getCommonHeaders().remove("Cookie");

        PreferenceUtils.removeKey("game_cookie");
        PreferenceUtils.removeKey("user_cookie");
        PreferenceUtils.removeKey("user_info");
        UnionManager.getInstance().checkLoginState();
        // Clearing the cache last means the next getUser rereads "user_info", which is now gone,
        // and returns null.
        user = null;

    }

    public void setUser(GameUser user) {
        this.user = user;
    }
}
