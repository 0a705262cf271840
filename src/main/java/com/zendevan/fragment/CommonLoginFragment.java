/*
 * Password-login screen in a fragment: it binds the account, password and captcha fields, keeps
 * the login button enabled only while both account and password hold text, and sends a
 * password-login request through UserCenterApi. On success it stores the response cookie and the
 * account in preferences, choosing a phone key or a name key, and onResume prefills the account
 * field from the stored name. On failure it clears the password, adopts the server's token if none
 * is held yet, and on code 304 reveals the captcha zone; after that, every failure reloads the
 * captcha image for that token. Button and text colours come from UserSdk settings.
 */
package com.zendevan.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendevan.AuthListener;
import com.zendevan.LoadingDialogHelper;
import com.zendevan.LoginRequestCallback;
import com.zendevan.R;
import com.zendevan.StringChecks;
import com.zendevan.UiHelper;
import com.zendevan.UserAccountUtils;
import com.zendevan.UserSdk;
import com.zendevan.WebViewActivity;
import com.zendevan.callback.CookieCallback;
import com.zendevan.config.UserCenterApi;
import com.zendevan.model.ApiResponse;
import com.zendevan.net.request.BaseRequest;
import com.zendevan.util.PreferenceUtils;
import com.zendevan.util.ToastUtils;

/**
 * 通用登录认证
 */
public class CommonLoginFragment extends Fragment implements View.OnClickListener {
    private EditText etAccount;
    private EditText etPassword;
    private EditText etVerifyCode;
    private Button btnLogin;
    private Button btnForgetPassword;
    private ImageView ivClearAccount;
    private ImageView ivClearPassword;
    private ImageView ivVerifyCode;
    private TextView tvRemindError;
    private TextView tvNoLoginToSee;
    private Button btnOther;
    //登录令牌，用于登录请求和刷新验证码
    private String loginToken;

    /**
     * The visibility of this zone, not needVerifyCode, is what makes validateInput demand a
     * captcha and clearInputs empty the captcha field.
     */
    private LinearLayout llVerifyCodeZone;
    //是否需要显示验证码
    private boolean needVerifyCode = false;
    //账户是否填写了
    private boolean accountFilled = false;
    //密码是不是填写了
    private boolean passwordFilled = false;

    /**
     * Trimmed values captured by doLogin; account is read again inside the success callback to
     * pick the preference key.
     */
    private String account;
    private String password;
    private String verifyCode;

    private Context context;

    /**
     * 创建并初始化登录视图
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        // With a null root the view is not attached here; the returned view is attached by the
        // fragment machinery.
        View view = mInflater.inflate(R.layout.fragment_login_common_belongto_uc2345, null);
        bindViews(view);
        // The skip-login link, whose click finishes the activity and calls onSkipLogin, is offered
        // only when the SDK reports SMS as enabled.
        if (UserSdk.getInstance().isEnableSms()) {
            tvNoLoginToSee.setVisibility(View.VISIBLE);
        } else {
            tvNoLoginToSee.setVisibility(View.GONE);
        }
        //初始化控件的颜色
        initThemeColors(view);
        return view;
    }

    /**
     * 登录或者注册界面回到前台时
     */
    @Override
    public void onResume() {
        super.onResume();
        // Starts empty so that a detached fragment, or a missing stored name, leaves the account
        // field as it is.
        String name = "";
        if (getActivity() != null) {
            name = PreferenceUtils.getString(getActivity().getApplication(), "usercenter_name");
        }
        if (!TextUtils.isEmpty(name)) {
            // This setText fires the account watcher, so a prefilled name already sets
            // accountFilled before the user types.
            etAccount.setText(name);
            // Puts the caret after the prefilled text.
            etAccount.setSelection(etAccount.getText().length());
        }
        Log.e("xyz", "onresume+commonLogin");
    }

    /**
     * 绑定控件
     */
    protected void bindViews(View view) {
        tvNoLoginToSee = view.findViewById(R.id.tv_no_login_to_see);
        llVerifyCodeZone = view.findViewById(R.id.ll_login_verify_code_zone);
        etAccount = view.findViewById(R.id.et_login_account);
        etPassword = view.findViewById(R.id.et_login_password);
        etVerifyCode = view.findViewById(R.id.et_login_verify_code);
        btnLogin = view.findViewById(R.id.bt_login);
        btnForgetPassword = view.findViewById(R.id.btn_login_forget_password);
        ivClearAccount = view.findViewById(R.id.iv_login_clear_account);
        ivClearPassword = view.findViewById(R.id.iv_login_clear_password);
        ivVerifyCode = view.findViewById(R.id.iv_image_verify_code);
        tvRemindError = view.findViewById(R.id.tv_login_remind_error);

        // A single listener serves all clickable views; onClick dispatches on the view id.
        btnLogin.setOnClickListener(this);
        btnForgetPassword.setOnClickListener(this);
        ivClearAccount.setOnClickListener(this);
        ivClearPassword.setOnClickListener(this);
        ivVerifyCode.setOnClickListener(this);
        tvNoLoginToSee.setOnClickListener(this);

        // onTextChanged toggles the clear icon and afterTextChanged recomputes the filled flag, so
        // a programmatic setText also updates the button state.
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    ivClearAccount.setVisibility(View.VISIBLE);
                } else {
                    ivClearAccount.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text counts, including spaces only; doLogin trims later, so an
                // account of "  " enables the button but then fails validateInput with the
                // please-enter-account message.
                if (TextUtils.isEmpty(s) || s.length() <= 0) {
                    accountFilled = false;
                } else {
                    accountFilled = true;
                }
                updateLoginButton();
            }
        });
        // While the field is unfocused, the clear icon stays hidden; on focus it appears only if
        // the field has text.
        etAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ivClearAccount.setVisibility(View.GONE);
                } else {
                    if (TextUtils.isEmpty(etAccount.getText())) {
                        ivClearAccount.setVisibility(View.GONE);
                    } else {
                        ivClearAccount.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ivClearPassword.setVisibility(View.GONE);
                } else {
                    if (TextUtils.isEmpty(etPassword.getText())) {
                        ivClearPassword.setVisibility(View.GONE);
                    } else {
                        ivClearPassword.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    ivClearPassword.setVisibility(View.VISIBLE);
                } else {
                    ivClearPassword.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s) || s.length() <= 0) {
                    passwordFilled = false;
                } else {
                    passwordFilled = true;
                }
                updateLoginButton();
            }
        });
    }

    /**
     * 更新是否能登录的了
     */
    private void updateLoginButton() {
        // Both flags must be true; clearing either field through its icon or a failed login drops
        // back to the disabled drawable.
        if (accountFilled && passwordFilled) {
            btnLogin.setEnabled(true);
            // A new state-list background is built from the SDK link and press colours each time
            // this runs with both fields filled.
            btnLogin.setBackgroundDrawable(createPressedDrawable(UserSdk.getInstance().getLinkColor(), UserSdk.getInstance().getButtonPressColor()));
        } else {
            btnLogin.setBackgroundResource(R.drawable.login_btn_unenable_belongto_uc2345);
            btnLogin.setEnabled(false);
        }
    }

    /**
     * 初始化登录界面控件的颜色
     */
    private void initThemeColors(View view) {
        if (!UserSdk.getInstance().isShowPasswordLogin()) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            view.findViewById(R.id.btn_login_forget_password).setVisibility(View.INVISIBLE);
        } else {
            // The arguments map normal, focused and disabled to the accent colour and pressed to
            // the SDK's disabled-button colour.
            ColorStateList dayTextColor = createTextColorList(
                    UserSdk.getInstance().getAccentColor(),
                    UserSdk.getInstance().getButtonDisabledColor(),
                    UserSdk.getInstance().getAccentColor(),
                    UserSdk.getInstance().getAccentColor());
            btnForgetPassword.setTextColor(dayTextColor);
        }
    }

    /**
     * 按钮监听点击事件
     */
    @Override
    public void onClick(View view) {
        //防止重复点击
        if (UiHelper.isThrottled(300L)) {
            // A click that UiHelper reports as throttled for the 300 ms window is dropped
            // entirely, whatever view it came from.
            return;
        }
        int id = view.getId();
        if (id == R.id.iv_login_clear_account) {
            //清空账号
            etAccount.setText("");
            // setText("") has already fired the watcher, which resets accountFilled and disables
            // login.
            ivClearAccount.setVisibility(View.GONE);
        } else if (id == R.id.iv_login_clear_password) {
            //清空密码
            etPassword.setText("");
            ivClearPassword.setVisibility(View.GONE);
        } else if (id == R.id.bt_login) {
            //立即登录
            doLogin();
        } else if (id == R.id.btn_login_forget_password) {
            //忘记密码
            if (getActivity() != null)
                startActivity(new Intent(getActivity(), WebViewActivity.class)
                        .putExtra(WebViewActivity.EXTRA_URL, UserCenterApi.getInstance().getFindPasswordUrl())
                        .putExtra(WebViewActivity.EXTRA_LEFT_TITLE, "忘记密码"));
        } else if (id == R.id.iv_image_verify_code) {
            //刷新验证码
            refreshVerifyCode();
        } else if (id == R.id.tv_no_login_to_see) {
            //关闭登录页面并通知免登录查看
            if (getActivity() != null) {
                // The activity is finished first; the skip callback below still runs even when no
                // activity is attached.
                getActivity().finish();
            }
            AuthListener authListener = UserSdk.getInstance().getAuthListener();
            if (authListener != null) {
                authListener.onSkipLogin();
            }
        }
    }

    /**
     * 进行登录
     */
    private void doLogin() {
        //获取账号所有的值
        account = etAccount.getText().toString().trim();
        // The password is trimmed too, so leading and trailing spaces are not sent.
        password = etPassword.getText().toString().trim();
        verifyCode = etVerifyCode.getText().toString().trim();
        if (validateInput(account, password, verifyCode)) {
            // loginToken is null until a failed response supplies one; needVerifyCode tells the
            // request whether the captcha was shown.
            BaseRequest request = UserCenterApi.getInstance().requestPasswordLogin(
                    loginToken,
                    account,
                    password,
                    verifyCode,
                    needVerifyCode);
            // A null request ends the attempt with no message to the user.
            if (request == null) {
                return;
            }
            request.enqueueFluent(new LoginRequestCallback(getActivity(), "正在登录..") {
                @Override
                public void onSuccess(ApiResponse response) {
                    super.onSuccess(response);
                    // Preferences are written and the login reported only while the fragment is
                    // still attached.
                    if (CommonLoginFragment.this.getActivity() != null) {
                        PreferenceUtils.putString(CommonLoginFragment.this.getActivity().getApplication(), "Cookie", response.cookie);
                        // Only the name key is read back in onResume, so an account stored under
                        // the phone key is not prefilled by this screen.
                        if (StringChecks.isPhoneNumber(account)) {
                            PreferenceUtils.putString(CommonLoginFragment.this.getActivity().getApplication(), "usercenter_phone", account);
                        } else {
                            PreferenceUtils.putString(CommonLoginFragment.this.getActivity().getApplication(), "usercenter_name", account);
                        }
                        UserAccountUtils.submitAndNotify(CommonLoginFragment.this.getActivity(), UserAccountUtils.TYPE_LOGIN, "登录成功");
                    }
                }

                @Override
                public void onFailure(ApiResponse response) {
                    super.onFailure(response);
                    showToast(response.msg);
                    // Emptying the password fires its watcher, so the login button is disabled
                    // until the user retypes it.
                    clearInputs(response);
                    // The loading dialog is dismissed only while it is still showing.
                    if (LoadingDialogHelper.isLoadingShowing()) {
                        UiHelper.dismissLoading();
                    }
                    //尚无令牌时使用服务器返回的令牌
                    if (TextUtils.isEmpty(loginToken)) {
                        // Only the first token received is kept; later failures do not replace it.
                        loginToken = response.setCookie;
                    }
                    // Once captcha mode is on, any failure code reloads the image; before that,
                    // only code 304 does.
                    if (needVerifyCode) {
                        refreshVerifyCode();
                    } else if (response.code == 304) {
                        refreshVerifyCode();
                        if (!needVerifyCode) {
                            //显示验证码
                            needVerifyCode = true;
                            llVerifyCodeZone.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * 验证账户和密码的输入
     */
    private boolean validateInput(String account, String password, String verifyCode) {
        String message = "";
        boolean flag = false;
        // Checks run in order and only the first problem is reported; with both account and
        // password empty, only the account message shows.
        if (TextUtils.isEmpty(account)) {
            message = getResources().getString(R.string.login_please_enter_account);
        } else if (TextUtils.isEmpty(password)) {
            message = getResources().getString(R.string.login_password_hint);
        } else if (llVerifyCodeZone.getVisibility() == View.VISIBLE && TextUtils.isEmpty(verifyCode)) {
            message = getResources().getString(R.string.please_enter_verify_code);
        } else {
            // flag stays false in every branch that sets a message, so a false result always comes
            // with a toast.
            flag = true;
        }
        if (!TextUtils.isEmpty(message)) {
            showToast(message);
        }

        return flag;
    }

    private void showToast(String message) {
        ToastUtils.showShort(message);
    }

    /**
     * 清除密码和验证码的输入
     */
    private void clearInputs(ApiResponse response) {
        //清除密码
        etPassword.setText("");
        // The captcha field is emptied only when the zone is visible, matching the condition in
        // validateInput.
        if (llVerifyCodeZone.getVisibility() == View.VISIBLE) {
            etVerifyCode.setText("");
        }
    }

    /**
     * 刷新验证码
     */
    private void refreshVerifyCode() {
        // The image for the current loginToken is loaded into ivVerifyCode, with the refresh
        // drawable as the placeholder resource.
        UserCenterApi.getInstance().loadImageCaptcha(loginToken,
                ivVerifyCode,
                R.drawable.login_refresh_img_belongto_uc2345)
                .enqueueFluent(new CookieCallback());
    }

    /**
     * 供按钮使用
     */
    public StateListDrawable createPressedDrawable(int normalColor, int pressedColor) {
        // StateListDrawable uses the first entry whose states match, so pressed must be added
        // before not-pressed; together the two entries cover every state.
        StateListDrawable stateListButton = new StateListDrawable();
        // mutate() 避免两个状态共享同一个颜色
        GradientDrawable pressedDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.login_btn_enable_belongto_uc2345).mutate();
        pressedDrawable.setColor(pressedColor);
        stateListButton.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        // A second mutate on a fresh lookup gives this state its own drawable, so setting its
        // colour leaves the pressed colour intact.
        GradientDrawable enableDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.login_btn_enable_belongto_uc2345).mutate();
        enableDrawable.setColor(normalColor);
        stateListButton.addState(new int[]{-android.R.attr.state_pressed}, enableDrawable);
        return stateListButton;
    }

    public ColorStateList createTextColorList(int normalColor, int pressedColor, int focusedColor, int disabledColor) {
        // Entry i of colors belongs to entry i of states; the two arrays must stay aligned in
        // order and length.
        int[]
                colors = new int[]{pressedColor, focusedColor, normalColor, focusedColor, disabledColor, normalColor};
        // The first matching row wins: enabled and pressed gives pressedColor, enabled otherwise
        // gives normalColor, focused but disabled gives focusedColor, window-focused gives
        // disabledColor, and the empty last row matches everything else with normalColor.
        int[][] states = new int[6][];
        states[0] = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
        states[1] = new int[]{android.R.attr.state_enabled, android.R.attr.state_focused};
        states[2] = new int[]{android.R.attr.state_enabled};
        states[3] = new int[]{android.R.attr.state_focused};
        states[4] = new int[]{android.R.attr.state_window_focused};
        states[5] = new int[]{};
        return new ColorStateList(states, colors);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Held only between attach and detach; null otherwise.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }
}
