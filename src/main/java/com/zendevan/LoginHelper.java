/*
 * Runs phone-number login in steps. sendSmsCode checks the number and requests an SMS code.
 * SmsSendCallback reports the server's status, then calls checkCaptchaRequirement with the cookie
 * the server set, and CaptchaCheckCallback tells the SmsCallback what comes next. The caller then
 * passes that cookie to loginOrRegister, whose LoginCallback saves the cookie and phone and
 * submits the login. A request is sent only when UserCenterApi returns a non-null BaseRequest.
 */
package com.zendevan;

import android.app.Activity;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zendevan.config.LoginConfig;
import com.zendevan.config.UserCenterApi;
import com.zendevan.model.ApiResponse;
import com.zendevan.callback.SessionCallback;
import com.zendevan.net.request.BaseRequest;
import com.zendevan.util.PreferenceUtils;
import com.zendevan.util.ToastUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper {
	
	/**
	 * 检测图片验证码要求
	 */
	public static void checkCaptchaRequirement(String cookie, String mobile, SmsCallback listener) {
		// An empty mobile sends nothing, and the listener never hears back.
		if (!TextUtils.isEmpty(mobile)) {
			BaseRequest request = UserCenterApi.getInstance().requestPhoneLoginCheck(cookie, LoginConfig.projectId, mobile);
			if (request != null) {
				request.enqueueFluent(new CaptchaCheckCallback(listener, mobile));
			}
		}
	}
	
	/**
	 * 登录注册接口
	 * 
	 * @param activity
	 * @param cookie
	 *            cookie信息
	 * @param loginWay
	 *            登录方式：login == 登录，reg == 注册
	 * @param mobile
	 *            电话号码
	 * @param smsCode
	 *            验证码
	 */
	public static void loginOrRegister(final Activity activity, String cookie, String loginWay, final String mobile, String smsCode) {
		// loginWay must be non-null because equals is called on it. Values other than "login" and
		// "reg" do nothing, and an empty cookie or a finishing activity drops the call.
		if (activity != null && !activity.isFinishing() && !TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(cookie)) {
			if (loginWay.equals("login")) {
				doLogin(activity, cookie, LoginConfig.projectId, mobile, smsCode);
			}
			else if (loginWay.equals("reg")) {
				doRegister(activity, cookie, LoginConfig.projectId, mobile, smsCode);
			}
		}
	}
	
	/**
	 * 登录
	 * 
	 * @param activity
	 * @param cookie
	 *            cookie信息
	 * @param cphone
	 * @param phone
	 *            电话号码
	 * @param smscode
	 *            验证码
	 */
	private static void doLogin(final Activity activity, String cookie, String cphone, final String phone, String smscode) {
		if (activity != null && !activity.isFinishing() && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(cookie)) {
			BaseRequest request = UserCenterApi.getInstance().requestPhoneLogin(cookie, cphone, phone, smscode);
			if (request != null) {
				request.enqueueFluent(new LoginCallback(activity, "正在登录服务器", phone));
			}
		}
	}
	
	/**
	 * 注册
	 * 
	 * @param activity
	 * @param cookie
	 *            cookie信息
	 * @param cphone
	 * @param phone
	 *            电话号码
	 * @param smscode
	 *            验证码
	 */
	private static void doRegister(final Activity activity, String cookie, String cphone, final String phone, String smscode) {
		// Has no checks of its own and relies on loginOrRegister having checked the activity,
		// phone and cookie.
		BaseRequest request = UserCenterApi.getInstance().requestPhoneBind(cookie, cphone, phone, smscode);
		if (request != null) {
			request.enqueueFluent(new LoginCallback(activity, "正在登录服务器", phone));
		}
	}
	
	/**
	 * 发送短信验证码
	 * 
	 * @param activity
	 * @param mobile
	 *            电话号码
	 * @param cookie
	 *            cookie信息
	 */
	public static void sendSmsCode(final Activity activity, final String mobile, String cookie, SmsCallback listener) {
		if (activity != null && !activity.isFinishing() && !TextUtils.isEmpty(mobile)) {
			// An invalid number shows a toast and sends nothing; StringChecks.isPhoneNumber
			// defines the accepted form.
			if (!StringChecks.isPhoneNumber(mobile)) {
				ToastUtils.showShort(activity.getResources().getString(R.string.login_please_enter_phone));
			}
			else {
			BaseRequest request = UserCenterApi.getInstance().requestPhoneSmsLogin(cookie, LoginConfig.projectId, mobile);
				if (request != null) {
					request.enqueueFluent(new SmsSendCallback(activity, "正在请求服务器验证码", mobile, listener));
				}
			}
		}
	}
	
	/**
	 * onVerifyResult is called from SmsSendCallback, while onCaptchaRequired and onCodeResult are
	 * called from CaptchaCheckCallback.
	 */
	public static interface SmsCallback {
		
		/**
		 * 验证码返回结果
		 * 
		 * @param cookie
		 *            cookie信息
		 * @param mobile
		 *            手机号码
		 */
		void onCodeResult(String cookie, String mobile, boolean isVoice);
		
		/**
		 * 服务器返回的状态
		 * 
		 * @param result
		 *            status == "1" 为true，status == "0" 为false
		 */
		void onVerifyResult(boolean result);
		
		/**
		 * 结果回调
		 * 
		 * @param result
		 *            成功或失败
		 * @param cookie
		 *            cookie信息
		 */
		void onCaptchaRequired(boolean result, String cookie);
	}
	
	/**
	 * Success with code 200 calls onCaptchaRequired(true, cookie), and failure with code 201 calls
	 * onCodeResult(cookie, phone, false). Any other code produces no callback.
	 */
	static class CaptchaCheckCallback extends SessionCallback {
		
		private SmsCallback listener;
		private String phone;
		
		public CaptchaCheckCallback(SmsCallback listener, String phone) {
			this.listener = listener;
			this.phone = phone;
		}
		
		@Override
		public void onSuccess(ApiResponse entity) {
			super.onSuccess(entity);
			if (entity != null) {
				// setCookie is the value the server set for this request; it is handed to the
				// listener for the next step.
				String cookie = entity.setCookie;
				if (entity.code == 200) {
					listener.onCaptchaRequired(true, cookie);
				}
			}
		}
		
		@Override
		public void onFailure(ApiResponse entity) {
			super.onFailure(entity);
			if (entity != null) {
				String cookie = entity.setCookie;
				if (entity.code == 201) {
					listener.onCodeResult(cookie, phone, false);
				}
			}
		}
	}
	
	public static class LoginCallback extends LoginRequestCallback {
		/**
		 * Held through a WeakReference so a pending request does not keep a closed activity alive.
		 * onSuccess writes preferences only while the activity still exists and is not finishing.
		 */
		private WeakReference<Activity> activityRef;
		private String account;
		
		public LoginCallback(Activity activity, String msg, String account) {
			super(activity, msg);
			this.activityRef = new WeakReference<Activity>(activity);
			this.account = account;
		}
		
		@Override
		public void onSuccess(ApiResponse entity) {
			super.onSuccess(entity);
			
			if (activityRef != null && activityRef.get() != null) {
				Activity activity = activityRef.get();
				if (activity != null && !activity.isFinishing()) {
					PreferenceUtils.putString(activity, "Cookie", entity.cookie);
					// Stores the account given to the constructor, which is the phone number the
					// login was made with.
					PreferenceUtils.putString(activity, "usercenter_phone", account);
					UserAccountUtils.submitAndNotify(activity, UserAccountUtils.TYPE_LOGIN, "登录成功");
				}
			}
		}
		
		@Override
		public void onFailure(ApiResponse entity) {
			super.onFailure(entity);
			if (entity != null) {
				ToastUtils.showShort(entity.msg);
			}
		}
	}
	
	public static class SmsSendCallback extends LoginRequestCallback {
		private String phone;
		private SmsCallback listener;
		
		public SmsSendCallback(Activity activity, String msg, String phone, SmsCallback listener) {
			super(activity, msg);
			this.phone = phone;
			this.listener = listener;
		}
		
		@Override
		public void onSuccess(ApiResponse entity) {
			super.onSuccess(entity);
			// For example, data {"status":"1"} calls onVerifyResult(true) and "0" calls
			// onVerifyResult(false). Any other value, or data that fails to parse and leaves
			// status empty, calls neither, but the captcha check still runs.
			if (entity != null && entity.code == 200) {
				String cookie = entity.setCookie;
				String status = "";
				try {
					JSONObject json = new JSONObject(entity.data);
					status = json.optString("status");
				}
				catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}

				if (status.equals("1")) {
					listener.onVerifyResult(true);
				} else if (status.equals("0")) {
					listener.onVerifyResult(false);
				}
				
				// Passes the newly set cookie on, so CaptchaCheckCallback decides which listener
				// method is called next.
				checkCaptchaRequirement(cookie, phone, listener);
			}
		}

		@Override
		public void onFailure(ApiResponse entity) {
			super.onFailure(entity);
			if (entity != null) {
				ToastUtils.showShort(entity.msg);
			}
		}
	}
}
