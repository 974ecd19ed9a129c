package com.xxx.banner;

import android.content.Context;
import android.widget.ViewFlipper;

/**
 * The flipper a banner rotates its BannerViews in.
 */
public final class AdViewFlipper extends ViewFlipper {

	/**
	 * There is only the Context constructor, so this view is built in code and can't be inflated
	 * from XML.
	 */
	public AdViewFlipper(Context context) {
		super(context);
	}
}
