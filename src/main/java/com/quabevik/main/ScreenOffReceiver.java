/*
 * Pauses the held player's video when it receives ACTION_SCREEN_OFF and ignores every other
 * broadcast action. The player is given at construction and never changes.
 */
package com.quabevik.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Pauses the player's video when the screen turns off.
 */
final class ScreenOffReceiver extends BroadcastReceiver {
	private QuabevikMediaPlayer player;

	ScreenOffReceiver(QuabevikMediaPlayer player) {
		this.player = player;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			player.pauseVideo();
		}
	}
}
