/*
 * Loops for as long as the banner stays attached, posting a CountDownUpdater to the activity's UI
 * thread about once a second; the updater, not this loop, advances seconds.
 */
package com.quabevik.main;

import android.app.Activity;

final class CountDownTask
  implements Runnable
{

  final QuabevikBannerAd banner;
  
  int seconds;
  
  CountDownTask(QuabevikBannerAd banner){
	  this.banner = banner;
	  seconds = 0;
  }
  
  public final void run() {
	    while (banner.isAttachedFromWindow) {
	      try {
	    	  ((Activity)banner.mContext).runOnUiThread(new CountDownUpdater(this));
	    	  
	    	  Thread.sleep(1000L);
	    	  System.out.println("second=" + seconds);
	      } catch (Exception localException) {
	    	  
	      }
	    }
  }
}
