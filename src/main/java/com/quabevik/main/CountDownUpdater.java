/*
 * Shows the interval minus elapsed seconds, then increments them: with interval 5, the third tick
 * shows "3s"; nothing changes without a view.
 */
package com.quabevik.main;

final class CountDownUpdater
  implements Runnable
{
  private CountDownTask parent;

  CountDownUpdater(CountDownTask parent){
	  this.parent = parent;
  }

  public final void run() {
    if (parent.banner.countDownView != null)
      parent.banner.countDownView.setText(String.valueOf(parent.banner.bannerFull.getInterval() - parent.seconds++) + "s");
  }
}
