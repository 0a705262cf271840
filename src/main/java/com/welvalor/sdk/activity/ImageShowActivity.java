/*
 * Shows a list of image URLs full screen in a swipeable pager, one network-loaded image per page,
 * with an indicator formatted from the 1-based page number and the total. start puts the URLs and
 * start position into the intent. onCreate initialises HttpClient, reads those extras and then
 * builds the pager, whose adapter loads each URL through HttpClient's image loader. Page changes
 * reach onPageSelected, which rewrites the indicator, and tapping any page closes the activity.
 */
package com.welvalor.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvalor.sdk.R;
import com.welvalor.sdk.app.FeedbackBaseActivity;
import com.welvalor.sdk.volley.client.HttpClient;
import com.welvalor.sdk.volley.toolbox.NetworkImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 图片展示
 *
 */
public class ImageShowActivity extends FeedbackBaseActivity implements ViewPager.OnPageChangeListener{

    /** 预览图片链接 **/
    public static final String EXTRA_IMAGE_URLS = "extra_image_urls";
    /** 当前展示位置 **/
    public static final String EXTRA_SHOW_POSITION = "extra_show_position";

    /** 图片预览ViewPager **/
    private ViewPager viewPager;
    /** 图片位置指示器 **/
    private TextView indicatorView;

    /**
     * Stays null when the intent carried no URLs, since setImageUrls ignores null or empty lists;
     * the adapter then reports zero pages.
     */
    private List<String> imageUrls;
    /** 默认展示位置 **/
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_image_view_layout);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Must run before the pager is built, because instantiateItem loads each page through
        // HttpClient.getInstance().
        HttpClient.init(this);

        initIntentData();
        initViews(savedInstanceState);
    }

    private void initIntentData(){
        Intent fromIntent = getIntent();
        if(fromIntent != null){
            setImageUrls(fromIntent.getStringArrayListExtra(EXTRA_IMAGE_URLS));
            setPosition(fromIntent.getIntExtra(EXTRA_SHOW_POSITION, 0));
        }
    }

    /**
     * init views
     */
    private void initViews(Bundle savedInstanceState){
        viewPager = findViewById(R.id.feedback_image_view_view_pager);
        indicatorView = findViewById(R.id.feedback_image_view_indicator);

        // The indicator starts on the first page and afterwards follows onPageSelected, which is
        // registered on the next line.
        updateIndicator(0);

        viewPager.setOnPageChangeListener(this);
        ImagePagerAdapter adapter = new ImagePagerAdapter(this, this);
        viewPager.setAdapter(adapter);
        // A negative or out-of-range start position is ignored, and the pager stays on the first
        // page.
        if(imageUrls != null && currentPosition >= 0 && currentPosition < imageUrls.size()){
            viewPager.setCurrentItem(currentPosition);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    /**
     * set image urls
     */
    public void setImageUrls(List<String> imageUrls) {
        // Null or empty input keeps the previous value rather than clearing it.
        if(imageUrls == null || imageUrls.size() <= 0){
            return;
        }
        this.imageUrls = imageUrls;
    }

    /**
     * set position
     */
    private void setPosition(int position){
        currentPosition = position;
    }

    /**
     * 更新指示器
     * @param position {@link ImageShowActivity#onPageSelected(int)}
     */
    private void updateIndicator(int position){
        if(indicatorView != null){
            // Example: position 2 with 5 URLs formats as (3, 5); with no URLs the values are (1,
            // 0).
            int max = imageUrls == null ? 0 : imageUrls.size();
            int currentPage = position + 1;

            String indicatorFormat = getString(R.string.feedback_image_view_count_text);
            indicatorView.setText(String.format(Locale.getDefault(), indicatorFormat, currentPage, max));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * start image show activity
     * @param imageUrls image urls
     * @param showPosition finally show position
     */
    public static void start(Context context, ArrayList<String> imageUrls, int showPosition){
        // Nothing is launched for a null or empty list, so the activity only starts with at least
        // one URL.
        if(imageUrls == null || imageUrls.size() <= 0){
            return;
        }
        Intent intent = new Intent(context, ImageShowActivity.class);
        intent.putStringArrayListExtra(EXTRA_IMAGE_URLS, imageUrls);
        intent.putExtra(EXTRA_SHOW_POSITION, showPosition);
        context.startActivity(intent);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        private Context context;
        /**
         * Weak reference to the host, so each page's click listener can finish it without holding
         * it strongly.
         */
        private WeakReference<ImageShowActivity> activityRef;

        ImagePagerAdapter(Context context, ImageShowActivity hostActivity){
            this.context = context;
            activityRef = new WeakReference<ImageShowActivity>(hostActivity);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return imageUrls== null ? 0 : imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView = LayoutInflater.from(context).inflate(R.layout.feedback_image_view_page_item,
                    container, false);
            NetworkImageView imageView = pageView.findViewById(R.id.feedback_image_view_page_image_view);
            imageView.setStateViews(pageView.findViewById(R.id.feedback_image_view_page_loading_bar),
                    pageView.findViewById(R.id.feedback_image_view_page_failed_view));
            imageView.setImageUrl(imageUrls.get(position), HttpClient.getInstance().getImageLoader());

            // Tapping anywhere on the page closes the viewer, provided the host is still
            // reachable.
            pageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(activityRef != null){
                        ImageShowActivity hostActivity = activityRef.get();
                        if(hostActivity != null){
                            hostActivity.finish();
                        }
                    }
                }
            });

            // add page view to container
            container.addView(pageView);
            // The page view itself is the key object, which is why isViewFromObject compares the
            // view with it and destroyItem removes it directly.
            return pageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
    }

}
