/*
 * Gives the banner control of the video it currently shows: init takes the controller from the
 * banner's first child in full-ad mode or from the flipper's current view otherwise. The
 * pass-through calls do nothing until init has succeeded. removeVideo also looks up the current
 * view again at call time and pauses and hides its video child.
 */
package com.quabevik.main;

import android.view.View;

import com.xxx.banner.AsyncImageView;
import com.xxx.banner.BannerView;
import com.xxx.banner.VideoAdView;

final class BannerVideoController implements QuabevikVideoController {
	private QuabevikBannerAd banner;
	private QuabevikVideoController videoController;

	BannerVideoController(QuabevikBannerAd banner) {
		this.banner = banner;
	}

	public final boolean init() {
		// The controller is never cleared in this class, so once set, every later init returns
		// false while control stays available.
		if (this.videoController == null) {
			try {
				BannerView adViewGroup;
				if (this.banner.isfullAd)
					adViewGroup = (BannerView) this.banner.getChildAt(0);
				else
					adViewGroup = (BannerView) this.banner.viewFlipper.getCurrentView();
				// An empty slot, a non-video view or a failed cast leaves the controller unset and
				// returns false.
				if ((adViewGroup == null) || (!adViewGroup.isVideo)) {
					return false;
				} else {
					this.videoController = adViewGroup.getVideoController();
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else
			return false;
	}

	public final void unmuteAudio() {
		if (this.videoController != null)
			this.videoController.unmuteAudio();
	}

	public final void resumeVideo() {
		if (this.videoController != null)
			this.videoController.resumeVideo();
	}

	public final void restartVideo() {
		if (this.videoController != null)
			this.videoController.restartVideo();
	}

	/**
	 * Pauses and hides the first video child of the view init() took it from, restoring any hidden
	 * cover view met before it.
	 */
	public final void removeVideo() {
		if (this.videoController == null)
			return;
		this.videoController.removeVideo();
		BannerView adViewGroup = (BannerView) (this.banner.isfullAd ? this.banner.getChildAt(0)
				: this.banner.viewFlipper.getCurrentView());
		for (int i = 0; i < adViewGroup.getChildCount(); i++) {
			View view = adViewGroup.getChildAt(i);
			if ((view instanceof VideoAdView)) {
				((VideoAdView) view).pauseVideo();
				view.setVisibility(View.INVISIBLE);
				return;
			}

			if (view instanceof AsyncImageView) {
				if (view.getVisibility() == View.INVISIBLE)
					view.setVisibility(View.VISIBLE);
			}
		}
	}

	public final void pauseVideo() {
		if (this.videoController != null)
			this.videoController.pauseVideo();
	}

	public final void muteAudio() {
		if (this.videoController != null)
			this.videoController.muteAudio();
	}

	public final boolean isControlAvailable() {
		if (this.videoController != null)
			return true;
		return false;
	}

	public final void setVolume(int volume) {
		if (this.videoController != null)
			this.videoController.setVolume(volume);
	}
}
