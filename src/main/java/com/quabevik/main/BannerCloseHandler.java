/*
 * Forwards the close-button message to the banner on this handler's thread, and drops any
 * exception thrown while the button is added.
 */
package com.quabevik.main;

import android.os.Handler;
import android.os.Message;

/**
 * MESSAGE_WHAT_CLOSEBUTTON adds the close button; other codes are ignored.
 */
final class BannerCloseHandler extends Handler {
	private QuabevikBannerAd banner;
	
	BannerCloseHandler (QuabevikBannerAd banner) {
		this.banner = banner;
	}
	
	public final void handleMessage(Message msg) {
	    try{
		    switch (msg.what) {
		    	case QuabevikBannerAd.MESSAGE_WHAT_CLOSEBUTTON:
		    		banner.addCloseButton();
		    		break;
		    }
	    }catch(Exception ex){
	    	
	    }
	}
}
