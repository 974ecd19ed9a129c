/*
 * Load-finished callback that shows the full ad once: the first result sets mOnReady and calls
 * show with the stored context, timeout and flag, and only when show returns true and a listener
 * exists does it post message 3 so FullAdHandler reports ready.
 */
package com.quabevik.main;

import android.content.Context;
import android.os.Message;

import com.xxx.resource.ResultCallback;

final class FullAdLoadCallback implements ResultCallback {
	private Context context;
	private boolean showOnReady;
	private long timeoutMs;
	private QuabevikFullAd fullAd;

	FullAdLoadCallback(QuabevikFullAd quabevikFullAd, Context context, long offset, boolean never) {
		this.fullAd = quabevikFullAd;
		this.context = context;
		this.timeoutMs = offset;
		this.showOnReady = never;
	}

	@Override
	public final void onResult(Object obj) {
		try {
			this.fullAd.mLog.log("setLoadOverCallback:"+obj);
			if (!this.fullAd.mOnReady) {
				this.fullAd.mOnReady = true; 
				if (this.fullAd.show(this.context, this.timeoutMs,obj, this.showOnReady) && this.fullAd.listener != null) {
						Message msg = new Message();
						msg.what = 3;
						this.fullAd.hander.sendMessage(msg);
				}
			}
		} catch (Exception e) {
		}
	}
}
