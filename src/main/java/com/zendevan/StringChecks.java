/*
 * String checks for login input: recognizing phone numbers and email addresses, masking an account
 * for display, and spotting passwords made of one repeated character or a run of consecutive
 * digits.
 */
package com.zendevan;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.Locale;

public class StringChecks {
	
	public static boolean isPhoneNumber(String mobile) {
		if (TextUtils.isEmpty(mobile)){
			return false;
		}
		// Accepts any trimmed 11-character string that starts with "1", without checking the rest
		// are digits. For example, "13812345678" passes, while "23812345678" and "1381234567" do
		// not.
		return mobile != null && mobile.trim().startsWith("1") && mobile.trim().length() == 11;
	}
	
	public static boolean isEmailAddress(String str) {
		boolean isMatch = false;
		if (TextUtils.isEmpty(str)){
			return isMatch;
		}
		
		isMatch = Patterns.EMAIL_ADDRESS.matcher(str).matches();
		return isMatch;
	}
	/**
	 * 根据邮箱和手机号获取加密账号
	 * 
	 * @param account
	 *            邮箱或手机号
	 * @return 加密账号
	 */
	public static String maskAccount(String account) {
		if (StringChecks.isPhoneNumber(account)) {
			// For example, "13812345678" becomes "138****5678".
			account = account.substring(0, 3) + "****" + account.substring(account.length() - 4, account.length());
		}
		else if (StringChecks.isEmailAddress(account)) {
			StringBuilder ret = new StringBuilder();
			String[] pair = account.split("@");
			if (pair.length == 2) {
				String encodeAccount = pair[0].length() < 3 ? pair[0] : pair[0].substring(0, 3) + "******";
				ret.append(encodeAccount);
				ret.append("@");
				ret.append(pair[1]);
				account = ret.toString();
			}
		}
		else if (!TextUtils.isEmpty(account) && account.toLowerCase(Locale.getDefault()).startsWith("qq用户")) {
			StringBuilder ret = new StringBuilder();
			String[] pair = account.split("_");
			if (pair.length == 2) {
				String encodeAccount = pair[1].length() > 3 ? pair[1].substring(0, 3) + "***" : pair[1];
				encodeAccount += pair[1].length() > 6 ? pair[1].substring(pair[1].length() - 1, pair[1].length()) : "";
				ret.append(pair[0]);
				ret.append("_");
				ret.append(encodeAccount);
				account = ret.toString();
			}
		}
		// Input that matches no branch, including null, is returned unchanged.
		return account;
	}
	
	/**
	 * 指定字符串中是否所有字符都相同
	 * 
	 * @param str
	 *            指定字符串
	 * @return 所有字符都相同返回true，否则返回false
	 */
	public static boolean isAllSameChars(String str) {
		boolean isAllSame = true;
		// str must not be empty, because its first character is read before the loop.
		char c = str.charAt(0);
		for (int i = 0; i < str.length(); i++) {
			if (c != str.charAt(i)) {
				isAllSame = false;
				break;
			}
		}
		return isAllSame;
	}
	
	/**
	 * 给出的字符串中字符是否顺序连接
	 * 
	 * @param str
	 *            给出的字符串
	 * @return 顺序连接返回true，否则返回false
	 */
	public static boolean isSequentialDigits(String str) {
		boolean ret = true;
		boolean digitalFlag = true;
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				digitalFlag = false;
				break;
			}
		}
		if (digitalFlag) {
			for (int i = 0; i < str.length(); i++) {
				// Each digit must be one more than the previous digit modulo 10, so "7890" passes
				// by wrapping 9 to 0 and "1243" fails. A single digit passes, and an empty string
				// also returns true because neither loop runs.
				if (i > 0 && Integer.parseInt("" + str.charAt(i)) % 10 != (Integer.parseInt("" + str.charAt(i - 1)) + 1) % 10) {
					ret = false;
					break;
				}
			}
		}
		else {
			ret = false;
		}
		return ret;
	}
	
	/**
	 * 指定字符串是否是简单密码(全部相同字符串或者顺序连接的数字)
	 * 
	 * @param str
	 *            指定字符串
	 * @return 是则返回true，否则返回false
	 */
	public static boolean isSimplePattern(String str) {
		return isAllSameChars(str) || isSequentialDigits(str);
	}
}
