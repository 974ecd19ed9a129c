/*
 * Binds an AdPlan to a bitmap load. When the bitmap arrives, the bitmap itself is ignored and the
 * stored plan goes to the banner's loadover callback, if one is set.
 */
package com.quabevik.main;

import android.graphics.Bitmap;

import com.xxx.ads.AdPlan;
import com.xxx.banner.BitmapListener;

final class BitmapLoadListener implements BitmapListener {
	
	private QuabevikBannerAd banner;
	
	private AdPlan loadRequest;

	BitmapLoadListener (QuabevikBannerAd banner, AdPlan loadRequest) {
		this.banner = banner;
		this.loadRequest = loadRequest;
	}
	
	public final void onBitmapLoaded(Bitmap bitmap) {
	    if (banner.loadover != null) {
	      banner.loadover.onResult(this.loadRequest);
	    }
	}
}
