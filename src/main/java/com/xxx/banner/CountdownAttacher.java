/*
 * Adds VideoAdView's countdown text at the top right, level with the top edge of the centred
 * video. VideoAdView posts it 500 ms after the player reports prepared, once the video height has
 * been set.
 */
package com.xxx.banner;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.xxx.resource.DeviceUtil;

final class CountdownAttacher implements Runnable {
  private VideoAdView owner;
  
  CountdownAttacher(VideoAdView owner) {
    this.owner = owner;
  }
  
  public final void run() {
    FrameLayout.LayoutParams videoLayoutParams =
      (FrameLayout.LayoutParams) owner.player.getLayoutParams();
    int videoY = 0;
    // When the view is taller than the video, the video's top edge sits half the spare height
    // down, e.g. (600 - 400) / 2 = 100.
    if (owner.getHeight() > videoLayoutParams.height) {
      videoY = (owner.getHeight() - videoLayoutParams.height) / 2;
    }
    final FrameLayout.LayoutParams params =
      new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
          DeviceUtil.dpToPx(owner.context, 30));
    params.gravity = Gravity.RIGHT | Gravity.TOP;
    params.setMargins(10, 10, DeviceUtil.dpToPx(owner.context, 30), 10);
    params.topMargin = videoY;
    owner.addView(owner.timerText, params);
  }
}
