/*
 * Shows an exchange mall: a header holding a banner pager above a two-column goods grid, inside a
 * layout with pull-to-refresh and load-more. When the view is created it loads goods and banners
 * from the network if one is available, otherwise from strings stored through PreferenceUtils;
 * network data that arrives is written back there. Goods are paged: a full load resets pageIndex
 * to 1 and replaces the list, and load-more appends the next page. Banners auto-advance through a
 * delayed handler message that re-posts itself. The content view, header view and adapters are
 * built once and reused when the view is created again, and the error and wait views follow
 * loadFailed and the size of goods.
 */
package com.ellania.gold.view;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ellania.R;
import com.ellania.api.GameApi;
import com.ellania.api.callback.JsonCallback;
import com.ellania.base.BaseFragment;
import com.ellania.bean.BannerBean;
import com.ellania.bean.CommonResponse;
import com.ellania.bean.GoldenMallGoods;
import com.ellania.bean.GoodsBean;
import com.ellania.gold.adapter.GoldGoodsAdapter;
import com.ellania.gold.adapter.GoldHeaderAdapter;
import com.ellania.gold.adapter.GoldMallBannerAdapter;
import com.ellania.user.UserManager;
import com.ellania.utils.CustomToast;
import com.ellania.utils.JsonUtil;
import com.ellania.utils.NetworkUtils;
import com.ellania.utils.PreferenceUtils;
import com.ellania.utils.SystemBarUtils;
import com.ellania.view.HeadRechargeView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 金豆商城
 */
public class GoldenBeanMallFragment extends BaseFragment {

    /**
     * Delay in milliseconds between automatic banner advances, also used as the first delay after
     * banners are shown.
     */
    private static final long BANNER_SCROLL_INTERVAL = 5000;//轮播间隔
    /**
     * Both keys go to saveCache/getCache with the fixed "cache_data" argument; goods are stored as
     * one GoldenMallGoods page in JSON, banners as a JSON list.
     */
    private static final String GOODS_CACHE_KEY = "bean_mall_goods_data";
    private static final String BANNER_CACHE_KEY = "golden_bean_banner";
    /**
     * handleMessage re-sends this message, so each path that shows banners removes the pending one
     * first to keep a single scroll loop.
     */
    private static final int MSG_BANNER_SCROLL = 1001;
    private View contentView;

    private RecyclerView goodsRecyclerView;//商品
    private View waitView;
    private View errorView;
    private TextView errorText;
    private RefreshLayout refreshLayout;
    private View headerView;//头布局
    private ViewPager bannerPager;//banner
    private ImageView defaultBannerView;//默认图片

    private HeadRechargeView headRechargeView;
    private GoldMallBannerAdapter bannerAdapter;
    private GoldGoodsAdapter goodsAdapter;
    private GoldHeaderAdapter headerAdapter;
    /**
     * Cleared and refilled in place and never reassigned, so the instance handed to the adapter
     * stays the one this fragment edits.
     */
    private List<GoodsBean> goods = new ArrayList<>();//商品列表
    private List<BannerBean> banners  = new ArrayList<>();//banner列表
    /**
     * Starts true, so an empty grid before any network answer shows the no-network text; goods
     * success sets it false and failure sets it true.
     */
    private boolean loadFailed = true;//加载失败标记
    /**
     * Page to request next; it becomes 2 once a first page is shown, from network or cache.
     */
    private int pageIndex = 1;//商品页码

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first call inflates; later calls return the same view after detaching it, since a
        // view that still has a parent cannot be added to another.
        if (contentView == null) {
            //布局只加载一次，之后复用
            contentView = inflater.inflate(R.layout.golden_bean_mall, container, false);
            SystemBarUtils.applyStatusBarPadding(contentView.findViewById(R.id.head_recharge));
        } else {
            ViewParent viewParent = contentView.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeAllViews();//将view从原父布局中移除
            }
        }
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before loadData, which needs headerView and refreshLayout;
        // onLoadingDismissed then fills in the user in the header.
        initViews();
        loadData();
        onLoadingDismissed();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-reads the current user each time the fragment becomes visible again.
        if (!hidden) {
            onLoadingDismissed();
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // headerView is set only in initViews, so nothing loads before the views exist. Refresh
        // and load-more stay disabled until setGoods gets a non-empty list.
        if (headerView != null) {
            showWaitView();//显示等待界面
            refreshLayout.setEnableRefresh(false);//禁止下拉刷新
            refreshLayout.setEnableLoadMore(false);//禁止上拉加载
            if (NetworkUtils.isNetworkAvailable(activity)) {
                loadFromNetwork();
            } else {
                loadFromCache();
            }
        }
    }

    private void loadFromCache() {
        loadGoodsFromCache();
        loadBannerFromCache();
    }

    private void loadBannerFromCache() {
        String bannerCache = getCache(BANNER_CACHE_KEY);
        // An empty cache shows the default image without parsing; a parse error is only printed
        // and leaves the banner area unchanged.
        if (TextUtils.isEmpty(bannerCache)) {
            showDefaultBanner();
        } else {
            try {
                List<BannerBean> bannerList = JsonUtil.parseList(bannerCache, BannerBean.class);
                if (setBanners(bannerList)) {
                    removeMessage(MSG_BANNER_SCROLL);
                    showBanners();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showDefaultBanner() {
        defaultBannerView.setVisibility(View.VISIBLE);
        bannerPager.setVisibility(View.GONE);
    }

    private void loadGoodsFromCache() {
        String goodsCache = getCache(GOODS_CACHE_KEY);
        try {
            // Any parse error is caught; the finally block still attaches or notifies the adapter
            // and updates the empty state.
            GoldenMallGoods mallGoods = setGoods(JsonUtil.parseObject(goodsCache, GoldenMallGoods.class));
            if (mallGoods != null) {
                // Only the first page is ever cached, so the next load-more asks for page 2; with
                // total_page 1 and page_index 1 no more data is signalled.
                pageIndex = 2;
                if (mallGoods.getTotal_page() == mallGoods.getPage_index()) {
                    refreshLayout.finishLoadMoreWithNoMoreData();// 这句话是设置加载完毕状态
                } else {
                    refreshLayout.resetNoMoreData();// 这句话是重置没有更多数据的原始状态
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            refreshGoodsAdapter();
        }
    }

    /**
     * Both requests start at once; their callbacks update goods and banners independently.
     */
    private void loadFromNetwork() {
        //加载商品数据以及banner数据
        loadGoodsFromNetwork();
        loadBannersFromNetwork();
    }

    private void loadBannersFromNetwork() {
        GameApi.loadBannerArea2(new JsonCallback<CommonResponse<List<BannerBean>>>() {
            @Override
            public void onSuccess(CommonResponse<List<BannerBean>> bannerListResp) {
                if (bannerListResp != null) {
                    // A response can arrive after the fragment was removed, when its views and
                    // resources are no longer usable.
                    if (isDetached() || !isAdded()) {
                        return;
                    }
                    List<BannerBean> bannerList = bannerListResp.getData();
                    // Null data keeps the current banners; any non-null list replaces them with
                    // its non-null entries.
                    if (setBanners(bannerList)) {
                        removeMessage(MSG_BANNER_SCROLL);
                        if (banners == null || banners.size() == 0) {
                            showDefaultBanner();
                        } else {
                            showBanners();
                        }
                        saveCache(BANNER_CACHE_KEY, JSON.toJSONString(bannerListResp.getData()));
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isDetached() || !isAdded()) {
                    return;
                }
                // On failure, banners that were already loaded stay on screen; the default image
                // appears only when there are none. The pending scroll is dropped as on success.
                removeMessage(MSG_BANNER_SCROLL);
                if (banners == null || banners.size() == 0) {
                    showDefaultBanner();
                } else {
                    showBanners();
                }
                if (activity != null) {
                    CustomToast.showCenteredToast(activity, R.string.tips_net_retry);
                }
            }
        });
    }

    /**
     * 显示banner
     */
    private void showBanners() {
        // The adapter is made on the first call; later calls only notify it about the changed
        // list.
        hideDefaultBanner();
        if (bannerAdapter == null) {
            bannerAdapter = new GoldMallBannerAdapter(banners, activity);
            bannerPager.setAdapter(bannerAdapter);
            try {
                if (banners != null && banners.size() > 1) {
                    // Starts far from position 0, e.g. item 400 for 4 banners; with one banner the
                    // pager stays at 0.
                    bannerPager.setCurrentItem(banners.size() * 100, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            bannerAdapter.notifyDataSetChanged();
            // Example with 4 banners: the threshold is 320, so a pager at 310 jumps to 400.
            if (banners.size() > 1 && bannerPager.getCurrentItem() < banners.size() * 80) {//位置过于靠前时跳回中间位置
                bannerPager.setCurrentItem(banners.size() * 100, false);
            }
        }
        // A single banner is never auto-scrolled.
        if (banners.size() > 1) {
            sendMessageDelayed(MSG_BANNER_SCROLL, BANNER_SCROLL_INTERVAL);
        }
    }

    private void hideDefaultBanner() {
        defaultBannerView.setVisibility(View.GONE);
        bannerPager.setVisibility(View.VISIBLE);
    }

    /**
     * Returns false only for null; an empty list still clears banners and returns true.
     */
    private boolean setBanners(List<BannerBean> bannerList) {
        if (bannerList == null) {
            return false;
        }
        banners.clear();
        if (bannerList != null) {
            // Removes every null element from the caller's list itself.
            bannerList.removeAll(Collections.singleton(null));
            if (bannerList.size() > 0) {
                banners.addAll(bannerList);
            }
        }
        return true;
    }

    /**
     * 从网络上加载兑换礼品列表
     */
    private void loadGoodsFromNetwork() {
        // The request is sent for page 1; pageIndex rises to 2 only after a non-empty page
        // arrives.
        pageIndex = 1;
        GameApi.loadExchangeGifts(new JsonCallback<CommonResponse<GoldenMallGoods>>() {
            @Override
            public void onSuccess(CommonResponse<GoldenMallGoods> mallGoodsResp) {
                // Set before the attached check, so even a late answer counts as a success.
                loadFailed = false;
                if (isDetached() || !isAdded()) {
                    return;
                }
                if (mallGoodsResp != null) {
                    // setGoods empties goods first; null or empty data skips hideError, and
                    // onFinish then shows the no-goods text because loadFailed is false.
                    GoldenMallGoods mallGoods = setGoods(mallGoodsResp.getData());
                    if (mallGoods != null) {
                        hideError();
                        pageIndex ++;
                        // E.g. total_page 3 with page_index 1 re-enables load-more; total_page 1
                        // with page_index 1 marks no more data.
                        if (mallGoods.getTotal_page() <= mallGoods.getPage_index()) {
                            refreshLayout.finishLoadMoreWithNoMoreData();// 这句话是设置加载完毕状态
                        } else {
                            refreshLayout.resetNoMoreData();// 这句话是重置没有更多数据的原始状态
                        }

                        saveCache(GOODS_CACHE_KEY, JSON.toJSONString(mallGoods));
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isDetached() || !isAdded()) {
                    return;
                }
                loadFailed = true;
                // goods are not cleared here, so goods already shown stay visible and the error
                // view appears only when the list is empty.
                updateEmptyState();
            }

            @Override
            public void onFinish() {
                if (isDetached() || !isAdded()) {
                    return;
                }
                // Hides the wait view, builds or notifies the adapters and ends the
                // pull-to-refresh animation if this load came from a pull.
                super.onFinish();
                hideLoading();
                refreshGoodsAdapter();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
            }
        }, pageIndex);
    }

    /**
     * 刷新商品显示
     */
    private void refreshGoodsAdapter() {
        // The recycler gets its adapter only here, the first time goods are refreshed; the header
        // adapter wraps the goods adapter so the banner header scrolls with the grid.
        if (headerAdapter == null) {
            goodsAdapter = new GoldGoodsAdapter(activity, goods);
            headerAdapter = new GoldHeaderAdapter<>(goodsAdapter);
            headerAdapter.addHeaderView(headerView);
            goodsRecyclerView.setAdapter(headerAdapter);
        } else {
            if (goodsAdapter != null) {
                goodsAdapter.notifyDataSetChanged();
            }

            headerAdapter.notifyDataSetChanged();
        }
        hideLoading();
        updateEmptyState();
    }

    /**
     * 设置商品信息
     *
     * @param mallGoods 商品数据
     * @return 如果设置成功，返回信息，否则返回null
     */
    private GoldenMallGoods setGoods(GoldenMallGoods mallGoods) {
        goods.clear();
        if (mallGoods == null || mallGoods.getList() == null || mallGoods.getList().size() == 0) {
            return null;
        }
        // Refresh and load-more are turned back on only when at least one item arrived; otherwise
        // they stay off from loadData.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableLoadMore(true);
        goods.addAll(mallGoods.getList());
        return mallGoods;
    }

    /**
     * 缓存数据
     */
    private void saveCache(String key, String data) {
        // An empty key or empty data is never stored, so an empty string cannot overwrite earlier
        // cache.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(data)) {
            PreferenceUtils.putString(key, "cache_data", data);
        }
    }

    private String getCache(String key) {
        // Both an empty key and a missing entry give "".
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return PreferenceUtils.getString(key, "cache_data", "");
    }

    /**
     * 加载更多商品
     */
    private void loadMoreGoods() {
        // Requests the current pageIndex, e.g. 2 after the first page.
        GameApi.loadExchangeGifts(new JsonCallback<CommonResponse<GoldenMallGoods>>() {
            @Override
            public void onSuccess(CommonResponse<GoldenMallGoods> mallGoodsResp) {
                if (isDetached() || !isAdded()) {
                    return;
                }
                if (mallGoodsResp != null) {
                    GoldenMallGoods mallGoods = mallGoodsResp.getData();
                    if (mallGoods != null && mallGoods.getList() != null) {
                        // Only a response with data advances the page, and even an empty list
                        // advances it; a failure leaves pageIndex as it was, so the same page is
                        // requested on the next pull.
                        pageIndex++;
                        goods.addAll(mallGoods.getList());
                        headerAdapter.notifyDataSetChanged();
                        // E.g. receiving page_index 3 of total_page 3 stops further load-more.
                        if (mallGoods.getTotal_page() == mallGoods.getPage_index()) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }

            @Override
            public void onFinish() {
                if (isDetached() || !isAdded()) {
                    return;
                }
                // Ends the load-more animation whatever the outcome.
                refreshLayout.finishLoadMore();
            }
        }, pageIndex);
    }

    /**
     * 刷新页面
     */
    private void reload() {
        // A full network load: pageIndex returns to 1 and goods are replaced on success.
        loadFromNetwork();
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only the banner scroll message is handled; each advance animates by one page and
        // re-posts itself, looping until the message is removed.
        switch (msg.what) {
            case MSG_BANNER_SCROLL:
                if (bannerPager != null) {
                    bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
                    sendMessageDelayed(MSG_BANNER_SCROLL, BANNER_SCROLL_INTERVAL);
                }
                break;
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        headRechargeView = contentView.findViewById(R.id.head_recharge);
        waitView = contentView.findViewById(R.id.root_wait);
        errorView = contentView.findViewById(R.id.root_error);
        errorText = errorView.findViewById(R.id.tv_golden_bean_no_data);

        refreshLayout = contentView.findViewById(R.id.bean_mall_refresh_layout);
        // Offline, a pull shows a toast and stops the spinner at once; the field is named through
        // GoldenBeanMallFragment.this because the listener parameter has the same name.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {//下拉
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    reload();
                } else {
                    CustomToast.showCenteredToast(activity, R.string.tips_net_retry);
                    GoldenBeanMallFragment.this.refreshLayout.finishRefresh();
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {//上拉
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadMoreGoods();//加载更多数据
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other case checks the network before retrying.
                if (goods == null || goods.size() != 0 || loadFailed) {//无数据且未失败时不重试
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        CustomToast.showCenteredToast(activity, R.string.tips_net_retry);
                        return;
                    }
                    // The wait view is hidden again when the goods request finishes.
                    showWaitView();
                    hideError();
                    reload();
                }
            }
        });
        goodsRecyclerView = contentView.findViewById(R.id.goods_list);
        // Made once, like contentView: the reused adapter keeps the first header and sets its span
        // on the first layout manager.
        if (headerView == null) {
            // Two columns per row.
            GridLayoutManager manager = new GridLayoutManager(activity, 2);
            goodsRecyclerView.setLayoutManager(manager);
            // Inflated without a parent because the header adapter places it.
            headerView = LayoutInflater.from(activity).inflate(R.layout.golden_bean_mall_header, null);
        }

        // headerView is reused, so its children are looked up again each time the views are set
        // up.
        bannerPager = headerView.findViewById(R.id.vp_bean_mall_banner);
        defaultBannerView = headerView.findViewById(R.id.default_banner_view);
        titleBgView = headerView.findViewById(R.id.title_bg);
        goodsRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Read on the first scroll, since the height is 0 before layout.
                if (titleHeight == 0) {
                    titleHeight = titleBgView.getHeight();
                }
                // Running sum of dy, i.e. how far the grid has scrolled. Example: titleHeight 200
                // and offset 50 give 0.25, so alpha 0.75 and background alpha 191.
                scrollOffset += dy;
                float offsetPercentage = (float) scrollOffset / titleHeight;//滑动百分比
                float alpha;
                if (offsetPercentage > 1) {
                    alpha = 1f;
                } else if (offsetPercentage < 0) {
                    alpha = 0f;
                } else {
                    alpha = offsetPercentage;
                }
                // Inverted so the title is opaque at the top and fully transparent after scrolling
                // one title height.
                alpha = 1 - alpha;
                titleBgView.setAlpha(alpha);//最小值为0，最大值为1
                headRechargeView.setBackgroundColor(Color.argb((int) (alpha * 255), 255, 217, 35));
            }
        });
    }

    private int titleHeight;
    private int scrollOffset;
    private View titleBgView;

    /**
     * 刷新头部用户信息
     */
    @Override
    public void onLoadingDismissed() {
        // Null until initViews has run.
        if (headRechargeView != null) {
            headRechargeView.setUser(UserManager.getInstance().getUser());
        }
    }

    /**
     * 隐藏loading
     */
    public void hideLoading() {
        if (waitView != null && waitView.getVisibility() == View.VISIBLE) {
            waitView.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏错误页面
     */
    public void hideError() {
        if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * 根据数据内容更新显示状态
     */
    public void updateEmptyState() {
        // getString needs the fragment attached.
        if (!isAdded()) {
            return;
        }
        // Empty goods show the no-network text after a failure and the no-goods text otherwise.
        if (goods.size() == 0) {
            if (loadFailed) {//网络失败
                errorView.setVisibility(View.VISIBLE);
                errorText.setText(getString(R.string.game_center_tips_no_net));
            } else {
                errorView.setVisibility(View.VISIBLE);
                errorText.setText(getString(R.string.goods_no_data));
            }
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示等待界面
     */
    public void showWaitView() {
        if (waitView != null) {
            waitView.setVisibility(View.VISIBLE);
        }
    }
}
