/*
 * Runs the mine tab: a header with the user, a login/logout row, the cache size, and rows for
 * update, cache clearing, feedback and share, all handled in onClick. refresh reads the login
 * state and cache size anew on every call. It runs on resume, when the tab is shown again and
 * after a loading dialog closes, so the tab reflects changes made elsewhere. Every row except
 * login logs an analytics event before acting.
 */
package com.ellania.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellania.R;
import com.ellania.analytics.AnalyticsHelper;
import com.ellania.analytics.EventIds;
import com.ellania.base.BaseFragment;
import com.ellania.game.cache.GameCacheManager;
import com.ellania.game.view.ShareDialog;
import com.ellania.update.UpdateManager;
import com.ellania.user.LoginHelper;
import com.ellania.user.UserManager;
import com.ellania.view.HeadRechargeView;
import com.welvalor.sdk.activity.FeedbackMainActivity;

/**
 * The mine tab: the user (login / logout), check update, clear cache, feedback and share.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    private HeadRechargeView headView;
    private TextView userView;
    private TextView cacheView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mine, container, false);
        headView = root.findViewById(R.id.head_recharge);
        userView = root.findViewById(R.id.mine_user);
        cacheView = root.findViewById(R.id.mine_cache_size);
        // All five rows share onClick, which tells them apart by view id.
        for (int id : new int[]{R.id.mine_user, R.id.mine_update, R.id.mine_clear_cache, R.id.mine_feedback, R.id.mine_share}) {
            root.findViewById(id).setOnClickListener(this);
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onLoadingDismissed() {
        refresh();
    }

    private void refresh() {
        // The views are null until onCreateView has run, and refresh returns early in that case.
        if (userView == null) {
            return;
        }
        boolean loggedIn = UserManager.getInstance().isLoggedIn();
        headView.setUser(loggedIn ? UserManager.getInstance().getUser() : null);
        userView.setText(loggedIn ? R.string.mine_logout : R.string.mine_login);
        cacheView.setText(GameCacheManager.getInstance().getCacheSizeText());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mine_user) {
            // Only logouts are logged; a tap while logged out goes straight to login.
            if (UserManager.getInstance().isLoggedIn()) {
                AnalyticsHelper.onEvent(EventIds.CLICK_MINE_PROFILE_LOGOUT);
            }
            // As the app's other login entries do: end any session, then open the login page.
            LoginHelper.logout(activity);
            // Redraws at once for the logged-out state.
            refresh();
        } else if (id == R.id.mine_update) {
            AnalyticsHelper.onEvent(EventIds.CLICK_MINE_UPDATE);
            UpdateManager.getInstance().setShowToast(true).setCheckIgnoreTime(false).checkUpdate(activity);
        } else if (id == R.id.mine_clear_cache) {
            AnalyticsHelper.onEvent(EventIds.CLICK_MINE_CLEAR_CACHE);
            GameCacheManager.getInstance().clearCache();
            // Refreshes so the displayed size drops right after clearing.
            refresh();
        } else if (id == R.id.mine_feedback) {
            AnalyticsHelper.onEvent(EventIds.CLICK_MINE_FEEDBACK);
            startActivity(new Intent(activity, FeedbackMainActivity.class));
        } else if (id == R.id.mine_share) {
            AnalyticsHelper.onEvent(EventIds.CLICK_MINE_SHARE);
            ShareDialog.create(activity).setShareContent(null, null, null).show();
        }
    }
}
