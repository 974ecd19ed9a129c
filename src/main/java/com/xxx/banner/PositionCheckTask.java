/*
 * Timer task that checks whether a playing, focused VideoView is still on screen, raising state 5
 * when it leaves and state 6 when a paused, out-of-view video comes back.
 */
package com.xxx.banner;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

import java.util.TimerTask;

final class PositionCheckTask extends TimerTask {
	private VideoView video;


	PositionCheckTask(VideoView video) {
		this.video = video;
	}

	@Override
	public final void run() {
		if (this.video.player != null && this.video.windowFocused) {
			int[] location = new int[2];
			this.video.getLocationOnScreen(location);
			int left = location[0];
			int top = location[1];
			// The view counts as gone once over 90% of it is past an edge: width 1000 on a
			// 1080-wide screen means left below -900 or above 1080 - 100 = 980.
			double widthLimit = this.video.getWidth() * 0.9;
			double heightLimit = this.video.getHeight() * 0.9;
			int screenHeight = 0;
			int screenWidth = 0;
			if (this.video.context != null) {
				WindowManager windowManager = (WindowManager)this.video.context.getSystemService(Context.WINDOW_SERVICE);
				Point size = new Point();
				windowManager.getDefaultDisplay().getSize(size);
				screenHeight = size.y;
				screenWidth = size.x;
			}

			// Without a context the screen size stays 0 and no check is made.
			if (screenHeight > 0 && screenWidth > 0) {
				if (left < -widthLimit || left > screenWidth - (this.video.getWidth() - widthLimit) ||
						top > screenHeight || top < -heightLimit || this.video.getWindowVisibility() == View.GONE) {
					// A video the user paused is left alone, so it is not resumed on return.
					if (!this.video.paused) {
						this.video.outOfView = true;
						this.video.stateListener.onStateChanged(5);
					}
					return;
				}

				if (this.video.paused && this.video.outOfView) {
					this.video.outOfView = false;
					this.video.stateListener.onStateChanged(6);
				}
			}

		}
	}
}
