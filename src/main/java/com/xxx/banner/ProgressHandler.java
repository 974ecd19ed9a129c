/*
 * Each tick sends the remaining playback time as arg1 to positionHandler and schedules the next
 * tick, message 257, a second later.
 */
package com.xxx.banner;

import android.os.Handler;
import android.os.Message;

final class ProgressHandler extends Handler {

	private VideoView video;

	ProgressHandler(VideoView video) {
		super();
		this.video = video;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		try {
			Message msg2 = new Message();
			int position = this.video.player.getCurrentPosition();
			int remaining = this.video.duration;
			// Duration 30000 and position 12500 give 17500; a position past the end clamps to 0.
			if ((remaining -= position) < 0) {
				remaining = 0;
			}

			msg2.arg1 = remaining;
			this.video.positionHandler.sendMessage(msg2);
			this.video.progressHandler.sendEmptyMessageDelayed(257, 1000L);
		} catch (Exception e) {
		}

	}
}
