/*
 * Shows the user's own feedback in a paged list, or an empty view when nothing has been loaded.
 * The first request asks for five entries and each later one, started by tapping the list footer,
 * asks for thirty. applyFeedbackPage() is the single place that appends results and switches
 * between list and empty view. It is also called with null when offline or on an error, so that
 * switch happens whatever the outcome.
 */
package com.welvalor.sdk.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import com.welvalor.sdk.FeedbackConfig;
import com.welvalor.sdk.R;
import com.welvalor.sdk.adapter.FeedbackListAdapter;
import com.welvalor.sdk.api.FeedbackApi;
import com.welvalor.sdk.app.FeedbackBaseActivity;
import com.welvalor.sdk.model.FeedbackItem;
import com.welvalor.sdk.model.FeedbackPage;
import com.welvalor.sdk.util.AppUtil;
import com.welvalor.sdk.volley.client.HttpClient;
import com.welvalor.sdk.widget.DropDownListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的反馈界面
 */
public class FeedbackMineActivity extends FeedbackBaseActivity {
    /*获取反馈列表的页大小*/
    private static final int PAGE_SIZE = 30;
    /**
     * 首次加载5条
     */
    private static final int FIRST_PAGE_SIZE = 5;
    /*加载任务编号*/
    private static final long TASK_LOAD_MINE = 0x2002;
    /**
     * 数据显示的ListView控件
     */
    private DropDownListView listView;
    /**
     * 空视图控件
     */
    private View emptyView;
    /**
     * 反馈列表内容
     */
    private List<FeedbackItem> feedbackItems;
    /**
     * 下一页索引
     */
    private int nextPage;
    /**
     * 反馈内容列表适配器
     */
    private FeedbackListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_mine);

        // 如果设置透明状态栏 则显示一个占位布局
        if (FeedbackConfig.getInstance().isEnabled()) {
            setupTranslucentStatusBar();
            setClipPaddingView(findViewById(R.id.feedback_title_top_layout));
        }

        HttpClient.init(this);
        initData();
        initViews(savedInstanceState);
        loadFeedbacks();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        nextPage = 0;
        feedbackItems = new ArrayList<>();
        listAdapter = new FeedbackListAdapter(this, feedbackItems);
        // Entries here are shown without user names.
        listAdapter.setShowUserName(false);
    }

    /**
     * 初始化显示控件
     */
    private void initViews(Bundle savedInstanceState) {
        listView = findViewById(R.id.feedback_content_drop_down_list_view);
        findViewById(R.id.feedback_top_title_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = findViewById(R.id.feedback_content_drop_down_list_view);
        listView.setDropDownStyle(false);
        listView.setOnBottomStyle(true);
        // More pages load only when the footer is tapped.
        listView.setAutoLoadOnBottom(false);
        listView.setAdapter(listAdapter);
        // The footer first reads as loading; applyFeedbackPage() changes it to the load-more text
        // once entries exist.
        listView.setFooterDefaultText(getString(R.string.feedback_loading_data));
        listView.setFooterNoMoreText(getString(R.string.feedback_no_more_data));
        listView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.onBottomBegin();
                loadFeedbacks();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    AppUtil.hideSoftInput(FeedbackMineActivity.this, focusedView);
                    focusedView.clearFocus();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        emptyView = findViewById(R.id.feedback_mine_feedback_empty_layout);
        // Stays hidden until the first load decides between list and empty view.
        emptyView.setVisibility(View.GONE);
    }

    /**
     * 加载用户反馈
     */
    private void loadFeedbacks() {
        if (!AppUtil.isNetworkAvailable(this)) {
            listView.onBottomComplete();
            // applyFeedbackPage(null) adds nothing but shows the empty view when no entries have
            // been loaded yet.
            applyFeedbackPage(null);
            // 首次创建不显示
            if (nextPage > 0) {
                // The offline message is skipped while nextPage is 0, which covers the load at
                // creation, so a first visit offline shows only the empty view.
                showCommitMessage(getString(R.string.feedback_network_disabled));
            }
            return;
        } else if (nextPage == 0 && feedbackItems != null && feedbackItems.size() > 0) {
            // nextPage back at 0 while entries are present is read as the end of the list.
            showCommitMessage(getString(R.string.feedback_no_more_data_text));
            listView.onBottomComplete();
            return;
        }
        // An empty list asks for FIRST_PAGE_SIZE, 5 entries; once anything is loaded, each later
        // request asks for 30.
        int count = PAGE_SIZE;
        if (feedbackItems == null || feedbackItems.size() <= 0) {
            count = FIRST_PAGE_SIZE;
        }
        FeedbackApi.getMyFeedbackList(this, nextPage, count, TASK_LOAD_MINE, new HttpClient.Callback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSuccess(String result, Map<String, String> headers, String url, long id) {
                if (TASK_LOAD_MINE == id) {
                    listView.onBottomComplete();
                    FeedbackPage page = FeedbackPage.parse(result);
                    applyFeedbackPage(page);
                }
            }

            @Override
            public void onError(String exception, String url, long id) {
                if (TASK_LOAD_MINE == id) {
                    listView.onBottomComplete();
                    // An error takes the same null path as offline, so the empty view shows if
                    // nothing has been loaded.
                    applyFeedbackPage(null);
                }
            }
        });
    }

    /**
     * 应用反馈列表
     */
    private void applyFeedbackPage(FeedbackPage page) {
        // Only a successful page with items appends entries and moves nextPage.
        if (page != null && page.isSuccess() && page.getItems() != null && page.getItems().size() > 0) {
            feedbackItems.addAll(page.getItems());
            nextPage = page.getNextPage();
            if (listAdapter != null) {
                listAdapter.updateItems(feedbackItems);
            }
        }
        // Visibility depends on the total loaded so far, not on this page, so a failed later page
        // leaves the list visible.
        if (feedbackItems != null && feedbackItems.size() > 0) {
            listView.setFooterDefaultText(getString(R.string.feedback_load_more_data));
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
