/*
 * Base activity that tints the status bar with the UserSdk button color on API 19 and above and
 * makes content views fit system windows, so they are laid out below that bar. It closes itself
 * when a local "com.usercenter.loginsuccess" broadcast arrives. The receiver is registered in
 * onCreate and unregistered in onDestroy, which also resets LoadingDialogHelper so its static
 * fields no longer point at this window's views.
 */
package com.zendevan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.lang.reflect.Method;

public class ImmersiveActivity extends FragmentActivity {

	/**
	 * Subclasses can set this to false before super.onCreate runs to skip the tinting, because
	 * initImmersive and every setContentView overload read it.
	 */
	protected boolean immersiveEnabled = true;

	protected SystemBarTintManager systemBarManager;

	/**
	 * Each open activity that extends this class receives the broadcast, so all of them set result
	 * code 2345 and finish together.
	 */
	private BroadcastReceiver loginSuccessReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Log.e("tsts", "1234567890"); //$NON-NLS-1$
			ImmersiveActivity.this.setResult(2345);
			ImmersiveActivity.this.finish();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initImmersive();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.usercenter.loginsuccess");
		LocalBroadcastManager.getInstance(this).registerReceiver(loginSuccessReceiver, intentFilter); // 监听登录成功广播

		initClipboardUiManager(getApplicationContext());
	}

	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(loginSuccessReceiver);
		LoadingDialogHelper.reset(); // loading过程中，该页面被destory，则立即reset loading
		super.onDestroy();
	}

	/**
	 * Inflates without a parent so the flag is set on the root before it is attached, then routes
	 * through the View overload, which calls the framework version.
	 */
	@SuppressLint("NewApi")
	public void setContentView(int layoutResID) {
		if (isImmersiveSupported()) {
			View rootView = getLayoutInflater().inflate(layoutResID, null);
			rootView.setFitsSystemWindows(true);
			setContentView(rootView);
		}
		else {
			super.setContentView(layoutResID);
		}
	}

	@SuppressLint("NewApi")
	public void setContentView(View view) {
		if (isImmersiveSupported()) {
			view.setFitsSystemWindows(true);
		}
		super.setContentView(view);
	}

	@SuppressLint("NewApi")
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		if (isImmersiveSupported()) {
			view.setFitsSystemWindows(true);
		}
		super.setContentView(view, params);
	}

	private boolean isImmersiveSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && immersiveEnabled;
	}

	/**
	 * FLAG_TRANSLUCENT_STATUS lets content draw under the status bar, and SystemBarTintManager
	 * then paints that area in the SDK button color.
	 */
	private void initImmersive() {
		if (isImmersiveSupported()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			systemBarManager = new SystemBarTintManager(this);
			systemBarManager.setStatusBarTintColor(UserSdk.getInstance().getButtonColor());
			systemBarManager.setStatusBarTintEnabled(true);
		}
	}

	/**
	 * 创建TextView 的字体StateList
	 */
	public ColorStateList createTextColorStateList(int mNormal, int mPress, int mFocused, int mUnable) {
		// ColorStateList uses the first state set that matches, so the order matters. Pressed and
		// enabled gives mPress, enabled and focused gives mFocused, and any other enabled state
		// gives mNormal. A disabled but focused view gives mFocused, a disabled view in a focused
		// window gives mUnable, and the empty set catches everything else with mNormal.
		int[] colors = new int[] {
				mPress, mFocused, mNormal, mFocused, mUnable, mNormal
		};
		int[][] states = new int[6][];
		states[0] = new int[] {
				android.R.attr.state_pressed, android.R.attr.state_enabled
		};
		states[1] = new int[] {
				android.R.attr.state_enabled, android.R.attr.state_focused
		};
		states[2] = new int[] {
				android.R.attr.state_enabled
		};
		states[3] = new int[] {
				android.R.attr.state_focused
		};
		states[4] = new int[] {
				android.R.attr.state_window_focused
		};
		states[5] = new int[] {};
		return new ColorStateList(states, colors);
	}

	public StateListDrawable createButtonBackground(int effectivecolor, int pressedcolor) {
		StateListDrawable sl = new StateListDrawable();

		// mutate() gives this copy its own state, so setting its color leaves other drawables from
		// the same resource unchanged. The resource is loaded twice so the pressed and unpressed
		// entries keep separate colors.
		GradientDrawable shape = (GradientDrawable) getResources().getDrawable(R.drawable.login_btn_enable_belongto_uc2345).mutate();

		shape.setColor(pressedcolor);
		sl.addState(new int[] {
				android.R.attr.state_pressed
		}, shape);

		shape = (GradientDrawable) getResources().getDrawable(R.drawable.login_btn_enable_belongto_uc2345).mutate();
		shape.setColor(effectivecolor);
		sl.addState(new int[] {
				-android.R.attr.state_pressed
		}, shape);
		return sl;
	}

	/**
	 * 预加载剪切板控制器实例
	 */
	public static void initClipboardUiManager(Context context) {
		Class ClipboardUIManager = null;
		try {
			// Invokes the static getInstance(Context) of a class looked up by name through
			// reflection. If the class is absent or the call fails, the exception is swallowed and
			// nothing else happens.
			ClipboardUIManager = Class.forName("android.sec.clipboard.ClipboardUIManager"); //$NON-NLS-1$
			Method getInstanceMethod = ClipboardUIManager.getDeclaredMethod("getInstance", new Class[] {
				Context.class
			});
			getInstanceMethod.setAccessible(true);
			getInstanceMethod.invoke(null, new Object[] {
				context
			});
		}
		catch (Exception e) {

		}
	}
}
