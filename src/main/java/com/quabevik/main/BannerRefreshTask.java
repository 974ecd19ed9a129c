/*
 * On each timer run, posts the close-button message to the banner's handler, which handles it on
 * its own thread.
 */
package com.quabevik.main;

import java.util.TimerTask;

final class BannerRefreshTask extends TimerTask {
	private QuabevikBannerAd banner;

	BannerRefreshTask(QuabevikBannerAd quabevikBannerAd) {
		this.banner = quabevikBannerAd;
	}

	public final void run() {
		this.banner.mHandler.sendEmptyMessage(QuabevikBannerAd.MESSAGE_WHAT_CLOSEBUTTON);
	}
}
