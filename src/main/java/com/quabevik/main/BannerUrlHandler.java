/*
 * Takes a URL from a message, stores it in the static QuabevikBannerAd.URL that all banners share,
 * and builds the request address from the banner's size fields. It then creates a LayoutLoader
 * kept on the banner and sets its screen fields; any exception along the way is dropped.
 */
package com.quabevik.main;

import android.os.Handler;
import android.os.Message;

import com.xxx.layout.LayoutLoader;
import com.xxx.resource.ScreenConfig;

final class BannerUrlHandler extends Handler {
	private QuabevikBannerAd banner;
	
	BannerUrlHandler (QuabevikBannerAd banner) {
		this.banner = banner;
	}
	
	public final void handleMessage(Message msg) {
	    
	    try{
		    // Code -101 skips msg.obj and keeps the URL already stored; any other code must carry
		    // a non-null String, or the listener gets failure 501.
		    if (msg.what != -101) {
		      QuabevikBannerAd.URL = (String)msg.obj;
		      if (QuabevikBannerAd.URL == null) {
		        banner.listener.onReceiveFailed(banner, 501);
		        return;
		      }
		    }
		    String adress = banner.getUrlAddress(banner.mCID, banner.mSize, 
		      banner.mWidth, banner.mHeight);
		    if (banner.mLog != null) {
		      banner.mLog.log("adress-url:" + adress);
		    }
		    // The address above was built while mHeight was still 0; only the loader sees the
		    // default height.
		    if (banner.mHeight == 0) {
		      banner.mHeight = banner.bannerDefinitionHeight;
		    }
		    banner.requestJSON = new LayoutLoader(banner.mContext, banner.mCID, adress, banner);
		    if (banner.isfullAd) {
		      banner.requestJSON.limitRetries(1);
		    }
		    banner.requestJSON.screenWidth = banner.mWidth;
		    banner.requestJSON.screenHeight = banner.mHeight;
		    banner.requestJSON.screenType = banner.bannerDefinitionHeight;
		    banner.requestJSON.screenScale = banner.screenDefinitionHeight;
		    // When both sizes are positive, the requested height and ScreenConfig.limitSize
		    // replace the defaults set just above.
		    if ((banner.mWidth > 0) && (banner.mHeight > 0)) {
		      banner.requestJSON.screenType = banner.mHeight;
		      banner.requestJSON.screenScale = ScreenConfig.limitSize;
		    }
	    }catch(Exception e){
	    	
	    }
	}
}
