/*
 * Title bar view that inflates its layout into itself and styles it from UserSdk: a background
 * color, text colors for both buttons, and a back icon on the left button. The left button also
 * serves as the title, so setTitle and the titleView setters change it. setBtnRightText shows or
 * hides the right button and its container together. The replace-setters only swap stored
 * references and leave the inflated hierarchy unchanged.
 */
package com.zendevan;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendevan.util.PasswordUtils;

public class TitleBarView extends LinearLayout {

	private View rootView;

	private LinearLayout titleBarLayout;
	private TextView btnLeft;
	private TextView titleView;
	private Button btnRight;
	private LinearLayout layoutRight;
	private View statusBarView;

	public TitleBarView(Context context) {
		super(context);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		initView(context);

	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		initView(context);

	}

	public void initView(Context context) {
		// With a non-null root, the inflater attaches the layout to this view and returns this
		// view, so rootView is the bar itself.
		rootView = LayoutInflater.from(context).inflate(R.layout.titlebar_view_belongto_uc2345, this);
		statusBarView = rootView.findViewById(R.id.status_bar_view);
		titleBarLayout = rootView.findViewById(R.id.titlebar_layout);
		btnRight = rootView.findViewById(R.id.title_btn_rihgt);
		btnLeft = rootView.findViewById(R.id.title_btn_left);
		titleView = btnLeft; // setTitle shows the title in the left button
		layoutRight = rootView.findViewById(R.id.title_layout_right);

		titleBarLayout.setBackgroundColor(UserSdk.getInstance().getBackgroundColor());
		// Text uses the SDK text color in every state except pressed-and-enabled, which uses the
		// hint color; createTextColorStateList sets this order.
		btnLeft.setTextColor(createTextColorStateList(UserSdk.getInstance().getTextColor(), UserSdk.getInstance().getHintColor(), UserSdk.getInstance().getTextColor(), UserSdk.getInstance().getTextColor()));
		btnRight.setTextColor(createTextColorStateList(UserSdk.getInstance().getTextColor(), UserSdk.getInstance().getHintColor(), UserSdk.getInstance().getTextColor(), UserSdk.getInstance().getTextColor()));
		// The SDK background drawable becomes the unpressed icon and the button drawable the
		// pressed one. Each falls back to a bundled resource when it is null.
		StateListDrawable drawable = createBackgroundSelector(UserSdk.getInstance().getBackgroundDrawable(), UserSdk.getInstance().getButtonDrawable());
		btnLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

	}

	/**
	 * 创建TextView 的字体StateList
	 */
	private ColorStateList createTextColorStateList(int mNormal, int mPress, int mFocused, int mUnable) {
		// The first matching state set wins. Pressed and enabled gives mPress, enabled and focused
		// gives mFocused, and enabled alone gives mNormal. Focused alone gives mFocused,
		// window-focused gives mUnable, and the empty set falls back to mNormal.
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

	public StateListDrawable createBackgroundSelector(Drawable normal, Drawable pressed) {
		StateListDrawable sl = new StateListDrawable();

		// The pressed entry comes first because a StateListDrawable picks the first state that
		// matches.
		Drawable shape = pressed == null ? getResources().getDrawable(R.drawable.user_center_back_press_belongto_uc2345) : pressed;
		sl.addState(new int[] {
				android.R.attr.state_pressed
		}, shape);

		shape = normal == null ? getResources().getDrawable(R.drawable.user_center_back_belongto_uc2345) : normal;
		sl.addState(new int[] {
				-android.R.attr.state_pressed
		}, shape);

		return sl;
	}

	public void setViewVisibility(int visibility) {
		rootView.setVisibility(visibility);
	}

	public void setTitleBarLayoutVisibility(int visibility) {
		if (titleBarLayout != null) {
			titleBarLayout.setVisibility(visibility);
		}
	}

	public void setTitleBarLayouttBackground(int resid) {
		if (titleBarLayout != null) {
			titleBarLayout.setBackgroundResource(resid);
		}
	}

	public void setTitleBarLayouttBackgroundColor(int color) {
		if (titleBarLayout != null) {
			titleBarLayout.setBackgroundColor(color);
		}
	}

	public void setTitle(String title) {
		btnLeft.setText(title);
	}

	public void setTitleColor(int color) {
		// Acts on btnLeft unless setTitleView has replaced the reference, whereas setTitle always
		// writes to btnLeft.
		titleView.setTextColor(color);
	}

	public void setTitleBackground(int resid) {
		titleView.setBackgroundResource(resid);
	}

	public void setLayoutRightVisibility(int visibility) {
		layoutRight.setVisibility(visibility);
	}

	public void setBtnRightVisibility(int visibility) {
		btnRight.setVisibility(visibility);
	}

	public void setLayoutRihgtBackground(int resid) {
		layoutRight.setBackgroundResource(resid);
	}

	public void setBtnRightBackground(int resid) {
		btnRight.setBackgroundResource(resid);
	}

	public void setBtnRightText(String text) {

		// INVISIBLE, unlike GONE, keeps the space of the right button and its container in the
		// layout.
		if (PasswordUtils.isEmpty(text)) {
			btnRight.setText("");
			getBtnRight().setVisibility(View.INVISIBLE);
			layoutRight.setVisibility(View.INVISIBLE);
		}
		else {
			btnRight.setText(text);
			getBtnRight().setVisibility(View.VISIBLE);
			layoutRight.setVisibility(View.VISIBLE);
		}
	}

	public LinearLayout getTitleBarLayout() {
		return titleBarLayout;
	}

	/**
	 * Replaces only the stored reference. The view already inflated stays in place, and later
	 * setters act on the new object.
	 */
	public void setTitleBarLayout(LinearLayout titleBarLayout) {
		this.titleBarLayout = titleBarLayout;
	}

	public TextView getBtnLeft() {
		return btnLeft;
	}

	public Button getBtnRight() {
		return btnRight;
	}

	public LinearLayout getLayoutRight() {
		return layoutRight;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}

	public View getView() {
		return rootView;
	}

	/**
	 * Swaps the reference used by setViewVisibility and getView, while the inflated hierarchy
	 * stays unchanged.
	 */
	public void setView(View rootView) {
		this.rootView = rootView;
	}

	public View getStatusBarView() {
		return statusBarView;
	}
}
