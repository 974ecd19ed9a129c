/*
 * Forwards a banner click URL to the banner's listener and returns its onClickAd answer, or false
 * when no listener is set.
 */
package com.quabevik.main;

import com.xxx.banner.UrlFilter;

final class BannerClickListener implements UrlFilter {
	private QuabevikBannerAd banner;

	BannerClickListener(QuabevikBannerAd quabevikBannerAd) {
		this.banner = quabevikBannerAd;
	}

	@Override
	public final boolean accept(String clickUrl) {
		if (this.banner.listener != null) {
			return this.banner.listener.onClickAd(clickUrl);
		}
		return false;
	}
}
