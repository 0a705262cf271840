/*
 * Lists the accounts shared by other union apps. Each row shows the phone and the sharing app's
 * label. Tapping a row wraps the caller's callback in a one-shot wrapper held in the static
 * pending field. It then starts a timeout on a main-looper handler, hands the wrapper to
 * UnionManager.loginWithToken and closes the dialog. Whichever comes first, the real answer or the
 * timeout's onCancel, goes through answered(). That call clears pending and the timer, so the
 * caller hears exactly once. A newer login replaces pending, which silences any older wrapper.
 */
package com.dalrevex.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrevex.callback.LoginCallback;
import com.dalrevex.model.LoginRecord;
import com.dalrevex.manager.UnionManager;
import com.zendevan.R;
import com.zendevan.config.LoginConfig;
import com.zendevan.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the accounts that the other union apps share; choosing one asks its app to log us in.
 */
public class LoginDialog extends Dialog {

    /**
     * The callback of the login under way: it answers once, when its answer comes, or with
     * onCancel after LoginConfig.timeoutMillis.
     */
    private static LoginCallback pending;
    /**
     * Bound to the main looper, so the timeout always runs on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable, so removeCallbacks(timeout) cancels whichever timer was running. It
     * calls onCancel on the wrapper, not on the caller's callback, so answered() still decides
     * whether the cancel is delivered.
     */
    private static final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (pending != null) {
                pending.onCancel();
            }
        }
    };

    private final Activity activity;
    private final LoginCallback callback;

    public LoginDialog(final Activity activity, LoginCallback callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.union_login_dialog);

        // A null list from UnionManager becomes an empty one, so the adapter and the click
        // listener can index it without null checks.
        List<LoginRecord> list = UnionManager.getInstance().getAccountList();
        final List<LoginRecord> accounts = list != null ? list : new ArrayList<LoginRecord>();
        final PackageManager pm = activity.getPackageManager();
        ListView listView = findViewById(R.id.union_account_list);
        listView.setAdapter(new ArrayAdapter<LoginRecord>(activity, R.layout.union_account_item, accounts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused when given. Otherwise the item layout is inflated with
                // the parent for its layout params but not attached, because ListView attaches
                // rows itself.
                View view = convertView != null ? convertView
                        : activity.getLayoutInflater().inflate(R.layout.union_account_item, parent, false);
                LoginRecord account = getItem(position);
                // The package name is the fallback label. If the package is not installed,
                // getApplicationInfo throws NameNotFoundException, which is swallowed and leaves
                // the package name shown.
                CharSequence label = account.getPackageName();
                try {
                    label = pm.getApplicationLabel(pm.getApplicationInfo(account.getPackageName(), 0));
                } catch (PackageManager.NameNotFoundException e) {
                }
                ((TextView) view.findViewById(R.id.union_account_phone)).setText(account.getPhone());
                ((TextView) view.findViewById(R.id.union_account_app)).setText(label);
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter was built on, so the tapped row
                // and the account always match.
                login(accounts.get(position));
            }
        });
        findViewById(R.id.union_other_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button only closes the dialog. The callback is not called on this path.
                dismiss();
            }
        });
    }

    private void login(LoginRecord account) {
        // Copied to a local so the wrapper, which outlives the dialog in a static field, keeps
        // this dialog's callback.
        final LoginCallback target = callback;
        // Each method passes the wrapper itself to answered(). If a later login has overwritten
        // pending, this wrapper's late answer fails the identity test and is dropped.
        pending = new LoginCallback() {
            @Override
            public void onFailure() {
                if (answered(this) && target != null) target.onFailure();
            }

            @Override
            public void onSuccess(String cookie, UserInfo userInfo) {
                if (answered(this) && target != null) target.onSuccess(cookie, userInfo);
            }

            @Override
            public void onCancel() {
                if (answered(this) && target != null) target.onCancel();
            }
        };
        // Removed before posting, so only one timer runs. For example, a second tap 3 seconds into
        // a first login restarts the full LoginConfig.timeoutMillis from the second tap.
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, LoginConfig.timeoutMillis);
        // The wrapper, not the caller's callback, is passed on, so both the answer and the timeout
        // go through answered().
        UnionManager.getInstance().loginWithToken(activity, account.getPackageName(), pending);
        // Dismissing does not end the login. The pending field and the timer are static and
        // outlive the dialog.
        dismiss();
    }

    /** Drops the kept callback; true when it was still waiting for its answer. */
    private static boolean answered(LoginCallback callback) {
        // An identity comparison. Only the wrapper currently in pending may answer, and only once,
        // because the first caller to pass clears pending.
        if (pending != callback) return false;
        pending = null;
        // Clearing the timer here stops a later onCancel after a real answer has arrived.
        handler.removeCallbacks(timeout);
        return true;
    }
}
