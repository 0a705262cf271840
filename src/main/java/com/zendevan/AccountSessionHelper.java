/*
 * Sends session requests to the user-center API and reports how each one ends to the account
 * callback registered on UserSdk. Both methods build a BaseRequest and enqueue it only when one is
 * returned. On success the returned cookie overwrites the "Cookie" preference, the same key
 * LoginHelper writes. Every branch reads the callback from UserSdk again and skips the
 * notification when none is registered.
 */
package com.zendevan;

import android.content.Context;

import com.zendevan.config.UserCenterApi;
import com.zendevan.model.ApiResponse;
import com.zendevan.callback.SessionCallback;
import com.zendevan.net.request.BaseRequest;
import com.zendevan.util.PreferenceUtils;

public class AccountSessionHelper {
	
	/**
	 * Sends the stored "Cookie" value through requestLogout. Success reports STATUS_SUCCESS with
	 * the new cookie, failure reports STATUS_LOADING and error reports STATUS_FAILURE, and the
	 * last two pass the old cookie. A null request ends the call with no notification.
	 */
	public static void syncCookie(final Context context) {
		final String cookie = PreferenceUtils.getString(context, "Cookie");
		BaseRequest request = UserCenterApi.getInstance().requestLogout(cookie);
		if (request != null) {
			request.enqueueFluent(new SessionCallback() {
				@Override
				public void onSuccess(ApiResponse entity) {
					super.onSuccess(entity);
					PreferenceUtils.putString(context, "Cookie", entity.cookie);
					
					if (UserSdk.getInstance().getAccountCallback() != null) {
						UserSdk.getInstance().getAccountCallback().notifyStatus(LoadStatusListener.STATUS_SUCCESS, entity.cookie);
					}
				}
				
				@Override
				public void onFailure(ApiResponse entity) {
					super.onFailure(entity);
					if (UserSdk.getInstance().getAccountCallback() != null) {
						UserSdk.getInstance().getAccountCallback().notifyStatus(LoadStatusListener.STATUS_LOADING, cookie);
					}
				}
				
				@Override
				public void onError(Exception e) {
					super.onError(e);
					if (UserSdk.getInstance().getAccountCallback() != null) {
						UserSdk.getInstance().getAccountCallback().notifyStatus(LoadStatusListener.STATUS_FAILURE, cookie);
					}
				}
			});
		}
	}
	
	/**
	 * Follows the same flow through requestThirdPartyLogin with name, avatar and info, except that
	 * failure and error report a null cookie because no earlier cookie is read here.
	 */
	public static void register(final Context context, final String name, final String avatar, final String info) {
		BaseRequest request = UserCenterApi.getInstance().requestThirdPartyLogin(name, avatar, info);
		if (request != null) {
			request.enqueueFluent(new SessionCallback() {
				@Override
				public void onSuccess(ApiResponse entity) {
					super.onSuccess(entity);
					PreferenceUtils.putString(context, "Cookie", entity.cookie);
					
					if (UserSdk.getInstance().getAccountCallback() != null) {
						UserSdk.getInstance().getAccountCallback().notifyStatus(LoadStatusListener.STATUS_SUCCESS, entity.cookie);
					}
				}
				
				@Override
				public void onFailure(ApiResponse entity) {
					super.onFailure(entity);
					if (UserSdk.getInstance().getAccountCallback() != null) {
						UserSdk.getInstance().getAccountCallback().notifyStatus(LoadStatusListener.STATUS_LOADING, null);
					}
				}
				
				@Override
				public void onError(Exception e) {
					super.onError(e);
					if (UserSdk.getInstance().getAccountCallback() != null) {
						UserSdk.getInstance().getAccountCallback().notifyStatus(LoadStatusListener.STATUS_FAILURE, null);
					}
				}
			});
		}
	}
}
