/*
 * Passes a full-screen ad click URL to the full ad's listener and returns its onClickFullAd
 * answer, or false without a listener.
 */
package com.quabevik.main;

import com.xxx.banner.UrlFilter;

final class FullAdClickListener implements UrlFilter {
	private FullAdLoadListener outer;

	FullAdClickListener(FullAdLoadListener fullAdLoadListener) {
		this.outer = fullAdLoadListener;
	}

	@Override
	public final boolean accept(String clickUrl) {
		if (this.outer.fullAd.listener != null) {
			return this.outer.fullAd.listener.onClickFullAd(clickUrl);
		}
		return false;
	}
}
