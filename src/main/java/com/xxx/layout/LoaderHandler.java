/*
 * Carries each attempt's result from LayoutLoader's worker to its LayoutCallback on the thread
 * that built the loader; a null callback drops it.
 */
package com.xxx.layout;

import android.os.Handler;
import android.os.Message;

import com.xxx.ads.AdPlan;

final class LoaderHandler extends Handler {
	LoaderHandler(LayoutLoader loader) {
	    this.loader = loader;
    }

	private LayoutLoader loader;

	@Override
	public final void handleMessage(Message paramMessage) {
		if (this.loader.callback!=null)
			this.loader.callback.requestXmlCallback((AdPlan) paramMessage.obj);
	}
}
