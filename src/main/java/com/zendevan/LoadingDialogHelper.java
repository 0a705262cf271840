/*
 * Shows one loading overlay at a time by adding an inflated layout to the activity's content root,
 * and keeps the overlay and its parent in static fields. showLoading removes any overlay still
 * present before it adds a new one. dismissLoading removes the overlay and clears both fields,
 * while reset only clears them, for the case where the activity is already being destroyed.
 */
package com.zendevan;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LoadingDialogHelper {
	private static FrameLayout loadingView = null;
	private static ViewGroup parentView = null;
	/**
	 * Marks the overlay so that isLoadingShowing can find it among the children of the content
	 * root.
	 */
	private static String loadingTag = "tag_frame_layout"; //$NON-NLS-1$
	
	public static void showLoading(final Activity activity, String message) {
		if (activity != null) {
			if (isLoadingShowing()) {
				dismissLoading();
			}
			if (null == loadingView) {
				LayoutInflater mInflater = activity.getLayoutInflater();
				loadingView = (FrameLayout) mInflater.inflate(R.layout.loading_dialog_belongto_uc2345, null);
			}
			TextView msgTextView = loadingView.findViewById(R.id.id_tv_loadingmsg);
			// A null message leaves the text that the inflated layout already holds.
			if (message != null) {
				msgTextView.setText(message);
			}
			
			loadingView.setTag(loadingTag);
			parentView = findContentRoot(activity);
			parentView.addView(loadingView);
			
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
	        // The keyboard is hidden only when the input method is active and some view has focus,
	        // because that view's window token is needed.
	        if (imm != null && imm.isActive() && activity.getCurrentFocus() != null){  
	            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);  
	        }  
		}
	}
	
	public static void dismissLoading() {
		if (loadingView != null && parentView != null) {
			parentView.removeView(loadingView);
		}
		loadingView = null;
		parentView = null;
	}
	
	private static ViewGroup findContentRoot(Activity activity) {
		return activity != null ? activity.findViewById(android.R.id.content) : null;
	}
	
	/**
	 * Scans the children of the remembered parent instead of checking loadingView, so it returns
	 * false after reset or when no parent has been recorded.
	 */
	public static boolean isLoadingShowing() {
		boolean hasTag = false;
		if (parentView != null) {
			for (int i = 0; i < parentView.getChildCount(); i++) {
				if (parentView.getChildAt(i).getTag() != null && parentView.getChildAt(i).getTag().equals(loadingTag)) {
					hasTag = true;
					break;
				}
			}
		}
		return hasTag;
	}
	
	public static void reset() {
		loadingView = null;
		parentView = null;
	}
}
