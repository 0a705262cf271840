/*
 * Draws the header with the user's avatar, name and coins, and opens the recharge web page from
 * its button. setUser switches between a user and the logged-out state, and the constructor calls
 * it with null. The recharge button sends an analytics event and then opens WebViewActivity on the
 * fixed recharge address with the recharge title.
 */
package com.ellania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellania.R;
import com.ellania.analytics.AnalyticsHelper;
import com.ellania.analytics.EventIds;
import com.ellania.bean.GameUser;
import com.ellania.utils.ImageLoader;
import com.ellania.webview.WebViewActivity;

/**
 * The tabs' header: the user's avatar, name and coins, and the recharge button that opens the
 * recharge page.
 */
public class HeadRechargeView extends LinearLayout implements View.OnClickListener {

    /**
     * The page that the recharge button opens in the app's web view.
     */
    public static final String RECHARGE_URL = "https://www.web-portal.example/award/html/recharge-app.html";

    private final ImageView avatarView;
    private final TextView nameView;
    private final TextView coinsView;

    public HeadRechargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_head_recharge, this, true);
        avatarView = findViewById(R.id.head_avatar);
        nameView = findViewById(R.id.head_name);
        coinsView = findViewById(R.id.head_coins);
        findViewById(R.id.head_recharge_button).setOnClickListener(this);
        // The header starts in the logged-out state until a user is set.
        setUser(null);
    }

    /** Shows the user, or the logged-out state for null. */
    public void setUser(GameUser user) {
        if (user == null) {
            nameView.setText(R.string.head_not_logged_in);
            coinsView.setText("0");
            avatarView.setImageResource(R.drawable.icon_default);
        } else {
            nameView.setText(user.getName());
            // Missing coins show as "0", the same as when logged out.
            coinsView.setText(user.getCoins() == null ? "0" : user.getCoins());
            // The default icon stays while the avatar loads and after it fails.
            ImageLoader.getInstance(getContext()).loadWithPlaceholder(avatarView, user.getImg(), R.drawable.icon_default);
        }
    }

    @Override
    public void onClick(View v) {
        // The click is logged before the page opens.
        AnalyticsHelper.onEvent(EventIds.CLICK_TOP_RECHARGE);
        WebViewActivity.launch(getContext(), getContext().getString(R.string.recharge_title), RECHARGE_URL);
    }
}
