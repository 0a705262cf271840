/*
 * Shows a centred reward notice after a share, with the coin amount, an optional progress count
 * and a chained entrance animation, and closes itself after 3.5 seconds. create goes through the
 * one-argument constructor, which loads the five animations. The setters can be called before or
 * after onCreate: before it they store values for initViews, after it they write to the views
 * directly. In initViews the root scales in. When that ends, the background fades, the ring
 * rotates and the coin shakes. When the shake ends, the star animation plays on each star in turn.
 */
package com.ellania.game.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellania.R;
import com.ellania.app.GameApplication;
import com.ellania.utils.DisplayUtils;
import com.ellania.view.BaseDialog;

public class ShareSuccessDialog extends BaseDialog {

    private TextView coinNumText;
    private String coinNum;
    private TextView indexText;
    private String shareIndex;
    private int total;
    private View rootView;
    private View bgView1;
    private View bgView2;
    private View starView1;
    private View starView2;
    private ImageView coinIcon;
    
    private Animation scaleReverseAnim;
    private Animation scaleAnim;
    private Animation rotateAnim;
    private Animation shakeAnim;
    private Animation alphaAnim;

    private static final String DEFAULT_SHARE_IMAGE_URL = "https://www.funplay.example/img/appshare.png";
    private static final String DEFAULT_LANDING_URL = "https://www.funplay.example/award/html/landing.html";

    /**
     * The animations are loaded only here, after the two-argument constructor has applied the
     * theme and context.
     */
    private ShareSuccessDialog(Context context) {
        this(context, R.style.GetGiftDialog);
        this.context = context;
        scaleReverseAnim = AnimationUtils.loadAnimation(GameApplication.getInstance(), R.anim.scale_reverse);
        // Fill-after keeps each star at the animation's final state once it ends.
        scaleReverseAnim.setFillAfter(true);
        scaleAnim = AnimationUtils.loadAnimation(GameApplication.getInstance(), R.anim.scale);
        rotateAnim = AnimationUtils.loadAnimation(GameApplication.getInstance(), R.anim.rotate);
        shakeAnim = AnimationUtils.loadAnimation(GameApplication.getInstance(), R.anim.scale_shake);
        alphaAnim = AnimationUtils.loadAnimation(GameApplication.getInstance(), R.anim.alpha);
    }

    private ShareSuccessDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public static ShareSuccessDialog create(Context context) {
        return new ShareSuccessDialog(context);
    }

    @Override
    protected LayoutParams createLayoutParams() {
        int width = DisplayUtils.screenWidth();
        return new LayoutParams(width, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        rootView = inflater.inflate(R.layout.toast_share_success, null);
        setContentView(rootView, createLayoutParams());
        try {
            getWindow().setGravity(Gravity.CENTER);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        initViews();
        setCanceledOnTouchOutside(false);
    }

    private void initViews() {
        coinNumText = findViewById(R.id.tv_coin_num);
        coinIcon = findViewById(R.id.coin);
        if (!TextUtils.isEmpty(coinNum)) {
            coinNumText.setText(String.format(GameApplication.getInstance().getString(R.string.share_success_num), coinNum));
        }

        indexText = findViewById(R.id.tv_index);
        // The count is shown only when the total is exactly 3. shareIndex is zero-based, so "0"
        // displays "(1/3)". A non-numeric index is printed and the text is left as laid out.
        if (!TextUtils.isEmpty(shareIndex) && total == 3) {
            try {
                int index = Integer.parseInt(shareIndex) + 1;
                indexText.setText("(" + index + "/" + total + ")");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        bgView1 = findViewById(R.id.bg1);
        bgView2 = findViewById(R.id.bg2);
        // The animation begins on a later frame, so the listener attached just after this call
        // still receives the end callback.
        rootView.startAnimation(scaleAnim);
        scaleAnim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bgView1.startAnimation(alphaAnim);
                bgView2.startAnimation(rotateAnim);
                coinIcon.startAnimation(shakeAnim);
            }
        });
        
        shakeAnim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Both stars use the same scaleReverseAnim instance, so after 600 ms the first
                // star's animation is cleared before that object starts on the second star.
                starView1.startAnimation(scaleReverseAnim);
                starView2.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        starView1.clearAnimation();
                        starView2.startAnimation(scaleReverseAnim);
                    }
                }, 600);
            }
        });
        // The stars are looked up after the listeners are set but before any animation can end, so
        // both fields are filled by the time the shake listener runs.
        starView1 = findViewById(R.id.star1);
        starView2 = findViewById(R.id.star2);
        // Close the dialog automatically
        rootView.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                // The timer starts when initViews runs, however far the animations have got.
                dismiss();
            }
        }, 3500);
    }

    /**
     * Before onCreate the text view is null, so the amount is kept for initViews. Afterwards the
     * text is updated at once and the field is left unchanged. A blank amount is ignored.
     */
    public Dialog setCoinNum(String coinNum) {
        if (!TextUtils.isEmpty(coinNum)) {
            if (coinNumText != null) {
                coinNumText.setText(String.format(GameApplication.getInstance().getString(R.string.share_success_num), coinNum));
            }
            else {
                this.coinNum = coinNum;
            }
        }
        return this;
    }

    /**
     * Nothing changes unless the amount and the index are both non-blank and total is 3. After
     * onCreate both texts are written directly. Before it, the three values are kept for
     * initViews, which applies the same formatting; for example, index "2" with total 3 shows
     * "(3/3)".
     */
    public Dialog setShareProgress(String coinNum, String shareIndex, int total) {
        try {
            if (!TextUtils.isEmpty(coinNum) && !TextUtils.isEmpty(shareIndex) && total == 3) {
                if (coinNumText != null) {
                    coinNumText.setText(String.format(GameApplication.getInstance().getString(R.string.share_success_num), coinNum));
                    try {
                        int index = Integer.parseInt(shareIndex) + 1;
                        indexText.setText("(" + index + "/" + total + ")");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    this.coinNum = coinNum;
                    this.shareIndex = shareIndex;
                    this.total = total;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }
}
