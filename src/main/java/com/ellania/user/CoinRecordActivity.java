/*
 * Shows the user's coin records, or only recharge records, in a list that loads one page at a
 * time. start opens the screen with the filter in an extra, and onCreate reads it back before the
 * first load. loadRecords fetches the page in pageIndex; the first page replaces the list and
 * later pages are appended. The adapter's load-more callback asks for the next page. The loading
 * and hasMore flags make sure only one request runs at a time and that requests stop after the
 * last page.
 */
package com.ellania.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ellania.R;
import com.ellania.api.GameApi;
import com.ellania.api.callback.JsonCallback;
import com.ellania.base.BaseActivity;
import com.ellania.bean.CoinRecords;
import com.ellania.bean.CommonResponse;
import com.ellania.user.coinrecord.CoinRecordAdapter;
import com.ellania.utils.CustomToast;
import com.ellania.view.TitleView;

/**
 * 金币记录(rechargeOnly 时只列充值记录), 分页加载
 */
public class CoinRecordActivity extends BaseActivity {

    private static final String EXTRA_RECHARGE_ONLY = "recharge_only";

    /**
     * The adapter owns the rows; its load-more listener is the only trigger for pages after the
     * first.
     */
    private final CoinRecordAdapter adapter = new CoinRecordAdapter();
    private boolean rechargeOnly;
    /**
     * The page to request next, starting at 1; it only advances after a page is shown, so a failed
     * page is asked for again on the next load-more.
     */
    private int pageIndex = 1;
    /**
     * Cleared once the server reports that the last page has arrived; after that loadRecords does
     * nothing.
     */
    private boolean hasMore = true;
    /**
     * Set while a request is in flight, so repeated load-more calls don't send the same page
     * twice.
     */
    private boolean loading;

    public static void start(Context context, boolean rechargeOnly) {
        Intent intent = new Intent(context, CoinRecordActivity.class);
        intent.putExtra(EXTRA_RECHARGE_ONLY, rechargeOnly);
        // Starting an activity from a context that isn't an Activity, such as the application,
        // needs a new task or Android refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_record);
        rechargeOnly = getIntent().getBooleanExtra(EXTRA_RECHARGE_ONLY, false);
        TitleView titleView = findViewById(R.id.title);
        titleView.setTitle(getString(rechargeOnly ? R.string.recharge_list : R.string.coin_record));
        titleView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = findViewById(R.id.coin_record_list);
        listView.setEmptyView(findViewById(R.id.coin_record_empty));
        listView.setAdapter(adapter);
        adapter.setListener(new CoinRecordAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadRecords();
            }
        });
        loadRecords();
    }

    private void loadRecords() {
        // Guards against overlapping requests and requests past the end.
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        GameApi.loadCoinRecords(new JsonCallback<CommonResponse<CoinRecords>>() {
            @Override
            public void onSuccess(CommonResponse<CoinRecords> response) {
                CoinRecords records = response == null ? null : response.getData();
                // A missing body leaves pageIndex and hasMore unchanged, so the same page can be
                // asked for again; a finishing screen is not updated.
                if (records == null || isFinishing()) {
                    return;
                }
                // Page 1 replaces whatever the adapter holds, and later pages are added to its
                // end.
                if (pageIndex == 1) {
                    adapter.setRecords(records.getList());
                } else {
                    adapter.appendRecords(records.getList());
                }
                // For example, with total_page 3: the reply to page 1 leaves hasMore true and
                // pageIndex becomes 2, and the reply to page 3 sets hasMore to false.
                hasMore = records.getPage_index() < records.getTotal_page();
                pageIndex++;
            }

            @Override
            public void onFailure(int code, String msg) {
                CustomToast.showCenteredToast(CoinRecordActivity.this, R.string.tips_net_retry);
            }

            @Override
            public void onFinish() {
                // Runs after success and after failure alike, so a failed request doesn't block
                // later loads.
                loading = false;
            }
        }, rechargeOnly, pageIndex);
    }
}
