/*
 * Gives the app its own list of login listeners on top of UserSdk's single login listener.
 * addListener registers the one shared sdkListener with UserSdk, and that listener passes each
 * login result to every registered listener in the order they were added. A successful login also
 * posts a LoginSuccessEvent on the event bus after the listeners have run. logout ends both
 * sessions and then opens the SDK's login page again.
 */
package com.ellania.user;

import android.content.Context;

import com.ellania.event.LoginSuccessEvent;
import com.ellania.utils.EventBusUtil;
import com.zendevan.AccountResultListener;
import com.zendevan.UserAccountUtils;
import com.zendevan.UserSdk;
import com.zendevan.model.UserInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's side of the user-centre login: it is UserSdk's login listener and hands each result
 * of the SDK's login pages on to the app's listeners.
 */
public class LoginHelper {

    public interface LoginListener {
        void onLoginResult(boolean ok, UserInfo userInfo, String cookie);
    }

    /**
     * A copy-on-write list, so a listener may be added while a result is being delivered without
     * breaking the loop; adding the same listener twice makes it called twice.
     */
    private static final List<LoginListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * The single object that UserSdk calls back, whichever screen started the login.
     */
    private static final AccountResultListener sdkListener = new AccountResultListener() {
        @Override
        public void onResult(boolean ok, UserInfo userInfo, String cookie) {
            for (LoginListener listener : listeners) {
                listener.onLoginResult(ok, userInfo, cookie);
            }
            if (ok) {
                EventBusUtil.post(new LoginSuccessEvent());
            }
        }
    };

    public static void addListener(LoginListener listener) {
        listeners.add(listener);
        // Setting the same shared listener on every call does no harm and makes sure the SDK has
        // it once any app listener exists.
        UserSdk.getInstance().setLoginListener(sdkListener);
    }

    /**
     * Ends the session of the app and of the user centre, then opens the login page. The context
     * may be the application's, hence the new task that openLeYuLogin adds.
     */
    public static void logout(Context context) {
        UserManager.getInstance().logout();
        UserAccountUtils.logout(context);
        UserSdk.getInstance().openLeYuLogin(context);
    }
}
