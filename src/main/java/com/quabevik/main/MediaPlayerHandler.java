/*
 * Applies download progress to the player on the handler's thread: message 1 stores the total
 * size, 2 shows the loaded share, 3 hides the loading layout and plays the downloaded file, and 4
 * plays the cached file.
 */
package com.quabevik.main;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.File;
import java.text.DecimalFormat;

final class MediaPlayerHandler extends Handler {
	private QuabevikMediaPlayer player;

	MediaPlayerHandler(QuabevikMediaPlayer quabevikMediaPlayer) {
		this.player = quabevikMediaPlayer;
	}

	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			this.player.totalSize = ((Integer) msg.obj).intValue();
			break;
		case 2:
			int i = ((Integer) msg.obj).intValue();
			// e.g. 512 of a total of 2048 shows as 25.0%.
			double percent = (double) i / this.player.totalSize;
			DecimalFormat format = new DecimalFormat("0.0%");
			this.player.loadPercentText
					.setText(format.format(percent));
			break;
		case 3:
			this.player.loadingLayout.setVisibility(View.GONE);
			File file;
			file = (File) msg.obj;
			this.player.startPlayback(file);
			break;
		case 4:
			this.player.startPlayback(this.player.cacheFile);
			break;
		}
	}

}
