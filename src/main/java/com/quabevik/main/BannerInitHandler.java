/*
 * Every message, whatever its code, makes the banner build its view from its own mAdbox field.
 */
package com.quabevik.main;

import android.os.Handler;
import android.os.Message;

final class BannerInitHandler extends Handler {
	private QuabevikBannerAd banner;
	
	BannerInitHandler (QuabevikBannerAd banner) {
		this.banner = banner;
	}
	
	public final void handleMessage(Message msg) {
	    banner.initBannerVew(banner.mAdbox);
	}
}
