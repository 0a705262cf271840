/*
 * Binds mall gifts to grid cells, showing name, price in coins and an image loaded by ImageLoader.
 * A tap logs the cell's position and opens WebViewActivity on the gift's detail page, titled with
 * the gift's name. The list is kept by reference as given, so any change to it must be followed by
 * a notify call.
 */
package com.ellania.gold.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellania.R;
import com.ellania.analytics.AnalyticsHelper;
import com.ellania.analytics.EventIds;
import com.ellania.bean.GoodsBean;
import com.ellania.constants.AppConstants.UrlConfig;
import com.ellania.utils.ImageLoader;
import com.ellania.webview.WebViewActivity;

import java.util.List;

/**
 * The mall's goods grid; a tap opens the gift's detail page.
 */
public class GoldGoodsAdapter extends RecyclerView.Adapter<GoldGoodsAdapter.GoodsHolder> {

    private final Activity activity;
    private final List<GoodsBean> goods;

    public GoldGoodsAdapter(Activity activity, List<GoodsBean> goods) {
        this.activity = activity;
        this.goods = goods;
    }

    @Override
    public GoodsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GoodsHolder(LayoutInflater.from(activity).inflate(R.layout.item_gold_goods, parent, false));
    }

    @Override
    public void onBindViewHolder(GoodsHolder holder, int position) {
        final GoodsBean item = goods.get(position);
        // Captures the position for the click handler; it is the position at bind time.
        final int index = position;
        holder.name.setText(item.getName());
        // The price text is inserted into the goods_coins string resource.
        holder.price.setText(activity.getString(R.string.goods_coins, item.getPrice()));
        // Resets the recycled cell's image first, so a previous gift's picture does not show while
        // the new one loads.
        holder.image.setImageResource(R.drawable.icon_default);
        ImageLoader.getInstance(activity).loadWithPlaceholder(holder.image, item.getImg(), R.drawable.icon_default);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.onEvent(String.format(EventIds.CLICK_SC_LIST, index));
                // The detail URL is EXCHANGE_DETAIL_URL followed directly by the id; for example,
                // id 42 appends "42".
                WebViewActivity.launch(activity, item.getName(), UrlConfig.EXCHANGE_DETAIL_URL + item.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no cells instead of throwing.
        return goods == null ? 0 : goods.size();
    }

    /**
     * Looks up the three views once per holder instead of on every bind.
     */
    static class GoodsHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView price;

        GoodsHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.goods_img);
            name = itemView.findViewById(R.id.goods_name);
            price = itemView.findViewById(R.id.goods_price);
        }
    }
}
