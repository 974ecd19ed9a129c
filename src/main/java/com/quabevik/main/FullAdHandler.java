/*
 * Runs full-ad callbacks on the handler's thread; the isOnDismissFullAd and isOnReadyFullAd flags
 * keep dismiss and the ready callback to at most one call each while those flags stay set.
 */
package com.quabevik.main;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 reports the show; message 1 dismisses once arg1 passes mIntval; message 3 reports
 * ready once; message 4 reports
 * failure.
 */
final class FullAdHandler extends Handler{
	private QuabevikFullAd fullAd;

	FullAdHandler(QuabevikFullAd fullAd){
		this.fullAd=fullAd;
	}
	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what)
		{
		case 0:
			if (this.fullAd.listener != null)
				this.fullAd.listener.onShowFullAd();
			break;
		case 1:
			int arg=msg.arg1;
			// e.g. with mIntval 5, arg1 6 dismisses but arg1 5 does not.
			if (arg > this.fullAd.mIntval && !this.fullAd.isOnDismissFullAd) {
				this.fullAd.isOnDismissFullAd = true;			
				this.fullAd.dismiss();
			}
			break;
		case 3:
			if (this.fullAd.listener != null&& !this.fullAd.isOnReadyFullAd) {
			  this.fullAd.isOnReadyFullAd = true;
			  this.fullAd.listener.onReadyFullAd(201);
			}
			break;
		case 4:
			this.fullAd.listener.onFailedFullAd(msg.arg1);
			break;
		}
		super.handleMessage(msg);	
	};
	

}
