/*
 * Every message tells the banner's listener, when one is set, that the ad is ready, and passes the
 * banner itself.
 */
package com.quabevik.main;

import android.os.Handler;
import android.os.Message;

final class BannerReadyHandler extends Handler {
	private QuabevikBannerAd banner;
	
	BannerReadyHandler (QuabevikBannerAd banner) {
		this.banner = banner;
	}
	
	public final void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    if (banner.listener != null) {
	    	banner.listener.onReadyAd(banner);
	    }
	}
}
