/*
 * Turns a shared banner list into pager pages, maps any page to a banner by remainder, and logs
 * clicks with the banner's index.
 */
package com.ellania.gold.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellania.R;
import com.ellania.analytics.AnalyticsHelper;
import com.ellania.analytics.EventIds;
import com.ellania.bean.BannerBean;
import com.ellania.utils.ImageLoader;

import java.util.List;

/**
 * The mall's banner pager. With more than one banner it pages without end (page i shows banner
 * i % size); a tap routes the banner's click.
 */
public class GoldMallBannerAdapter extends PagerAdapter {

    private final List<BannerBean> banners;
    private final Activity activity;

    public GoldMallBannerAdapter(List<BannerBean> banners, Activity activity) {
        this.banners = banners;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Two or more banners give Integer.MAX_VALUE pages, so the pager seems endless; one banner
        // gives one page and none gives zero.
        return banners.size() > 1 ? Integer.MAX_VALUE : banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Page 7 with 3 banners shows banner 1, and that index is also what a click logs. With a
        // count of zero no page is created, so the size here is never zero.
        final int index = position % banners.size();
        final BannerBean banner = banners.get(index);
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // Shows the default icon at once while ImageLoader fetches the real image.
        image.setImageResource(R.drawable.icon_default);
        ImageLoader.getInstance(activity).loadWithPlaceholder(image, banner.getImg(), R.drawable.icon_default);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.onEvent(String.format(EventIds.CLICK_SC_BANNER, index));
                banner.bannerClick();
            }
        });
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Rebuilds every page on notifyDataSetChanged, so a replaced list takes effect.
        return POSITION_NONE;
    }
}
