/*
 * Sends message 18 to the player's UI handler, then schedules the player's hideControlsTask to run
 * five seconds later.
 */
package com.quabevik.main;

final class DelayedMessageTask implements Runnable {
	private QuabevikMediaPlayer player;

	DelayedMessageTask(QuabevikMediaPlayer player) {
		this.player = player;
	}

	public final void run() {
		this.player.uiHandler.sendEmptyMessage(18);
		this.player.uiHandler.postDelayed(this.player.hideControlsTask, 5000L);
	}
}
