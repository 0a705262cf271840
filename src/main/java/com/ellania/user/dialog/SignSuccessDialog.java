/*
 * Confirms a completed sign-in by showing the coins gained. setCoins must be called before show(),
 * because onCreate builds the coin text once in bindViews. The confirm button cancels the dialog
 * instead of dismissing it, so both it and the back key run the same OnCancelListener, which asks
 * GameCacheManager to check for further popups.
 */
package com.ellania.user.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellania.R;
import com.ellania.game.cache.GameCacheManager;
import com.ellania.utils.DisplayUtils;
import com.ellania.view.BaseDialog;

public class SignSuccessDialog extends BaseDialog {

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    private int coins;
    private TextView confirmView;
    private TextView coinNumView;

    private SignSuccessDialog(Context context) {
        this(context, R.style.CustomDialog);
        this.context = context;
    }

    private SignSuccessDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public static SignSuccessDialog create(Context context) {
        return new SignSuccessDialog(context);
    }

    @Override
    protected ViewGroup.LayoutParams createLayoutParams() {
        // Width is the screen width minus 136dp of combined side margin; the height wraps the
        // content.
        int winWidth = DisplayUtils.screenWidth() - DisplayUtils.dipToPx(getContext(), 136);
        return new ViewGroup.LayoutParams(winWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_sign_success, null), createLayoutParams());
        bindViews();
        bindClose();
    }

    private void bindViews() {
        confirmView = findViewById(R.id.tv_confirm);
        coinNumView = findViewById(R.id.tv_coin_num);

        // Built as the coin label, then "+", then the count; with coins 20 the text ends in "+20".
        final String coinNum = context.getString(R.string.coin) + "+" + coins;
        SpannableString ss = new SpannableString(coinNum);
        try {
            // The span covers index 2 to the end, so it colors everything after the first two
            // characters; with a one-character label, that is exactly the number after "+".
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("")), 2, coinNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        coinNumView.setText(ss);

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                GameCacheManager.getInstance().checkPopups(context);
            }
        });
    }

    private void bindClose() {
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss() so the OnCancelListener runs and checkPopups is
                // called.
                SignSuccessDialog.this.cancel();
            }
        });
    }
}
