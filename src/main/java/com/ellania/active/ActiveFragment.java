/*
 * Shows the activity banners under a recharge header, with pull-to-refresh and a shared
 * error/empty panel. The first view creation shows the signed-in user, fills the adapter from
 * banners cached in preferences, then starts a refresh whose listener calls requestBanners. A
 * successful response replaces the list and, when it is non-empty, overwrites the cache; a failure
 * keeps what is already shown. The panel is shown only while the adapter holds nothing but its
 * title row, and tapping it retries once the network is back.
 */
package com.ellania.active;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ellania.R;
import com.ellania.api.GameApi;
import com.ellania.api.callback.JsonCallback;
import com.ellania.app.GameApplication;
import com.ellania.base.BaseFragment;
import com.ellania.bean.ActiveBean;
import com.ellania.bean.BannerBean;
import com.ellania.bean.CommonResponse;
import com.ellania.bean.GameUser;
import com.ellania.constants.AppConstants.PrefKeys;
import com.ellania.user.UserManager;
import com.ellania.utils.CustomToast;
import com.ellania.utils.JsonUtil;
import com.ellania.utils.NetworkUtils;
import com.ellania.utils.PreferenceUtils;
import com.ellania.utils.SystemBarUtils;
import com.ellania.view.HeadRechargeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动
 */
public class ActiveFragment extends BaseFragment {

    private View rootView;// 缓存Fragment view
    private RecyclerView recyclerView;
    private View errorView;
    private TextView errorText;
    private SmartRefreshLayout refreshLayout;

    private HeadRechargeView rechargeView;
    public int page = 1;
    public ActiveAdapter adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so later calls return it unchanged, and setup plus the first
        // load run once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_active, container, false);
            initViews();
            loadData();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        onLoadingDismissed();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onLoadingDismissed();
        }
    }


    @Override
    public void onLoadingDismissed() {
        if (rechargeView != null) {
            GameUser user = UserManager.getInstance().getUser();
            rechargeView.setUser(user);
        }
    }

    private void initViews() {
        errorView = rootView.findViewById(R.id.root_error);
        errorText = errorView.findViewById(R.id.tv_golden_bean_no_data);
        refreshLayout = rootView.findViewById(R.id.srl_home);
        rechargeView = rootView.findViewById(R.id.head_recharge);
        recyclerView = rootView.findViewById(R.id.rv_active);
        // Only pull-to-refresh is used; banners arrive in a single request, so load-more stays
        // off.
        refreshLayout.setEnableLoadMore(false);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with only its title row, giving a count of 1 before any data arrives.
        adapter = new ActiveAdapter(getActivity(), new ArrayList<ActiveBean>());
        recyclerView.setAdapter(adapter);
        SystemBarUtils.applyStatusBarPadding(rechargeView);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestBanners();
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the panel stays and only a toast appears. Otherwise the panel
                // is hidden and autoRefresh re-runs the request through the refresh listener.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    CustomToast.showCenteredToast(GameApplication.getInstance(), R.string.tips_net_retry);
                    return;
                }
                errorView.setVisibility(View.GONE);
                refreshLayout.autoRefresh();
            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Requires initViews to have run, since it uses rechargeView and the adapter directly. Cached
     * banners are applied before the refresh starts, so they show while the request is in flight.
     */
    public void loadData() {
        GameUser user = UserManager.getInstance().getUser();
        rechargeView.setUser(user);
        loadBannerCache();
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    private void loadBannerCache() {
        // The cached value is the JSON list saved after a successful request; a missing value or
        // an empty parsed list leaves the adapter as it is.
        String bannerJson = PreferenceUtils.getString(PrefKeys.ACTIVE_BANNER_DATA);
        if (!TextUtils.isEmpty(bannerJson)) {
            List<BannerBean> banners = JsonUtil.parseList(bannerJson, BannerBean.class);
            if (banners != null && banners.size() > 0) {
                adapter.setBanners(banners);
            }
        }
    }

    /**
     * 请求banner数据
     */
    private void requestBanners() {
        // No request is made here, so onFinish will not follow; the same isRefreshing()/finishRefresh() pair from
        // onFinish runs instead.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            CustomToast.showCenteredToast(GameApplication.getInstance(), R.string.tips_net_retry);
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            return;
        }
        GameApi.loadBannerArea3(new JsonCallback<CommonResponse<List<BannerBean>>>() {
            @Override
            public void onSuccess(CommonResponse<List<BannerBean>> response) {
                if (response == null) {
                    return;
                }
                List<BannerBean> data = response.getData();
                // Only non-empty lists are cached, so an empty response clears the screen but
                // keeps the previous cache for the next start.
                if (data != null && data.size() > 0) {
                    PreferenceUtils.putString(PrefKeys.ACTIVE_BANNER_DATA, JSON.toJSONString(response.getData()));
                }
                // Null data is accepted: setBanners then keeps just the title row, which
                // showEmptyState reports as no data.
                adapter.setBanners(response.getData());
                showEmptyState();
            }

            @Override
            public void onFailure(int code, String message) {
                // Banners already on screen stay after a failure; the panel appears only when
                // nothing but the title remains.
                showNetError();
                CustomToast.showCenteredToast(GameApplication.getInstance(), R.string.tips_net_retry);
            }

            @Override
            public void onFinish() {
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    private void showNetError() {
        // A count above 1 means at least one banner besides the fixed title row, so the panel is
        // hidden. For example, a count of 3 means two banners.
        if (adapter.getItemCount() > 1) {
            errorView.setVisibility(View.GONE);

        } else {
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
            if (errorText != null) {
                errorText.setText(R.string.game_center_tips_no_net);
            }
        }
    }

    private void showEmptyState() {
        // Same test as showNetError, but with the no-data message instead of the no-network one.
        if (adapter.getItemCount() > 1) {
            errorView.setVisibility(View.GONE);
        } else {
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
            if (errorText != null) {
                errorText.setText(R.string.goods_no_data);
            }
        }
    }

    /**
     * Catches IndexOutOfBoundsException from the standard layout pass and only prints it, so a
     * pass that throws is dropped rather than ending the app; other exceptions still propagate.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }
}
