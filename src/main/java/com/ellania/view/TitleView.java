/*
 * A title bar inflated from its own layout. The page that owns it sets the title and the back
 * handler. setRightAction sets the text and handler of the right-hand action and makes it visible.
 */
package com.ellania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellania.R;

/**
 * A page's title bar: back, title and an optional action on the right.
 */
public class TitleView extends RelativeLayout {

    private final TextView titleText;
    private final TextView rightAction;
    private final View backView;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_title, this, true);
        titleText = findViewById(R.id.title_text);
        rightAction = findViewById(R.id.title_right);
        backView = findViewById(R.id.title_back);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * The bar doesn't close the page by itself, so a back handler such as finish() must be set.
     */
    public void setBackListener(OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    /**
     * The text and the click handler are set before the action is made visible, so it never shows
     * without both.
     */
    public void setRightAction(OnClickListener listener, String text) {
        rightAction.setText(text);
        rightAction.setOnClickListener(listener);
        rightAction.setVisibility(VISIBLE);
    }
}
