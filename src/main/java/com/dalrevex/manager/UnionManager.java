/*
 * UnionManager is a process-wide singleton that fronts the union login SDK. init stores the
 * application context, the project and client ids, and the signature map. It then either saves the
 * supplied auto-login account or checks the login state. Last, it builds a callback that passes
 * every login event on to the registered listeners. Most other operations do nothing, or return
 * null, unless isUnionLoginOpen is true, and that needs init to have run first. Account data comes
 * from LoginCacheManager, and session records travel as JSON passed through AesCrypto.
 */
package com.dalrevex.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dalrevex.auth.LoginCacheManager;
import com.dalrevex.auth.LoginHelper;
import com.dalrevex.auth.UnionActivityLauncher;
import com.dalrevex.auth.UnionAuthHelper;
import com.dalrevex.callback.LoginCallback;
import com.dalrevex.callback.StartableLoginCallback;
import com.dalrevex.model.ConfigResponse;
import com.dalrevex.model.LoginRecord;
import com.dalrevex.model.SessionRecord;
import com.dalrevex.ui.LoginDialog;
import com.zendevan.config.LoginConfig;
import com.zendevan.model.UserInfo;
import com.zendevan.util.AesCrypto;
import com.zendevan.util.PackageUtils;
import com.zendevan.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UnionManager {

    /**
     * Application context set by init; while it is null, isUnionLoginOpen returns false and most
     * operations do nothing.
     */
    private Context context;
    /**
     * Fan-out callback built at the end of init; getCallback returns null before init.
     */
    private LoginCallback callback;
    private String ownPackage;
    /**
     * Maps a package name to its sign; init replaces it with its argument and loadAccountConfig
     * rebuilds it.
     */
    private HashMap<String, String> signatureMap = new HashMap<>();
    /**
     * Weak references let callers' callbacks be collected; dispatch skips dead entries but never
     * removes them.
     */
    private List<WeakReference<LoginCallback>> listeners = new ArrayList<>(1);
    /** The listener set for the login under way, held strongly: its caller may keep no other reference. */
    private LoginCallback listener;
    private static UnionManager instance;

    /**
     * Creates the single instance lazily on the first call.
     */
    public static UnionManager getInstance() {
        if (instance == null) {
            instance = new UnionManager();
        }
        return instance;
    }

    /**
     * Returns null unless union login is open and at least one cached account exists. The cache
     * lookup uses the stored application context, while the dialog uses the given Activity.
     */
    public LoginDialog createLoginDialog(Activity context, LoginCallback callback) {
        LoginDialog dialog = null;
        if (isUnionLoginOpen()) {
            List<LoginRecord> list = LoginCacheManager.getAccounts(this.context, true);
            if (list != null && list.size() != 0) {
                dialog = new LoginDialog(context, callback);
            }
        }
        return dialog;
    }

    public String encryptPassword(String password) {
        return LoginRecord.encrypt(password);
    }

    /**
     * Writes the account to the local cache first, then hands it to LoginHelper.syncAccount
     * together with this app's own package name.
     */
    public void saveAccount(String phone, String passId, String cookie) {
        if (isUnionLoginOpen()) {
            LoginCacheManager.saveLoginInfo(this.context, phone, passId, cookie);
            LoginHelper.syncAccount(this.context, phone, cookie, this.ownPackage);
        }
    }

    /**
     * Undoes buildRecordJson: decrypts, then parses; the result is null when decryption yields an
     * empty string.
     */
    public SessionRecord getAccountRecord(String encodeText) {
        String tempInfo = AesCrypto.decrypt(encodeText);
        return SessionRecord.fromJson(tempInfo);
    }

    /**
     * create never sets a time, so the JSON always carries time_temp 0.
     */
    public String buildRecordJson(String mid, String phone, String packageName, String cookie) {
        SessionRecord info = SessionRecord.create(mid, phone, packageName, cookie);
        String infoString = SessionRecord.toJson(info);
        return AesCrypto.encrypt(infoString);
    }

    /**
     * The callback becomes the only listener before any attempt, so later dispatches through
     * getCallback reach it. Cached accounts are tried in the order the cache returns them,
     * stopping at the first package for which LoginHelper.tryLogin returns true. onStart fires at
     * most once, and only when at least one account exists; with none, this method reports
     * nothing.
     */
    public void tryAutoLogin(Context context, final StartableLoginCallback callback) {
        if (isUnionLoginOpen()) {
            setListener(callback);
            List<LoginRecord> sideInfos = LoginCacheManager.getAccounts(context, false);
            if (sideInfos != null && sideInfos.size() > 0) {
                if (callback != null) {
                    callback.onStart();
                }
                for (LoginRecord info : sideInfos) {
                    if (LoginHelper.tryLogin(context, info.getPackageName(), callback)) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Registers the listener and then starts the authorization activity; this method itself
     * reports no result.
     */
    public void loginWithToken(Context context, String packageName, LoginCallback callback) {
        if (isUnionLoginOpen()) {
            this.setListener(callback);
            UnionActivityLauncher.launchAuthorizationActivity(context, packageName);
        }
    }

    /**
     * Throws NullPointerException when context, mid or clientId is null.
     */
    public void init(Context context, String mid, String clientId, HashMap<String, String> signatureMap, String autoLoginPhone, String autoLoginPassId, String autoLoginCookie) {
        if (context == null || mid == null || clientId == null) {
            throw new NullPointerException("UnionAccountSDK init failed");
        }
        LoginConfig.projectId = mid;
        LoginConfig.clientId = clientId;
        // Must be set before saveAccount or checkLoginState runs, since both depend on
        // this.context through isUnionLoginOpen or the cache.
        this.context = context.getApplicationContext();
        this.signatureMap = signatureMap;
        this.ownPackage = PackageUtils.getPackageName(context);
        LoginCacheManager.clearUninstalledCaches(context);
        // The supplied credentials are saved only when all three are non-empty; otherwise the
        // existing login state is checked and the result discarded.
        if (!TextUtils.isEmpty(autoLoginPhone) && !TextUtils.isEmpty(autoLoginPassId) && !TextUtils.isEmpty(autoLoginCookie)) {
            this.saveAccount(autoLoginPhone, autoLoginPassId, autoLoginCookie);
        } else {
            this.checkLoginState();
        }
        // Each event goes to every listener still reachable, in the order they were registered.
        this.callback = new LoginCallback() {

            @Override
            public void onFailure() {
                if (!listeners.isEmpty()) {
                    for (WeakReference<LoginCallback> ref : listeners) {
                        if (ref != null && ref.get() != null) {
                            ref.get().onFailure();
                        }
                    }
                }
            }

            @Override
            public void onSuccess(String cookie, UserInfo info) {
                if (!listeners.isEmpty()) {
                    for (WeakReference<LoginCallback> ref : listeners) {
                        if (ref != null && ref.get() != null) {
                            ref.get().onSuccess(cookie, info);
                        }
                    }
                }
            }

            @Override
            public void onCancel() {
                if (!listeners.isEmpty()) {
                    for (WeakReference<LoginCallback> ref : listeners) {
                        if (ref != null && ref.get() != null) {
                            ref.get().onCancel();
                        }
                    }
                }
            }
        };
    }

    public void setDebug(boolean debug) {
        LoginConfig.debugMode = debug;
    }

    /**
     * 使用账号进行登录
     */
    @Deprecated
    public void loginWithAccount(String passId, LoginCallback callback) {
        // Passes passId where tryAutoLogin passes a package name, and ignores the boolean result.
        if (isUnionLoginOpen()) {
            setListener(callback);
            LoginHelper.tryLogin(context, passId, callback);
        }
    }

    /**
     * Drops every earlier listener, including those from addListener. The new one is kept weakly
     * in the list and strongly in listener. A null callback still adds a reference whose get
     * returns null, which dispatch skips.
     */
    public void setListener(LoginCallback callback) {
        this.listeners.clear();
        this.listener = callback;
        WeakReference<LoginCallback> ref = new WeakReference<LoginCallback>(callback);
        this.listeners.add(ref);
    }

    /**
     * Appends with no strong reference, so the caller must keep the callback reachable. Adding the
     * same callback twice makes it receive each event twice.
     */
    public void addListener(LoginCallback callback) {
        WeakReference<LoginCallback> ref = new WeakReference<LoginCallback>(callback);
        this.listeners.add(ref);
    }

    public Context getContext() {
        return context;
    }

    public String encode(String value) {
        return AesCrypto.encrypt(value);
    }

    public String decode(String value) {
        return AesCrypto.decrypt(value);
    }

    /**
     * Rebuilds signatureMap from the JSON stored under unionLoginConfig. If that JSON is missing
     * or has no verifyList, the current map is returned unchanged. A later item with the same
     * package name overwrites an earlier one. The live map is returned.
     */
    public HashMap<String, String> loadAccountConfig() {
        String json = PreferenceUtils.getStringSafe(context, "unionLoginConfig");
        if (!TextUtils.isEmpty(json)) {
            ConfigResponse config = ConfigResponse.parse(json);
            if (config != null && config.getVerifyList() != null) {
                signatureMap.clear();
                for (ConfigResponse.VerifyItem item : config.getVerifyList()) {
                    signatureMap.put(item.getPackageName(), item.getSign());
                }
            }
        }
        return signatureMap;
    }

    /**
     * Both calls always run, so the cache call's side effects happen even when the result is
     * false; true only when both return true.
     */
    public boolean checkLoginState() {
        boolean haveAccounts = LoginCacheManager.clearLoginInfo(context, ownPackage);
        boolean isPass = LoginHelper.isLoginValid(context);
        return haveAccounts && isPass;
    }

    /**
     * Returns null rather than an empty list when union login is closed or init has not run.
     */
    public List<LoginRecord> getAccountList() {
        if (!isUnionLoginOpen()) {
            return null;
        }
        return LoginCacheManager.getAccounts(context, true);
    }

    /**
     * A missing openUnionLogin preference counts as open; any stored value other than 1 closes it.
     */
    public boolean isUnionLoginOpen() {
        if (context != null) {
            return PreferenceUtils.getPrefs(this.context).getInt("openUnionLogin", 1) == 1;
        }
        return false;
    }

    /**
     * Scoped to LoginConfig.projectId, which init sets from mid.
     */
    public void clearCache() {
        UnionAuthHelper.clearCache(context, LoginConfig.projectId);
        UnionAuthHelper.clearRecords(context, LoginConfig.projectId);
    }

    /**
     * Unlike the other login methods, this one neither checks isUnionLoginOpen nor registers the
     * callback as a listener.
     */
    public void requestLogin(String passId, String autoLoginPhone, String autoLoginEncryptPass, LoginCallback callback) {
        UnionAuthHelper.requestLogin(context, passId, autoLoginPhone, autoLoginEncryptPass, callback);
    }

    public LoginCallback getCallback() {
        return callback;
    }

    /**
     * The same test as checkLoginState, but run against the given context; returns false for a
     * null context.
     */
    public boolean isLoggedIn(Context context) {
        if (context != null) {
            boolean haveAccounts = LoginCacheManager.clearLoginInfo(context, ownPackage);
            boolean isPass = LoginHelper.isLoginValid(context);
            return haveAccounts && isPass;
        }
        return false;
    }
}
