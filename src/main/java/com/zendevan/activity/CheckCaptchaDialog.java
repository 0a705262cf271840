/*
 * Shows a non-cancelable captcha dialog, three quarters of the screen wide, holding an image, a
 * code input, a progress bar, an error line and two buttons. The views are looked up only in
 * onCreate, which Dialog runs on the first show or create, so every getter returns null before
 * that. Callers wire behaviour through the getters; the dialog itself only sizes its window, swaps
 * the content background and raises the keyboard after a delay.
 */
package com.zendevan.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendevan.R;

/**
 * 验证码的弹窗
 */
public class CheckCaptchaDialog extends Dialog {
    private ImageView verifyCodeImage;
    private EditText verifyCodeInput;
    private ProgressBar progressBar;
    private TextView errorInfoView;
    private Button cancelButton;
    private Button sureButton;
    /**
     * Root of the inflated layout; setContentBackground changes its background and does nothing
     * while this is still null.
     */
    private LinearLayout contentView;

    public CheckCaptchaDialog(Context context, int themesResId) {
        super(context, themesResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check_captcha_belongto_uc2345);

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width is 75% of the default display's width, truncated by the int cast; a 1080 px wide
        // display gives 810 px.
        lp.width = (int)(display.getWidth()*0.75);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);


        contentView = findViewById(R.id.content_view);
        verifyCodeInput = findViewById(R.id.etVerifyCode);
        verifyCodeImage = findViewById(R.id.verifyCode);
        progressBar = findViewById(R.id.progressbar);
        errorInfoView = findViewById(R.id.etErrorInfo);
        cancelButton = findViewById(R.id.btnCancel);
        sureButton = findViewById(R.id.btnSure);

        // With cancelable off, the back key and outside touches do not close the dialog, so
        // dismissal is left to the caller, for example through the cancel button.
        setCancelable(false);
    }

    public ImageView getVerifyCodeImage() {
        return verifyCodeImage;
    }

    public EditText getVerifyCodeInput() {
        return verifyCodeInput;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getErrorInfoView() {
        return errorInfoView;
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    public Button getSureButton() {
        return sureButton;
    }

    public void setContentBackground(Drawable drawable) {
        if (contentView != null) {
            int currentApiVersion = Build.VERSION.SDK_INT;
            // API 16 and later use setBackground; older releases fall back to
            // setBackgroundDrawable.
            if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                contentView.setBackground(drawable);
            } else {
                contentView.setBackgroundDrawable(drawable);
            }
        }
    }

    public void requestFocusDelayed() {
        if (verifyCodeInput != null) {
            // The keyboard is raised 200 ms later on the input's message queue rather than at
            // once; nothing happens when onCreate has not run yet.
            verifyCodeInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard();
                }
            }, 200);
        }
    }

    private void showKeyboard() {
        if (verifyCodeInput != null) {
            // The input is made focusable in both modes before requestFocus, then the input method
            // is asked, with no flags, to show the soft keyboard for it.
            verifyCodeInput.setFocusable(true);
            verifyCodeInput.setFocusableInTouchMode(true);
            verifyCodeInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) verifyCodeInput.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(verifyCodeInput, 0);
        }
    }
}
