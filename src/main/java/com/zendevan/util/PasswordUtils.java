/*
 * Input checks that show a toast whenever they reject a value.
 */
package com.zendevan.util;

import android.text.TextUtils;

import com.zendevan.StringChecks;

/**
 * Input checks of UserCenterApi; a failed check shows its reason as a toast.
 */
public class PasswordUtils {

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    /** True (after a toast of text) when value is empty. */
    public static boolean checkEmptyWithToast(String value, String text) {
        // Returns true on failure, the reverse sense of checkAlphanumeric and isPasswordValid.
        if (TextUtils.isEmpty(value)) {
            ToastUtils.showLong(text);
            return true;
        }
        return false;
    }

    /** True when value holds only letters and digits, otherwise false after a toast of text. */
    public static boolean checkAlphanumeric(String value, String text) {
        // The + needs at least one character, so null and "" both fail and show the toast.
        if (value != null && value.matches("[A-Za-z0-9]+")) {
            return true;
        }
        ToastUtils.showLong(text);
        return false;
    }

    /** A password of 6 to 16 characters (trimmed) that is not all one character or a digit run. */
    public static boolean isPasswordValid(String password) {
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password.trim())) {
            ToastUtils.showLong("密码不能为空！");
            return false;
        }
        // Length is measured after trim, e.g. "  abc123  " counts as 6 and passes; only a boolean
        // comes back, never the trimmed text.
        String pwd = password.trim();
        if (pwd.length() < 6) {
            ToastUtils.showLong("密码最少6个字符！");
            return false;
        }
        // 17 or more trimmed characters fail here, before the pattern check runs.
        if (pwd.length() > 16) {
            ToastUtils.showLong("密码最多16个字符！");
            return false;
        }
        if (StringChecks.isSimplePattern(pwd)) {
            ToastUtils.showLong("密码过于简单，请重新输入！");
            return false;
        }
        return true;
    }
}
