package com.quabevik.main;

import com.xxx.common.LoadCallback;
import com.xxx.view.AdViewGroup;

/**
 * Attaches a click listener to a loaded full-ad view; other result types are ignored.
 */
final class FullAdLoadListener implements LoadCallback {
	final QuabevikFullAd fullAd;

	FullAdLoadListener(QuabevikFullAd quabevikFullAd) {
		this.fullAd = quabevikFullAd;
	}

	@Override
	public final void onResult(Object obj) {
		if ((obj != null) && ((obj instanceof AdViewGroup))) {
			AdViewGroup adView = ((AdViewGroup) obj);
			adView.setClickListener(new FullAdClickListener(this),
					this.fullAd.mQuabevikBannerAd.getAdBox().isMode());
		}
	}

}
