/*
 * Handles UI messages for the player screen on the handler's thread. Message 17 refreshes the seek
 * bar and both time labels from the media player's current position. Message 18 hides or shows the
 * control bar depending on playRequested, and message 19 closes the screen. Every branch reads or
 * writes fields of the one player passed in at construction.
 */
package com.quabevik.main;

import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;

final class PlayerHandler extends Handler
{
  private QuabevikMediaPlayer player;
  PlayerHandler(QuabevikMediaPlayer cdsameMediaPlayer)
  {
    player = cdsameMediaPlayer;
  }
 
  public final void handleMessage(Message message)
  {
    super.handleMessage(message);
    switch (message.what)
    {
    case 18:
    	// When playback has been requested, hiding also removes any pending hideControlsTask from
    	// uiHandler so it cannot fire later. Otherwise the bar is only shown.
    	if (player.playRequested) {
    		/* Hide controls */
    		player.controlsVisible = false;
    		player.controlBar.setVisibility(View.GONE);
    		player.uiHandler.removeCallbacks(player.hideControlsTask);
    	} else {
    		player.controlsVisible = true;
    		player.controlBar.setVisibility(View.VISIBLE);
    	}

    	break;
	    case 17: {
	      // Refreshes only while a player exists and is actually playing. Setting playRequested
	      // here means a later message 18 will hide the controls instead of showing them.
	      if (player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
	        player.playRequested = true;
	        player.position = player.mediaPlayer.getCurrentPosition();
	
	        player.seekBar.setProgress(player.timeToProgress(player.position));
	        player.currentTimeText.setText(QuabevikMediaPlayer.formatTime(player.position, "mm:ss"));
	        player.totalTimeText.setText(QuabevikMediaPlayer.formatTime(player.duration, "mm:ss"));
	      }
	      break;
	    }
	    case 19:
			player.finish();
			Settings.System.getInt(player.getContentResolver(), 
					Settings.System.ACCELEROMETER_ROTATION, 0);
			break;
    }
  }
}
