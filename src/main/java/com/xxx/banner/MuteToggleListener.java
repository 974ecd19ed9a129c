/*
 * One click listener serves both the sound and mute buttons: it flips muted, and refreshMuteState
 * applies the change.
 */
package com.xxx.banner;

import android.view.View;

final class MuteToggleListener implements View.OnClickListener {
  private VideoAdView owner;
  
  MuteToggleListener(VideoAdView owner) {
    this.owner = owner;
  }
  
  public final void onClick(View arg0) {
    owner.muted = !owner.muted;
    owner.refreshMuteState();
  }
}
