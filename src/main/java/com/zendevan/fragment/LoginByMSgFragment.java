/*
 * Drives an SMS-code login screen: the user types a phone number, asks for a text code and submits
 * it to sign in or register. Text watchers keep phoneValid and codeFilled in step with the inputs
 * and restyle the get-code and done buttons. Asking for a code runs a chain of server calls: a
 * phone status lookup picks login or register mode, a check decides whether an image captcha
 * dialog must be passed first, then the send call runs. Each reply replaces the shared sessionId
 * that later calls carry. A successful send starts a 60-second resend countdown on the Handler
 * made in onCreate, and a successful login or registration stores the cookie and phone so onResume
 * can refill the number.
 */
package com.zendevan.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Request;

import com.zendevan.R;
import com.zendevan.StringChecks;
import com.zendevan.LoginRequestCallback;
import com.zendevan.UiHelper;
import com.zendevan.UserAccountUtils;
import com.zendevan.UserSdk;
import com.zendevan.activity.CheckCaptchaDialog;
import com.zendevan.WebViewActivity;
import com.zendevan.activity.LeYuLoginAcitvity;
import com.zendevan.config.LoginConfig;
import com.zendevan.config.UserCenterApi;
import com.zendevan.model.ApiResponse;
import com.zendevan.model.UserInfo;
import com.zendevan.callback.CookieCallback;
import com.zendevan.callback.SessionCallback;
import com.zendevan.net.request.BaseRequest;
import com.zendevan.util.PreferenceUtils;
import com.zendevan.util.ToastUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the clear icons, the get-code button, the done button and
 * the skip-login hint, so every one of those clicks passes through the single onClick below.
 */
public class LoginByMSgFragment extends Fragment implements OnClickListener {

	private TextView noLoginHintView;
	private LinearLayout privacyTipLayout;
    private EditText phoneEdit;
    private ImageView clearPhoneView;
    private ImageView clearCodeView;
    private EditText codeEdit;
    private Button doneButton;
    private Button getCodeButton;

    /**
     * Session value passed to each server call and replaced from apiResponse.setCookie by the
     * status, captcha-check and login callbacks; it stays null until a code has been requested.
     */
    private String sessionId;
    /**
     * Set to "login" or "reg" from isLoginMode just before each send or submit, so it never holds
     * a value older than the latest isLoginMode.
     */
    private String loginMode;
    /**
     * True once the captcha check reports that an image captcha is needed; sendSmsCode then
     * refuses an empty captcha and passes the flag to the request builders.
     */
    private boolean captchaRequired = false;
    private CheckCaptchaDialog captchaDialog;
    private String captchaCode;
    /**
     * Chosen from the status lookup in requestSmsCode, where "1" means login and "0" means
     * register; any other status keeps the previous value, which starts as login.
     */
    private boolean isLoginMode = true;

    /**
     * Created in onCreate, which runs before onCreateView, so the countdown posts to the main
     * thread; startCountdown and stopCountdown still check it for null.
     */
    private Handler handler;
    private Runnable countdownTask;
    /**
     * Seconds left before a resend is allowed; countdownTask lowers it once per posted second.
     */
    private int countdown;
    private static final int COUNTDOWN_SECONDS = 60;
    /**
     * Both flags are rewritten only by the afterTextChanged watchers, and the done button is
     * enabled only while both are true.
     */
    private boolean phoneValid = false;
    private boolean codeFilled = false;

    // ========== 生命周期 ==========

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the layout's root layout parameters are not applied
        // against the container.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_login_by_msg_belongto_uc2345, null);
        initViews(view);

        // The skip-login hint is shown only when the SDK reports SMS as enabled; clicking it
        // finishes the activity and reports a skipped login.
        if (UserSdk.getInstance().isEnableSms()) {
            noLoginHintView.setVisibility(View.VISIBLE);
        } else {
            noLoginHintView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts empty so a detached fragment (getActivity() null) leaves the phone field as it
        // is.
        String cachedPhone = "";
        if (getActivity() != null) {
            // Reads the number saved by loginWithCode or registerWithCode after a successful
            // sign-in.
            cachedPhone = PreferenceUtils.getString(getActivity().getApplication(), "usercenter_phone");
        }
        if (!TextUtils.isEmpty(cachedPhone)) {
            phoneEdit.setText(cachedPhone);
            // Moves the cursor to the end of the refilled number; setText also fires the phone
            // watcher, which revalidates and restyles both buttons.
            phoneEdit.setSelection(phoneEdit.getText().length());
        }
        Log.e("jrw", "onresume+loginByMsg");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    // ========== 初始化控件 ==========

    private void initViews(View view) {
    	// All views must be found here before any listener below can touch them, since the
    	// watchers and focus handlers reach the fields directly.
    	clearPhoneView = view.findViewById(R.id.iv_login_clear_account);

    	noLoginHintView = view.findViewById(R.id.tv_no_login_to_see);
        privacyTipLayout = view.findViewById(R.id.txt_tip);
        phoneEdit = view.findViewById(R.id.etPhone);
        codeEdit = view.findViewById(R.id.et_msg_code);
        doneButton = view.findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
        getCodeButton = view.findViewById(R.id.btn_get_msg_code);
        getCodeButton.setOnClickListener(this);
        clearCodeView = view.findViewById(R.id.img_clear_code);
        clearCodeView.setOnClickListener(this);

		noLoginHintView.setOnClickListener(this);
		clearPhoneView.setOnClickListener(this);

		// Opens the privacy policy in WebViewActivity; nothing happens if the fragment is no
		// longer attached.
		privacyTipLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra(WebViewActivity.EXTRA_LEFT_TITLE, "隐私政策");
                    intent.putExtra(WebViewActivity.EXTRA_URL, LeYuLoginAcitvity.PRIVACY_URL);
                    startActivity(intent);
                }

            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // onTextChanged only toggles the clear icon; validity is worked out in
                // afterTextChanged once the edit is applied.
                if (!TextUtils.isEmpty(charSequence)) {
                    clearPhoneView.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field is invalid; otherwise StringChecks.isPhoneNumber alone decides,
                // so partial numbers leave the get-code button disabled.
                if (TextUtils.isEmpty(editable) || editable.length() <= 0) {
                    phoneValid = false;
                } else {
                    String phone = editable.toString();
                    if (StringChecks.isPhoneNumber(phone)) {
                        phoneValid = true;
                    } else {
                        phoneValid = false;
                    }
                }
                // Runs on every edit, so changing a valid number to another valid number calls
                // stopCountdown inside updateGetCodeButton and re-enables the button at once.
                updateGetCodeButton();
                updateDoneButton();
            }
        });
        // The clear icon shows only while the field has focus and text; losing focus hides it
        // whatever the content.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    clearPhoneView.setVisibility(View.GONE);
                } else {
                    if (TextUtils.isEmpty(phoneEdit.getText())) {
                        clearPhoneView.setVisibility(View.GONE);
                    } else {
                        clearPhoneView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Same focus rule as the phone field, applied to the code field and its clear icon.
        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    clearCodeView.setVisibility(View.GONE);
                } else {
                    if (TextUtils.isEmpty(codeEdit.getText())) {
                        clearCodeView.setVisibility(View.GONE);
                    } else {
                        clearCodeView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Any non-empty code counts as filled; length and format are not checked before
        // submitting.
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!TextUtils.isEmpty(charSequence)) {
                    clearCodeView.setVisibility(View.VISIBLE);
                } else {
                    clearCodeView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable) || editable.length() <= 0) {
                    codeFilled = false;
                } else {
                    codeFilled = true;
                }
                updateDoneButton();
            }
        });
    }



    // ========== 状态更新 ==========

    @SuppressWarnings("deprecation")
	public static StateListDrawable createButtonDrawable(Context ctx, int normalColor, int pressColor) {
        // A null context yields a null drawable, which callers hand straight to
        // setBackgroundDrawable.
        if (ctx == null) {
            return null;
        }
        StateListDrawable drawable = new StateListDrawable();
        // mutate() gives each copy its own state, so setting its colour does not change other
        // drawables loaded from the same resource; two copies are needed because the states take
        // different colours.
        GradientDrawable pressedDrawable = (GradientDrawable) ctx.getResources()
                .getDrawable(R.drawable.change_photo_item_bg_belongto_uc2345).mutate();
        pressedDrawable.setColor(pressColor);
        // StateListDrawable uses the first matching state set, so the pressed entry is added
        // before the not-pressed entry that would otherwise match too.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        GradientDrawable drawableNormal = (GradientDrawable) ctx.getResources()
                .getDrawable(R.drawable.change_photo_item_bg_belongto_uc2345).mutate();
        drawableNormal.setColor(normalColor);
        drawable.addState(new int[]{-android.R.attr.state_pressed}, drawableNormal);
        return drawable;
    }

    /**
     * A valid phone gives the colored, enabled button; an invalid phone greys it out and disables
     * it but leaves its text alone.
     */
    private void updateGetCodeButton() {
        if (phoneValid) {
            Drawable drawable = createButtonDrawable(getActivity(),
                    UserSdk.getInstance().getLinkColor(), UserSdk.getInstance().getButtonPressColor());
            getCodeButton.setBackgroundDrawable(drawable);
            // stopCountdown removes any pending tick, so a countdown in progress ends as soon as
            // the phone watcher reports a valid number.
            stopCountdown();
            getCodeButton.setEnabled(true);
            getCodeButton.setText("获取验证码");
        } else {
            getCodeButton.setBackgroundResource(R.color.bt_code_unenable);
            getCodeButton.setEnabled(false);
        }
    }

    /**
     * Enabled only when the phone is valid and some code is entered; otherwise it gets the
     * disabled background.
     */
    private void updateDoneButton() {
        if (phoneValid && codeFilled) {
            doneButton.setEnabled(true);
            // Uses UiHelper's background builder with the SDK link and press colours, whereas the
            // get-code button uses createButtonDrawable from this class.
            Drawable drawable = UiHelper.createButtonBackground(getActivity(), UserSdk.getInstance().getLinkColor(),
                    UserSdk.getInstance().getButtonPressColor());
            doneButton.setBackgroundDrawable(drawable);
        } else {
            doneButton.setBackgroundResource(R.drawable.login_btn_unenable_belongto_uc2345);
            doneButton.setEnabled(false);
        }
    }

    // ========== 倒计时 ==========

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the pending tick so the runnable does not keep reposting itself after the view
        // is torn down.
        stopCountdown();
    }

    /**
     * Builds a fresh runnable on each call; stopCountdown removes callbacks for whichever task
     * countdownTask holds at that time.
     */
    protected void setupCountdown() {
        countdownTask = new Runnable() {
            public void run() {
                // Lowered before the label is set: the first tick, one second after start, shows
                // 59, and the tick that reaches 0 calls stopCountdown, which replaces the label
                // with the resend text.
                countdown--;
                getCodeButton.setText(countdown + "秒后重发");
                if (countdown > 0) {
                    handler.postDelayed(this, 1000L);
                } else {
                    stopCountdown();
                }
            }
        };
        startCountdown();
    }

    private void startCountdown() {
        // Resets to 60 each time, so a new successful send restarts the full minute.
        countdown = COUNTDOWN_SECONDS;
        if (handler != null) {
            handler.postDelayed(countdownTask, 1000L);
        }
        if (getCodeButton != null) {
            getCodeButton.setEnabled(false);
            getCodeButton.setBackgroundResource(R.color.bt_code_unenable);
            // The first label is written here because the runnable only updates it after its first
            // one-second delay.
            getCodeButton.setText("60秒后重发");
        }
    }

    private void stopCountdown() {
        if (handler != null) {
            // Cancels only the posted countdownTask; the button is then re-enabled, restyled with
            // the SDK colours and relabelled even if no countdown was running.
            handler.removeCallbacks(countdownTask);
        }
        if (getCodeButton != null) {
            getCodeButton.setEnabled(true);
            Drawable drawable = createButtonDrawable(getActivity(), UserSdk.getInstance().getLinkColor(),
                    UserSdk.getInstance().getButtonPressColor());
            getCodeButton.setBackgroundDrawable(drawable);
            getCodeButton.setText("重新发送");
        }
    }

    @Override
    public void onClick(View view) {
    	// Clicks within 300 ms of the previous one are dropped, which keeps a double tap from
    	// sending two requests.
    	if(UiHelper.isThrottled(300L)){return;}
		int id = view.getId();
		if (id == R.id.iv_login_clear_account) {
			phoneEdit.setText("");
			clearPhoneView.setVisibility(View.GONE);
		} else if (id == R.id.img_clear_code) {
			codeEdit.setText("");
			clearCodeView.setVisibility(View.GONE);
		} else if (id == R.id.btn_get_msg_code) {
			requestSmsCode();
		} else if (id == R.id.btn_done) {
			String code = codeEdit.getText().toString();
			// Login or registration is picked from the last status lookup; with no lookup yet,
			// isLoginMode is still true and the login call is made with a null sessionId.
			loginMode = isLoginMode ? "login" : "reg";
			if (loginMode.equals("login")) {
				loginWithCode(sessionId, LoginConfig.projectId,
						phoneEdit.getText().toString(), code);
			} else if (loginMode.equals("reg")) {
				registerWithCode(sessionId, LoginConfig.projectId,
						phoneEdit.getText().toString(), code);
			} else if (loginMode.equals("commonReg")) {

			}
		} else if (id == R.id.tv_no_login_to_see) {
			if (getActivity() != null) {
				getActivity().finish();
			}
			// Reports the skip to the SDK's auth listener after asking the hosting activity to
			// finish.
			UserSdk.getInstance().getAuthListener()
					.onSkipLogin();
		}
	}

    /**
     * 获取短信验证码
     */
    private void requestSmsCode() {
        // 检测手机号
        String phone = phoneEdit.getText().toString().trim();
        // Checked again on the trimmed text, because the button state reflects the untrimmed text
        // seen by the watcher.
        if (!StringChecks.isPhoneNumber(phone)) {
            ToastUtils.showShort(getResources().getString(R.string.login_please_enter_phone));
            return;
        }
        // First step of the code flow: a status request for the phone, whose reply supplies the
        // sessionId and the login or register choice.
        final BaseRequest request = UserCenterApi.getInstance().requestPhoneSmsLogin(sessionId, LoginConfig.projectId,
                phone);
        if (request != null) {
            request.enqueueFluent(new LoginRequestCallback(getActivity(), "检查手机状态中...") {
                @Override
                public void onError(Exception exception) {
                    super.onError(exception);
                }

                @Override
                public void onSuccess(ApiResponse apiResponse) {
                    super.onSuccess(apiResponse);
                    // Only a reply with code 200 moves the flow on; anything else stops here, with
                    // onFailure showing the server message.
                    if (apiResponse != null && apiResponse.code == 200) {
                        // Stored before checkCaptchaRequirement runs so the next request carries
                        // the session from this reply.
                        sessionId = apiResponse.setCookie;
                        String status = "";
                        try {
                            JSONObject obj = new JSONObject(apiResponse.data);
                            status = obj.optString("status");
                        } catch (JSONException e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        }
                        // Example: data {"status":"1"} gives login mode and {"status":"0"} gives
                        // register; a parse error leaves status empty and keeps the previous mode.
                        if (status.equals("1")) {
                            isLoginMode = true;
                        } else if (status.equals("0")) {
                            isLoginMode = false;
                        }
                        // Passes the untrimmed field text, while the validation above used the
                        // trimmed text.
                        checkCaptchaRequirement(sessionId, LoginConfig.projectId, phoneEdit.getText().toString());
                    }
                }

                @Override
                public void onFailure(ApiResponse apiResponse) {
                    super.onFailure(apiResponse);
                    if (apiResponse != null) {
                        ToastUtils.showShort(apiResponse.msg);
                    }
                }
            });
        }
    }

    // ========== 业务功能 ==========

    /**
     * 检测图片验证码要求
     */
    public void checkCaptchaRequirement(String sessionId, String projectId, final String phone) {
        // Uses LoginConfig.projectId rather than the projectId argument; both callbacks replace
        // the sessionId before acting on the code.
        BaseRequest request = UserCenterApi.getInstance().requestPhoneLoginCheck(sessionId, LoginConfig.projectId, phone);
        if (request != null) {
            request.enqueueFluent(new SessionCallback() {
                @Override
                public void onSuccess(ApiResponse apiResponse) {
                    super.onSuccess(apiResponse);
                    if (apiResponse != null) {
                        // Written through LoginByMSgFragment.this because the sessionId parameter
                        // hides the field.
                        LoginByMSgFragment.this.sessionId = apiResponse.setCookie;

                        // Code 200 in onSuccess means a captcha is required, so the code is sent
                        // only after the dialog is passed.
                        if (apiResponse.code == 200) {
                            // 需要图形验证码
                            captchaRequired = true;
                            showCaptchaDialog();
                        }
                    }
                }

                @Override
                public void onFailure(ApiResponse apiResponse) {
                    super.onFailure(apiResponse);
                    if (apiResponse != null) {
                        LoginByMSgFragment.this.sessionId = apiResponse.setCookie;

                        // Code 201, arriving through onFailure, means no captcha is needed, so the
                        // SMS is sent right away with no captcha text and no dialog.
                        if (apiResponse.code == 201) {
                            // 不需要图片验证码，直接获取验证码
                            captchaRequired = false;
                            // Recomputed here because the mode may have changed during the status
                            // lookup.
                            loginMode = isLoginMode ? "login" : "reg";
                            sendSmsCode(loginMode, LoginByMSgFragment.this.sessionId, LoginConfig.projectId, phone,
                                    null, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取短信验证码
     */
    private void sendSmsCode(String loginStatus, String sessionId, String projectId, String phone,
                             String imageCaptcha, final CheckCaptchaDialog dialog) {
        // With captchaRequired set, an empty captcha text stops the send before any request is
        // made.
        if (captchaRequired && TextUtils.isEmpty(imageCaptcha)) {
            ToastUtils.showShort(getResources().getText(R.string.user_center_caphcha_code_null_notice).toString());
            return;
        }

        // Login mode sends with requestLoginWithCaptcha, register mode with requestCaptchaLogin,
        // and "commonReg" with requestCaptchaReset; any other value leaves the request null and
        // nothing is sent.
        BaseRequest request = null;
        if (loginStatus.equals("login")) {
            request = UserCenterApi.getInstance().requestLoginWithCaptcha(sessionId, projectId, phone, imageCaptcha,
                    captchaRequired);
        } else if (loginStatus.equals("reg")) {
            request = UserCenterApi.getInstance().requestCaptchaLogin(sessionId, projectId, phone, imageCaptcha,
                    captchaRequired);
        } else if (loginStatus.equals("commonReg")) {
            request = UserCenterApi.getInstance().requestCaptchaReset(sessionId, projectId, phone, imageCaptcha,
                    captchaRequired);
        }
        if (request != null) {
            request.enqueueFluent(new SessionCallback() {
                @Override
                public void onRequest(Request request) {
                    // The dialog's progress bar shows while a send made from the captcha dialog is
                    // in flight and is hidden again in onFinish.
                    super.onRequest(request);
                    if (dialog != null) {
                        dialog.getProgressBar().setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onSuccess(ApiResponse apiResponse) {
                    super.onSuccess(apiResponse);
                    if (apiResponse != null) {
                        Log.d("loginSendMsg", apiResponse.toString());
                        // After a 200 reply the captcha requirement is cleared, the dialog is
                        // closed and the 60-second resend countdown begins.
                        if (apiResponse.code == 200) {
                            captchaRequired = false;
                            if (dialog != null)
                                dialog.dismiss();
                            setupCountdown();
                        }
                    }
                }

                @Override
                public void onFailure(ApiResponse apiResponse) {
                    super.onFailure(apiResponse);
                    // A failed send loads a new captcha image while the dialog is open, so the
                    // user is not left with one the server has already judged.
                    if (dialog != null && dialog.isShowing()) {
                        loadCaptchaImage(dialog.getVerifyCodeImage());
                    }
                    if (!TextUtils.isEmpty(apiResponse.msg))
                        ToastUtils.showLong(apiResponse.msg);
                    // Code 304 additionally shows the dialog's error line under the captcha.
                    if (apiResponse.code == 304) {
                        if (dialog != null) {
                            dialog.getErrorInfoView().setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onError(Exception exception) {
                    super.onError(exception);
                    // An IOException is shown as a network problem; any other exception gets the
                    // generic request error text.
                    if (exception instanceof IOException)
                        ToastUtils.showShort(getResources().getText(R.string.network_exception).toString());
                    else {
                        ToastUtils.showShort(getResources().getText(R.string.request_exception).toString());
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Hides the progress bar shown in onRequest.
                    if (dialog != null) {
                        dialog.getProgressBar().setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    // ========== 弹窗 ==========

    private void showCaptchaDialog() {
        // Builds a new dialog on each call and stores it in captchaDialog, which the button
        // handlers below read.
        if (getActivity() != null) {
            captchaDialog = new CheckCaptchaDialog(getActivity(), R.style.reg_theme_dialog);

            WindowManager wm = (WindowManager) getActivity().getSystemService(
                    Context.WINDOW_SERVICE);
            Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
            WindowManager.LayoutParams lp = captchaDialog.getWindow().getAttributes(); // 获取对话框当前的参数值

            // Example: on a 1080-pixel-wide display the dialog is 810 pixels wide; its height
            // wraps its content.
            lp.width = (int) (d.getWidth() * 0.75); // 宽度为屏幕的0.75
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            captchaDialog.getWindow().setAttributes(lp);
            captchaDialog.show();
            loadCaptchaImage(captchaDialog.getVerifyCodeImage());
            // Cancel closes the dialog and aborts any in-flight captcha image load, which
            // loadCaptchaImage tags as "getVerifyCode".
            captchaDialog.getCancelButton().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    captchaDialog.dismiss();
                    UserCenterApi.getInstance().cancelRequests("getVerifyCode");
                }
            });

            // Confirm sends the typed captcha with the current sessionId and mode, passing the
            // dialog so the send can drive its progress bar, error line and dismissal.
            captchaDialog.getSureButton().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    captchaCode = captchaDialog.getVerifyCodeInput().getText().toString();
                    loginMode = isLoginMode ? "login" : "reg";
                    sendSmsCode(loginMode, sessionId, LoginConfig.projectId, phoneEdit
                            .getText().toString(), captchaCode, captchaDialog);
                }
            });
            // Tapping the image asks the server for a new captcha.
            captchaDialog.getVerifyCodeImage().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadCaptchaImage(captchaDialog.getVerifyCodeImage());
                }
            });
        }
    }

    private void loadCaptchaImage(ImageView verifyCodeImage) {

        BaseRequest request = UserCenterApi.getInstance().loadImageCaptcha(sessionId,
                verifyCodeImage, R.drawable.login_refresh_img_belongto_uc2345);
        // The tag lets the dialog's cancel button abort this load through cancelRequests.
        request.setTag("getVerifyCode");
        request.enqueueFluent(new CookieCallback());
    }

    // ========== 登录注册 ==========

    private void loginWithCode(String sessionId, String projectId,
                               final String phone, String msgCode) {
        BaseRequest request = UserCenterApi.getInstance().requestPhoneLogin(sessionId, projectId, phone,
                msgCode);
        if (request != null) {
            // On success the reply cookie and the phone are saved in preferences, and the phone is
            // read back by onResume next time.
            request.enqueueFluent(new LoginRequestCallback(getActivity(), "请求服务器中...") {
                @Override
                public void onSuccess(ApiResponse response) {
                    super.onSuccess(response);

                    if (getActivity() == null) {
                        Log.e("hjj", "11111111111111111");
                    } else {
                        PreferenceUtils.putString(getActivity().getApplication(), "Cookie", response.cookie);
                        PreferenceUtils.putString(getActivity().getApplication(), "usercenter_phone", phone);
                        UserAccountUtils.submitAndNotify(getActivity(), UserAccountUtils.TYPE_LOGIN, "登录成功");
                    }
                }

                @Override
                public void onFailure(ApiResponse apiResponse) {
                    super.onFailure(apiResponse);
                    if (apiResponse != null) {
                        ToastUtils.showShort(apiResponse.msg);
                    }
                }
            });
        }
    }

    private void registerWithCode(String sessionId, String projectId, final String phone,
                                  String msgCode) {
        BaseRequest request = UserCenterApi.getInstance().requestPhoneBind(sessionId, projectId, phone,
                msgCode);
        if (request != null) {
            request.enqueueFluent(new LoginRequestCallback(getActivity(), "正在请求服务器...") {
                @Override
                public void onSuccess(ApiResponse response) {
                    super.onSuccess(response);
                    // Registration stores the same values and sends the same TYPE_LOGIN
                    // notification as a login, so both paths end in the same signed-in state.
                    if (getActivity() != null) {
                        PreferenceUtils.putString(getActivity().getApplication(), "Cookie", response.cookie);
                        PreferenceUtils.putString(getActivity().getApplication(), "usercenter_phone", phone);
                        UserAccountUtils.submitAndNotify(getActivity(), UserAccountUtils.TYPE_LOGIN, "登录成功");
                    }
                }

                @Override
                public void onFailure(ApiResponse apiResponse) {
                    super.onFailure(apiResponse);
                    if (apiResponse != null) {
                        ToastUtils.showShort(apiResponse.msg);
                    }
                }
            });
        }
    }

    private void onLoginEvent(UserInfo userInfo, String msg) {
    }

}
