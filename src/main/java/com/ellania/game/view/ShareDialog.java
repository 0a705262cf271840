/*
 * Bottom-anchored, screen-wide sheet that offers two sharing targets for one title, text and link.
 * A caller builds it with create, sets the content with setShareContent, then shows it. onCreate
 * inflates the layout, finds the two buttons and makes this dialog their listener. Each tap logs
 * an analytics event, passes the stored content and a fixed share image to ShareUtils.showShare
 * for that button's platform, and then dismisses the sheet.
 */
package com.ellania.game.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.URLUtil;
import android.widget.TextView;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ellania.R;
import com.ellania.analytics.AnalyticsHelper;
import com.ellania.utils.DisplayUtils;
import com.ellania.utils.ShareUtils;
import com.ellania.view.BaseDialog;

public class ShareDialog extends BaseDialog implements View.OnClickListener {

	private TextView wechatButton;
	private TextView friendButton;
	private String title;
	private String content;
	private String url;

	private static final String DEFAULT_SHARE_IMAGE_URL = "https://www.funplay.example/img/appshare.png";
	private static final String DEFAULT_LANDING_URL = "https://www.funplay.example/award/html/landing.html";
	
	private ShareDialog(Context context) {
		this(context, R.style.GetGiftDialog);
		this.context = context;
	}

	private ShareDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public static ShareDialog create(Context context) {
		return new ShareDialog(context);
	}

	@Override
	protected LayoutParams createLayoutParams() {
		int width = DisplayUtils.screenWidth();
		return new LayoutParams(width, LayoutParams.WRAP_CONTENT);
	}
	
	public ShareDialog setShareContent(String title, String content, String url) {
		if (!TextUtils.isEmpty(title)) {
			this.title = title;
		}
		else {
			this.title = context.getString(R.string.share_title);
		}
		
		if (!TextUtils.isEmpty(content)) {
			this.content = content;
		}
		else {
			this.content = context.getString(R.string.share_content);
		}
		
		if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
			this.url = url;
		}
		else {
			this.url = DEFAULT_LANDING_URL;
		}
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View contentView = inflater.inflate(R.layout.dialog_share, null);
		setContentView(contentView, createLayoutParams());
		try {
		    getWindow().setGravity(Gravity.BOTTOM);
		}
		catch (Exception e) {
	    	e.printStackTrace();
	    }
		initViews();
		bindListeners();
		// A touch outside the sheet closes it without sharing.
		this.setCanceledOnTouchOutside(true);
	}

	private void initViews() {
		wechatButton = findViewById(R.id.wechat);
		friendButton = findViewById(R.id.friend);
	}

	private void bindListeners() {
		wechatButton.setOnClickListener(this);
		friendButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wechat:
			AnalyticsHelper.onEvent("");
			ShareUtils.showShare(context, "", title, content, url, DEFAULT_SHARE_IMAGE_URL, Wechat.NAME);
			dismiss();
			break;
			
		case R.id.friend:
			AnalyticsHelper.onEvent("");
			// The friend button targets the WechatMoments platform, while the wechat button
			// targets Wechat.
			ShareUtils.showShare(context, "", title, content, url, DEFAULT_SHARE_IMAGE_URL, WechatMoments.NAME);
			dismiss();
			break;

		default:
			break;
		}

	}

}
