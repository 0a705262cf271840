/*
 * Feeds a RecyclerView with a fixed title image followed by one full-width image row per banner.
 * Lists built here always start with a title-type entry at position 0, so banners sit at positions
 * 1 onward and an empty list still counts 1. Each entry's type field drives getItemViewType, which
 * picks the holder made in onCreateViewHolder; only banner holders are bound.
 */
package com.ellania.active;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellania.R;
import com.ellania.analytics.AnalyticsHelper;
import com.ellania.bean.ActiveBean;
import com.ellania.bean.BannerBean;
import com.ellania.utils.DisplayUtils;
import com.ellania.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ActiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_BANNER = 1;

    private List<ActiveBean> items = new ArrayList<>();
    private Activity context;
    private LayoutInflater inflater;

    /**
     * Copies the given items after a synthetic title entry, so null or empty input still yields
     * one row.
     */
    public ActiveAdapter(Activity context, List<ActiveBean> items) {
        ActiveBean<String> title = new ActiveBean<>();
        title.setType(TYPE_TITLE);
        this.items.add(title);
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<ActiveBean> getItems() {
        return items;
    }

    /**
     * Replaces every entry, the title included, so the caller must supply a title entry if one is
     * wanted. Null or empty input changes nothing, and no redraw is requested here.
     */
    public void setItems(List<ActiveBean> items) {
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == TYPE_TITLE) {
            ImageView title = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = params.bottomMargin = DisplayUtils.dipToPx(context, 18);
            title.setLayoutParams(params);
            title.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            title.setImageResource(R.drawable.active_title);
            viewHolder = new TitleViewHolder(title);
        } else if (viewType == TYPE_BANNER) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 130));
            imageView.setLayoutParams(params);
            // A screen width of 480 or less gets a 3dp gap under each banner; wider screens get
            // 10dp.
            if (DisplayUtils.screenWidth() <= 480) {
                params.bottomMargin = DisplayUtils.dipToPx(context, 3);
            } else {
                params.bottomMargin = DisplayUtils.dipToPx(context, 10);
            }
            imageView.setImageResource(R.drawable.icon_default);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            viewHolder = new BannerViewHolder(imageView);
        } else {
            viewHolder = new BannerViewHolder(new ImageView(context));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        ActiveBean data = items.get(position);
        if (data == null) {
            return;
        }

        if (holder instanceof BannerViewHolder) {
            ((BannerViewHolder) holder).bind(data);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions out of range fall back to the banner type.
        return items != null && position >= 0 && position < items.size() ? items.get(position).getType() : TYPE_BANNER;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Rebuilds the list from scratch and redraws it: the title first, then one banner entry per
     * banner in order. Three banners give [title, b0, b1, b2] and a count of 4; null or empty
     * input gives a count of 1.
     */
    public void setBanners(List<BannerBean> banners) {
        items.clear();
        ActiveBean<String> title = new ActiveBean<>();
        title.setType(TYPE_TITLE);
        this.items.add(title);
        if (banners != null && banners.size() > 0) {
            for (int i = 0; i < banners.size(); i++) {
                ActiveBean<BannerBean> item = new ActiveBean<>();
                item.setType(TYPE_BANNER);
                item.setData(banners.get(i));
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }


    class TitleViewHolder extends RecyclerView.ViewHolder {

        public TitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public BannerViewHolder(ImageView itemView) {
            super(itemView);
            imageView = itemView;
        }

        /**
         * Without a banner or an image address no load starts, and the view keeps its current
         * drawable. The click listener is still replaced, so a reused view never acts for an
         * earlier banner.
         */
        public void bind(final ActiveBean<BannerBean> item) {
            final BannerBean banner = item.getData();
            if (banner != null && !TextUtils.isEmpty(banner.getImg())) {
                if (DisplayUtils.screenWidth() <= 480) {
                    ImageLoader.getInstance(context).loadWithPlaceholder(imageView, banner.getImg(), R.drawable.icon_default);
                } else {
                    ImageLoader.getInstance(context).loadRounded(imageView, banner.getImg(), R.drawable.icon_default, 5);
                }
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position counts the title row, so the first banner logs
                    // click_hd_banner_1.
                    AnalyticsHelper.onEvent(String.format("click_hd_banner_%d", getAdapterPosition()));
                    if (banner != null) {
                        banner.bannerClick();
                    }
                }
            });
        }
    }

}
