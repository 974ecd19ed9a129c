/*
 * Does one rotation step for BannerRotator on the handler's thread: it drops the oldest flipper
 * child once there are three or more, adds a view for the next item, animates to it, then tells
 * the banner about the switch and records show-time logs. Removed views get state -1 so
 * addBannerView can reuse them.
 */
package com.quabevik.main;

import android.os.Handler;
import android.os.Message;

import com.xxx.ads.AdItem;
import com.xxx.banner.BannerView;
import com.xxx.util.ImageCache;

final class ViewFlipHandler extends Handler {
	private BannerRotator rotator;

	ViewFlipHandler(BannerRotator bannerRotator) {
		this.rotator = bannerRotator;
	}

	public final void handleMessage(Message msg) {
		try {
			BannerView currentView = (BannerView) msg.obj;
			if (currentView == null) {
				return;
			} else {
				currentView.setBannerAd(this.rotator.banner);
			}
			// e.g. with children A, B and C, A is marked free and removed before the next view is
			// appended.
			if (this.rotator.banner.viewFlipper.getChildCount() >= 3) {
				BannerView childAt =
						(BannerView) this.rotator.banner.viewFlipper
								.getChildAt(0);
				childAt.state = -1;
				this.rotator.banner.viewFlipper.removeView(childAt);
			}

			AdItem item = null;
			BannerView adViewGroup;
			AdItem nextItem = this.rotator.nextBanner();
			adViewGroup = null;
			// When nextBanner gives null nothing is added and the flipper does not flip, but the
			// switch callback and logging below still run.
			if (nextItem != null) {
				adViewGroup = BannerRotator.addBannerView(this.rotator, nextItem);

				int direction = currentView.getItem().getAnimDirection();
				// The animation pivot is half of the current item's right and bottom values.
				int rx = currentView.getItem().getRight() / 2;
				int ry = currentView.getItem().getBottom() / 2;
				int animType = currentView.getItem().getAnimType();
				// The in and out animations use opposite signs of the animation type.
				this.rotator.banner.viewFlipper.setInAnimation(ImageCache.createAnimation(animType, direction, rx, ry));
				this.rotator.banner.viewFlipper.setOutAnimation(ImageCache.createAnimation(-animType, direction, rx, ry));
				this.rotator.banner.viewFlipper.showNext();
			}

			if (adViewGroup != null)
				item = adViewGroup.getItem();
			this.rotator.banner.listenerSwitch(currentView
					.getItem(), item);
			if (currentView != null) {
				// A logstart 1 item is logged when it leaves the screen, a logstart 0 item when
				// it comes on screen.
				if (currentView.getItem().getLogStart() == 1) {
					this.rotator.banner.putLogToShowTimeHashMap(currentView.getItem());
				}
			}

			if (adViewGroup != null) {
				if (adViewGroup.getItem().getLogStart() == 0) {
					this.rotator.banner.putLogToShowTimeHashMap(adViewGroup.getItem());
				}
			} else {
				if (currentView.getItem().getLogStart() == 0) {
					this.rotator.banner.putLogToShowTimeHashMap(currentView.getItem());
				}
			}
			this.rotator.banner.sendAfterSwitch(this.rotator.bannerPool);
		} catch (Exception e) {
			return;
		}
	}
}
