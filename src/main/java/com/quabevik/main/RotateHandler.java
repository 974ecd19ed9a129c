package com.quabevik.main;

import android.os.Handler;
import android.os.Message;

import com.xxx.ads.AdGroup;
import com.xxx.ads.AdItem;

/**
 * Runs on the handler's thread to add the first banner view from the rotator.
 */
final class RotateHandler extends Handler {
	private BannerRotator rotator;

	RotateHandler(BannerRotator bannerRotator) {
		this.rotator = bannerRotator;
	}

	public final void handleMessage(Message msg) {
		try {
			AdItem item = (AdItem) msg.obj;
			BannerRotator.addBannerView(this.rotator, item);
			// A second view is queued ahead when more than one banner is present or the group kind
			// is not OUT_PROGRAM, so the flipper has a next view.
			if ((this.rotator.banner.curBannerCount > 1)
					|| (item.getGroup().getKind() != AdGroup.OUT_PROGRAM)) {
				AdItem nextItem = this.rotator.nextBanner();
				BannerRotator.addBannerView(this.rotator, nextItem);
				this.rotator.banner.listenerSwitch(item, null);
			}
			if (item.getLogStart() == 0) {
				this.rotator.banner.isFirstPutBanner = true;
				this.rotator.banner.putLogToShowTimeHashMap(item);
			}
			this.rotator.banner.sendAfterSwitch(this.rotator.bannerPool);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
