/*
 * Polls once per second: each run sends message 17 to uiHandler, then reschedules
 * player.progressUpdater on the same handler.
 */
package com.quabevik.main;

final class ProgressUpdater implements Runnable
{
  private QuabevikMediaPlayer player;
  ProgressUpdater(QuabevikMediaPlayer player)
  {
    this.player = player;
  }

  public final void run()
  {
    player.uiHandler.sendEmptyMessage(17);
    player.uiHandler.postDelayed(player.progressUpdater, 1000L);
  }
}
