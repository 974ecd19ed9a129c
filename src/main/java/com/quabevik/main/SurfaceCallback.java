/*
 * Ties playback to the SurfaceView's surface: each new surface prepares the video again, and
 * losing the surface while playing pauses it and keeps the position.
 */
package com.quabevik.main;

import android.view.SurfaceHolder;
import android.view.View;

final class SurfaceCallback
  implements SurfaceHolder.Callback
{
  
  private QuabevikMediaPlayer player;
  
  SurfaceCallback(QuabevikMediaPlayer player){
	  this.player = player;
  }

  public final void surfaceCreated(SurfaceHolder holder)
  {
    player.startPlayback(null);
  }

  public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
  }

  public final void surfaceDestroyed(SurfaceHolder surfaceHolder)
  {
    // The saved position lets onPrepared seek back once the next surface restarts playback; when
    // playRequested is false, the player is left as it is.
    if ((player.mediaPlayer != null) && (player.playRequested)) {
      player.mediaPlayer.pause();
      player.controlBar.setVisibility(View.VISIBLE);
      player.position = player.mediaPlayer.getCurrentPosition();
      player.stopControlTimers();
    }
  }
}
