/*
 * Static hand-offs of union cache and login requests. Clearing always targets this app's own
 * package. Clearing records sweeps the account files of union apps that are gone. A login by
 * passId searches the shared account list and passes the matching account's package to
 * UnionManager.loginWithToken. The result of every login path reaches the caller only through the
 * LoginCallback, never as a return value.
 */
package com.dalrevex.auth;

import android.content.Context;
import android.text.TextUtils;

import com.dalrevex.callback.LoginCallback;
import com.dalrevex.model.LoginRecord;
import com.dalrevex.manager.UnionManager;
import com.zendevan.util.PackageUtils;

import java.util.List;

/**
 * Cache and login requests that UnionManager.clearCache and requestLogin hand on.
 */
public class UnionAuthHelper {

    /** Clears this app's union login: its prefs and its shared account file. */
    public static void clearCache(Context context, String mid) {
        // The package cleared is read from the context, so it is always this app's own, whatever
        // mid holds.
        LoginCacheManager.clearLoginInfo(context, PackageUtils.getPackageName(context));
    }

    /** Deletes the account files of the union apps that are no longer installed. */
    public static void clearRecords(Context context, String mid) {
        // A null context makes this a no-op.
        if (context != null) {
            LoginCacheManager.clearUninstalledCaches(context);
        }
    }

    /**
     * Logs in with the listed account of passId through the app that shared it; onFailure is
     * called when no such account is listed.
     */
    public static void requestLogin(Context context, String passId, String phone, String encryptPass,
            LoginCallback callback) {
        List<LoginRecord> accounts = LoginCacheManager.getAccounts(context, true);
        if (accounts != null) {
            for (LoginRecord account : accounts) {
                // The first account with a matching passId wins. TextUtils.equals treats two nulls
                // as equal, so a null passId matches an account whose passId is also null.
                if (TextUtils.equals(passId, account.getPassId())) {
                    // After the hand-off this method returns at once, so onFailure below is not
                    // also called. loginWithToken now owns answering the callback.
                    UnionManager.getInstance().loginWithToken(context, account.getPackageName(), callback);
                    return;
                }
            }
        }
        // Reached when the list is null or no account matched. A null callback means nobody is
        // told.
        if (callback != null) {
            callback.onFailure();
        }
    }
}
