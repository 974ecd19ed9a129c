/*
 * When the result is a BannerView, gives it a FullAdClickListener so its clicks reach the full
 * ad's listener, using the click mode from the banner's ad box.
 */
package com.quabevik.main;

import com.xxx.resource.ResultCallback;
import com.xxx.banner.BannerView;

final class FullAdLoadListener implements ResultCallback {
	final QuabevikFullAd fullAd;

	FullAdLoadListener(QuabevikFullAd quabevikFullAd) {
		this.fullAd = quabevikFullAd;
	}

	@Override
	public final void onResult(Object obj) {
		if ((obj != null) && ((obj instanceof BannerView))) {
			BannerView adView = ((BannerView) obj);
			adView.setClickListener(new FullAdClickListener(this),
					this.fullAd.mQuabevikBannerAd.getAdBox().isClickMode());
		}
	}

}
