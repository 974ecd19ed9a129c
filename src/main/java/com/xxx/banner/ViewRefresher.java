package com.xxx.banner;

import android.widget.RelativeLayout;

import com.xxx.ads.AdCreative;
import com.xxx.ads.Setting;
import com.xxx.resource.ResultCallback;

/**
 * Callback invoked when a creative asset has been loaded. Delegates to
 * {@link BannerView} to lay out the creative, re-adds the layout on top and
 * notifies the banner handler.
 */
final class ViewRefresher implements ResultCallback {
	private BannerView owner;
	private AdCreative config;
	private int index;
	private Setting source;
	private String url;
	private RelativeLayout layout;

	ViewRefresher(BannerView owner, AdCreative config, int index, Setting source,
			String url, RelativeLayout layout) {
		this.owner = owner;
		this.config = config;
		this.index = index;
		this.source = source;
		this.url = url;
		this.layout = layout;
	}

	@Override
	public final void onResult(Object result) {
		BannerView.showHtml5(owner, this.config, this.index, this.source,
				this.url, this.layout);
		// Removing and re-adding the layout moves it to the end of the child list, so it draws
		// above every other child of the banner.
		this.owner.removeView(this.layout);
		this.owner.addView(this.layout);
		// The handler is static and may be unset; the empty message with what 0 is sent only when
		// one exists.
		if (BannerView.handler != null)
			BannerView.handler.sendEmptyMessage(0);
	}
}
