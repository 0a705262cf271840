/*
 * Adds a clickable footer to a ListView that drives a load-more cycle. Footer taps reach the
 * bottom listener only while no load is running. onBottomBegin marks a load and shows progress;
 * onBottomComplete clears the mark and restores the stored default text. Every begin needs a
 * matching complete, or the footer ignores taps from then on.
 */
package com.welvalor.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvalor.sdk.R;

/**
 * A ListView with a "load more" footer: tapping it calls the bottom listener; onBottomBegin shows
 * loading and onBottomComplete the default text again. (The SDK always passes false for the
 * drop-down and auto-load styles, so these two are only kept.)
 */
public class DropDownListView extends ListView {

    private View footerView;
    private TextView footerText;
    private View footerProgress;
    private String footerDefaultText;
    private String footerNoMoreText;
    private boolean dropDownStyle;
    private boolean autoLoadOnBottom;
    /**
     * Set by onBottomBegin and cleared by onBottomComplete. While it is true, footer taps are
     * dropped and setFooterDefaultText leaves the label alone.
     */
    private boolean loading;
    private OnClickListener onBottomListener;

    public DropDownListView(Context context) {
        super(context);
    }

    public DropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DropDownListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDropDownStyle(boolean dropDownStyle) {
        this.dropDownStyle = dropDownStyle;
    }

    public void setAutoLoadOnBottom(boolean autoLoadOnBottom) {
        this.autoLoadOnBottom = autoLoadOnBottom;
    }

    /** Adds the footer (before setAdapter) or removes it. */
    public void setOnBottomStyle(boolean onBottomStyle) {
        // Calling with true while a footer already exists does nothing, so the footer is never
        // added twice.
        if (onBottomStyle && footerView == null) {
            // Inflating against the list with attachToRoot false gives the footer layout params
            // from the list without attaching it; addFooterView below does the adding.
            footerView = LayoutInflater.from(getContext()).inflate(R.layout.feedback_drop_down_list_footer, this, false);
            footerText = footerView.findViewById(R.id.feedback_drop_down_footer_text);
            footerProgress = footerView.findViewById(R.id.feedback_drop_down_footer_progress);
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!loading && onBottomListener != null) {
                        onBottomListener.onClick(v);
                    }
                }
            });
            addFooterView(footerView);
        } else if (!onBottomStyle && footerView != null) {
            removeFooterView(footerView);
            footerView = null;
        }
    }

    public void setFooterDefaultText(String text) {
        footerDefaultText = text;
        // During a load only the stored text changes, and onBottomComplete shows it afterwards.
        if (footerText != null && !loading) {
            footerText.setText(text);
        }
    }

    public void setFooterNoMoreText(String text) {
        footerNoMoreText = text;
    }

    public void setOnBottomListener(OnClickListener listener) {
        onBottomListener = listener;
    }

    public void onBottomBegin() {
        loading = true;
        if (footerText != null) {
            footerText.setText(R.string.feedback_loading_data);
            footerProgress.setVisibility(VISIBLE);
        }
    }

    public void onBottomComplete() {
        loading = false;
        if (footerText != null) {
            // If no default text was ever set, this is null and the label goes blank.
            footerText.setText(footerDefaultText);
            footerProgress.setVisibility(GONE);
        }
    }
}
