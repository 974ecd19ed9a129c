package com.quabevik.main;

import com.xxx.view.OnAdClickListener;

/**
 * Forwards ad clicks to the banner's listener; returns false when there is no listener.
 */
final class BannerClickListener implements OnAdClickListener {
	private QuabevikBannerAd banner;

	private BannerClickListener(QuabevikBannerAd quabevikBannerAd) {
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
