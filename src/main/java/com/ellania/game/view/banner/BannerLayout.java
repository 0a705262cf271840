/*
 * Shows the game-centre banners in a ViewPager that it creates itself. It advances one page every
 * five seconds and wraps from the last banner to the first. The auto-scroll runs only while the
 * view is attached: attaching and setBanners restart it, detaching cancels it, and each run posts
 * itself again. The inner adapter reads the shared banners list directly, and returning
 * POSITION_NONE makes every page rebuild after setBanners.
 */
package com.ellania.game.view.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ellania.R;
import com.ellania.analytics.AnalyticsHelper;
import com.ellania.analytics.EventIds;
import com.ellania.bean.BannerBean;
import com.ellania.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 游戏中心 banner，自动轮播；点击按 BannerBean.bannerClick 跳转
 */
public class BannerLayout extends FrameLayout
{
    /**
     * Delay in milliseconds between automatic page turns.
     */
    private static final long SCROLL_INTERVAL = 5000;

    private final List<BannerBean> banners = new ArrayList<>();
    private final ViewPager pager;
    /**
     * Lets restartScroll post the scroll task only while the view is on a window.
     */
    private boolean attached;

    private final Runnable scrollTask = new Runnable()
    {
        @Override
        public void run()
        {
            // With 0 or 1 banner there is nothing to turn to, but the task still posts itself
            // again.
            if (banners.size() > 1)
            {
                // With 3 banners, page 2 moves to (2+1)%3 = 0, scrolling smoothly back to the
                // first banner.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % banners.size(), true);
            }
            postDelayed(this, SCROLL_INTERVAL);
        }
    };

    public BannerLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new BannerAdapter());
    }

    public void setBanners(List<BannerBean> banners)
    {
        // Copies into this view's own list, so later changes to the caller's list are not seen;
        // null clears all banners.
        this.banners.clear();
        if (banners != null)
        {
            this.banners.addAll(banners);
        }
        pager.getAdapter().notifyDataSetChanged();
        restartScroll();
    }

    private void restartScroll()
    {
        // Removing first keeps at most one pending task, so repeated calls do not speed up the
        // scrolling.
        removeCallbacks(scrollTask);
        if (attached)
        {
            postDelayed(scrollTask, SCROLL_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        attached = true;
        restartScroll();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        attached = false;
        // Cancels the pending turn so no scrolling is scheduled while the view is off the window.
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    class BannerAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
        {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position)
        {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setContentDescription(banners.get(position).getTitle());
            ImageLoader.getInstance(container.getContext()).loadWithPlaceholder(image, banners.get(position).getImg(), R.drawable.icon_default);
            image.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Logs the banner's position, formatted into the CLICK_GAME_BANNER event id.
                    AnalyticsHelper.onEvent(String.format(EventIds.CLICK_GAME_BANNER, position));
                    banners.get(position).bannerClick();
                }
            });
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object)
        {
            // Forces every page to be recreated on notifyDataSetChanged, so a new banner list
            // never shows old images.
            return POSITION_NONE;
        }
    }
}
