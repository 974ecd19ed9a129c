/*
 * Shows the value in arg1 as whole seconds: integer division by 1000 turns 12500 into "12 s".
 */
package com.xxx.banner;

import android.os.Handler;
import android.os.Message;

final class CountdownHandler extends Handler {
  private VideoAdView owner;
  
  CountdownHandler(VideoAdView owner) {
    super();
    this.owner = owner;
  }
  
  public final void handleMessage(Message msg) {
    if (owner.timerText != null) {
      owner.timerText.setText(msg.arg1 / 1000 + " s");
    }
  }
}
