/*
 * Shows a list of picture addresses in a full-screen pager with a "position of count" label. The
 * caller sets the list and the start page first, then calls display, which builds the views, wires
 * the pager and shows the dialog. Pages are built on demand: each gets a new ImageView handed to
 * ImageLoader, and the view is removed again when the pager drops the page.
 */
package com.welvalor.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvalor.sdk.R;
import com.welvalor.sdk.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Full-screen preview of local (file://) pictures in a pager; tapping a picture closes it.
 */
public class ImageViewDialog extends Dialog {

    private List<String> imageUrls = new ArrayList<>();
    private int showPosition;

    public ImageViewDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    public void setImageUrls(List<String> imageUrls) {
        // Copies the list, so later changes to the caller's list don't reach the pager. A null
        // list throws here.
        this.imageUrls = new ArrayList<>(imageUrls);
    }

    public void setShowPosition(int showPosition) {
        this.showPosition = showPosition;
    }

    public void display() {
        setContentView(R.layout.feedback_image_view_layout);
        final TextView indicator = findViewById(R.id.feedback_image_view_indicator);
        ViewPager pager = findViewById(R.id.feedback_image_view_view_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a page matches
                // only its own view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(getContext());
                ImageLoader.getInstance().display(imageView, imageUrls.get(position));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(indicator, position);
            }
        });
        // An out-of-range start position is ignored, and the pager stays on the first page.
        if (showPosition >= 0 && showPosition < imageUrls.size()) {
            pager.setCurrentItem(showPosition);
        }
        // Labels the starting page; the listener above handles the pages chosen after this.
        showIndicator(indicator, pager.getCurrentItem());
        show();
    }

    private void showIndicator(TextView indicator, int position) {
        indicator.setText(String.format(Locale.getDefault(),
                getContext().getString(R.string.feedback_image_view_count_text), position + 1, imageUrls.size()));
    }
}
