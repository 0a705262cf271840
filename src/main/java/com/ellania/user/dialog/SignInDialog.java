/*
 * Shows the seven-day sign-in calendar and performs today's sign-in. setSignedDays must be called
 * before show(), because onCreate renders the days once from it. renderDays fills line1 with days
 * 1 to 4 and line2 with days 5 to 7, dims the days already signed, selects today's slot and
 * records today's reward. Confirm dismisses the dialog, calls GameApi.doSign and, on success,
 * shows a SignSuccessDialog and refreshes user info.
 */
package com.ellania.user.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellania.R;
import com.ellania.analytics.AnalyticsHelper;
import com.ellania.api.GameApi;
import com.ellania.api.callback.JsonCallback;
import com.ellania.bean.CommonResponse;
import com.ellania.bean.SignResult;
import com.ellania.game.cache.GameCacheManager;
import com.ellania.utils.DisplayUtils;
import com.ellania.view.BaseDialog;

public class SignInDialog extends BaseDialog {
    public int getSignedDays() {
        return signedDays;
    }

    public void setSignedDays(int signedDays) {
        this.signedDays = signedDays;
    }

    /**
     * Number of days already signed; it also indexes today's slot, 0 to 3 in line1 and 4 to 6 in
     * line2.
     */
    private int signedDays;
    private TextView titleView;
    private TextView subtitleView;
    private TextView confirmView;

    private ViewGroup line1;
    private ViewGroup line2;
    /**
     * Today's reward as set by renderDays; it stays 0 if no slot is selected and is the fallback
     * coin count when the server reports none.
     */
    private int rewardCoins;

    private SignInDialog(Context context) {
        this(context, R.style.CustomDialog);
        this.context = context;
    }

    private SignInDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public static SignInDialog create(Context context) {
        return new SignInDialog(context);
    }

    @Override
    protected ViewGroup.LayoutParams createLayoutParams() {
        int screenWidth = DisplayUtils.screenWidth();
        int defaultWidth = DisplayUtils.screenWidth() - DisplayUtils.dipToPx(getContext(), 60);
        int realWidthParam = 0;
        // Screens 480 px wide or less keep 30dp of total margin instead of 60dp, so the dialog is
        // relatively wider; on a 480 px screen the width is 480 minus 30dp in pixels.
        if (screenWidth <= 480) {
            realWidthParam = DisplayUtils.screenWidth() - DisplayUtils.dipToPx(getContext(), 30);
        } else {
            realWidthParam = defaultWidth;
        }
        return new ViewGroup.LayoutParams(realWidthParam, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_sign_in, null), createLayoutParams());
        bindViews();

        renderDays();

        bindConfirm();

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                GameCacheManager.getInstance().checkPopups(context);
            }
        });


    }

    private void bindViews() {
        titleView = findViewById(R.id.tv_title);
        subtitleView = findViewById(R.id.tv_sub_title);
        confirmView = findViewById(R.id.tv_confirm);

        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
    }

    private void renderDays() {
        try {
            // This local array shadows the rewardCoins field: bare rewardCoins below means the
            // array, and this.rewardCoins means the field.
            int[] rewardCoins = {};
            // Indexed by child position, so line1 may hold at most four children.
            int[] rewardIcons = {R.drawable.coin_100, R.drawable.coin_100, R.drawable.coin_200, R.drawable.coin_200,};

            for (int i = 0; i < line1.getChildCount(); i++) {
                View child = line1.getChildAt(i);
                TextView dayView = child.findViewById(R.id.tv_day);
                dayView.setText(String.format(getContext().getString(R.string.day_index), (i + 1)));

                TextView coinsView = child.findViewById(R.id.tv_coin_num);

                ImageView iconView = child.findViewById(R.id.icon);

                View alphaBg = child.findViewById(R.id.alpha_bg);

                // With signedDays 2, days 1 and 2 get the dimmed overlay and the signed icon, and
                // days 3 and 4 show their reward icons.
                if (i < signedDays) {
                    alphaBg.setVisibility(View.VISIBLE);
                    iconView.setImageResource(R.drawable.icon_signed);
                } else {
                    alphaBg.setVisibility(View.GONE);
                    iconView.setImageResource(rewardIcons[i]);
                }

                coinsView.setText(rewardCoins[i] + getContext().getString(R.string.coin));
            }

            String commonCoinText = "" + getContext().getString(R.string.coin);
            String[] day56coins = {commonCoinText, commonCoinText, getContext().getString(R.string.coin7),};
            int[] day567Icons = {R.drawable.coin_288, R.drawable.coin_288, R.drawable.coin_gift,};

            for (int i = 0; i < line2.getChildCount(); i++) {
                View child = line2.getChildAt(i);
                TextView dayView = child.findViewById(R.id.tv_day);
                // line2 numbering continues from line1, so child 0 is day 5.
                dayView.setText(String.format(getContext().getString(R.string.day_index), (i + 5)));


                ImageView iconView = child.findViewById(R.id.icon);

                View alphaBg = child.findViewById(R.id.alpha_bg);

                // The offset of 4 maps the count onto line2: with signedDays 5 only day 5 shows as
                // signed, and with 4 or less none of line2 does.
                if (i < signedDays - 4) {
                    alphaBg.setVisibility(View.VISIBLE);
                    iconView.setImageResource(R.drawable.icon_signed);
                } else {
                    alphaBg.setVisibility(View.GONE);
                    iconView.setImageResource(day567Icons[i]);
                }

                TextView coinsView = child.findViewById(R.id.tv_coin_num);
                coinsView.setText(day56coins[i]);

            }


            // Picks today's slot: signedDays 2 selects line1 child 2 (day 3), 5 selects line2
            // child 1 (day 6), and 7 or more selects nothing and leaves the field unchanged.
            if (signedDays >= 0) {
                subtitleView.setText(getContext().getString(R.string.sign_in_subtitle));

                if (signedDays < 4) {
                    this.rewardCoins = rewardCoins[signedDays];
                    line1.getChildAt(signedDays).setSelected(true);
                } else if (signedDays < 7) {
                    this.rewardCoins = rewardCoins[signedDays - 4];
                    line2.getChildAt(signedDays - 4).setSelected(true);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void bindConfirm() {
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.onEvent("");
                // Dismissed before the request; the callback uses only context and the rewardCoins
                // field, not this dialog's views.
                SignInDialog.this.dismiss();
                GameApi.doSign(new JsonCallback<CommonResponse<SignResult>>() {

                    @Override
                    public void onSuccess(CommonResponse<SignResult> response) {
                        if (null != response) {
                            SignResult result = response.getData();
                            // Only a true result shows the success dialog; false results, null
                            // data and failures change nothing on screen.
                            if (null != result && result.isResult()) {
                                SignSuccessDialog dialog = SignSuccessDialog.create(context);
                                // A positive server amount wins; zero or less falls back to the
                                // reward found by renderDays.
                                if(result.getAddedCoins() > 0) {
                                    dialog.setCoins(result.getAddedCoins());
                                } else {
                                    dialog.setCoins(rewardCoins);
                                }
                                dialog.show();

                                GameApi.refreshUserInfo();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }
                });
            }
        });
    }
}
