/*
 * Runs control messages for VideoAdView on the handler's thread. Message 0 matches the sound and
 * mute buttons and the player volume to volumeLevel and then pauses. Message 1 restarts playback.
 * VideoAdView sends 0 from replay() and from player state 5, and sends 1 from state 6. Any
 * exception, for example from a null player or button, is swallowed and the message is dropped.
 */
package com.xxx.banner;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

final class ControlHandler extends Handler {
  private VideoAdView owner;
  
  ControlHandler(VideoAdView owner) {
    super();
    this.owner = owner;
  }
  
  public final void handleMessage(Message msg) {
    try {
      switch (msg.what) {
        case 0:
          {
            // A volumeLevel of 0 means muted; any other level applies the stored volume through
            // updateVolume.
            if (owner.volumeLevel == 0) {
              owner.muted = true;
              owner.soundButton.setVisibility(View.VISIBLE);
              owner.muteButton.setVisibility(View.GONE);
              owner.player.getPlayer().setVolume(0, 0);
            } else {
              owner.muted = false;
              owner.soundButton.setVisibility(View.GONE);
              owner.muteButton.setVisibility(View.VISIBLE);
              owner.updateVolume();
            }
            owner.player.pause();
          }
          break;
        case 1:
            owner.player.startPlayback();
            Log.e("restart","restart");
          break;
        default:
          break;
      }
    } catch (Exception ignored) {
    }
  }
}
