/*
 * Fetches banners from the server, hands them to one callback and caches them in preferences as
 * JSON, falling back to that cache when the request fails. load sends the request with a handler
 * that holds the loader only weakly. On code 200, saveAndNotify delivers and stores the list,
 * while any other code goes through onFailure to loadFromCache.
 */
package com.ellania.game.view;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ellania.api.GameApi;
import com.ellania.api.callback.JsonCallback;
import com.ellania.bean.BannerBean;
import com.ellania.bean.CommonResponse;
import com.ellania.utils.JsonUtil;
import com.ellania.utils.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class BannerLoader {
	
	private BannerCallback callback;
	
	public BannerLoader(BannerCallback callback) {
		super();
		this.callback = callback;
	}

	public void load() {
		GameApi.loadBannerArea1(new BannerResponseHandler(this));
	}
	
	private void saveAndNotify(List<BannerBean> banners) {
		// A null or empty list returns early: the callback is not called and the earlier cache is
		// kept.
		if (banners == null || banners.size() == 0) {
			return;
		}
		
		if (callback != null) {
			callback.onBannersLoaded(banners);
		}
		
		String data = JSON.toJSONString(banners);
		PreferenceUtils.putString("game_center_banner_data", data);
	}
	
	public void loadFromCache() {
		if (callback != null) {
			String data = PreferenceUtils.getString("game_center_banner_data");
			// The callback receives null both when nothing is cached and when the stored text
			// parses to no banners.
			if (TextUtils.isEmpty(data)) {
				callback.onBannersLoaded(null);
			}
			else {
				List<BannerBean> banners = JsonUtil.parseList(data, BannerBean.class);
				if (banners == null || banners.size() == 0) {
					callback.onBannersLoaded(null);
				}
				else {
					callback.onBannersLoaded(banners);
				}
			}
		}
	}
	
	static class BannerResponseHandler extends JsonCallback<CommonResponse<List<BannerBean>>> {
		
		private WeakReference<BannerLoader> loaderRef;

		public BannerResponseHandler(BannerLoader loader) {
			this.loaderRef = new WeakReference<BannerLoader>(loader);
		}

		@Override
		public void onSuccess(CommonResponse<List<BannerBean>> result) {
			// A null result neither notifies the callback nor falls back to the cache.
			if (result != null) {
				if (result.getCode() == 200) {
					BannerLoader loader = loaderRef.get();
					if (loader != null) {
						loader.saveAndNotify(result.getData());
					}
				}
				else {
					onFailure(result.getCode(), result.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int code, String msg) {
			// Fall back to the cached banners
			if (loaderRef != null && loaderRef.get() != null) {
				loaderRef.get().loadFromCache();
			}
		}
	}
	
	public interface BannerCallback {
		
		void onBannersLoaded(List<BannerBean> banners);
	}
}
