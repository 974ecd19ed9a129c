/*
 * Ignores the result, redraws through BannerView.showHtml5 with the stored arguments, moves the
 * layout to the top, then sends message 0 to BannerView.handler if it exists.
 */
package com.xxx.banner;

import android.widget.RelativeLayout;

import com.xxx.ads.AdCreative;
import com.xxx.ads.Setting;
import com.xxx.resource.ResultCallback;

final class ViewRefreshNotifier implements ResultCallback {
	private BannerView owner;
	private AdCreative config;
	private int index;
	private Setting source;
	private String url;
	private RelativeLayout layout;

	ViewRefreshNotifier(BannerView owner, AdCreative config, int index,
			Setting source, String url, RelativeLayout layout) {
		this.owner = owner;
		this.config = config;
		this.index = index;
		this.source = source;
		this.url = url;
		this.layout = layout;
	}

	@Override
	public final void onResult(Object result) {
		BannerView.showHtml5(owner, config, index, source, url, layout);
		// Removed first because addView refuses a child that already has a parent; adding it back
		// makes it the last, topmost child.
		owner.removeView(layout);
		owner.addView(layout);
		if (BannerView.handler != null)
			BannerView.handler.sendEmptyMessage(0);
	}
}
