/*
 * Shows a gift popup with a background image and enter and cancel buttons, built only through
 * create(). markReceived switches the image to a received state when the user may be sent gifts
 * and closes the dialog otherwise. Closing by the cancel button or by back calls
 * GameCacheManager.checkPopups, while the enter button logs the user out unless the gift was
 * received.
 */
package com.ellania.user.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellania.R;
import com.ellania.analytics.AnalyticsHelper;
import com.ellania.game.cache.GameCacheManager;
import com.ellania.user.UserManager;
import com.ellania.user.LoginHelper;
import com.ellania.view.BaseDialog;

public class GiftDialog extends BaseDialog implements View.OnClickListener {
    View enterButton;
    View cancelButton;

    ImageView giftBg;

    /**
     * 0 means keep the layout's own image; markReceived sets it to the received drawable.
     */
    private int giftRes;
    private boolean received;

    private GiftDialog(Context context) {
        this(context, R.style.GetGiftDialog);
        this.context = context;
    }

    private GiftDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }


    @Override
    protected ViewGroup.LayoutParams createLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static GiftDialog create(Context context) {
        return new GiftDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_get_gift, null), createLayoutParams());
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        enterButton = findViewById(R.id.enter);
        cancelButton = findViewById(R.id.cancel);

        giftBg = findViewById(R.id.gift_bg);
        // markReceived may run before onCreate, when giftBg is still null, so the stored resource
        // is applied here once the views exist.
        if (0 != giftRes) {
            giftBg.setImageResource(giftRes);
        }
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                GameCacheManager.getInstance().checkPopups(context);
            }
        });
    }

    public void markReceived() {
        // When sending is not allowed, the dialog closes without changing its state.
        if (UserManager.getInstance().isSendAllowed()) {
            this.received = true;

            giftRes = R.drawable.gift_received;
            // Skipped before onCreate; bindViews applies giftRes later.
            if (null != giftBg) {
                giftBg.setImageResource(giftRes);
            }
        } else {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel: {
                // The analytics event depends on whether the received image is showing.
                if (giftRes == R.drawable.gift_received) {
                    AnalyticsHelper.onEvent("");
                } else {
                    AnalyticsHelper.onEvent("");
                }
                // Called here explicitly because dismiss() does not trigger the OnCancelListener
                // that handles the back key.
                GameCacheManager.getInstance().checkPopups(context);
                dismiss();
            }
            break;
            case R.id.enter: {
                if (giftRes == R.drawable.gift_received) {
                    AnalyticsHelper.onEvent("");
                } else {
                    AnalyticsHelper.onEvent("");
                }
                // Logs out only when markReceived has not succeeded.
                if (!received) {
                    LoginHelper.logout(context);
                }
                // The enter path does not call checkPopups, unlike cancel and back.
                dismiss();
            }
            break;
            default:
                break;
        }
    }
}
