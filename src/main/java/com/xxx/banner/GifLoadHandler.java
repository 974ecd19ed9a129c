/*
 * Decodes the posted stream into a Movie on the handler's thread, then sizes the view: filling the
 * parent with an off-screen bitmap when drawing to the background, otherwise the movie's own size
 * centred in the frame. The view's callback hears only about a successful decode.
 */
package com.xxx.banner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.io.InputStream;

final class GifLoadHandler extends Handler {
	private GifView view;

	GifLoadHandler(GifView view) {
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		InputStream input = (InputStream) msg.obj;
		if (Build.VERSION.SDK_INT >= 11) {
			// Layer type 1 is View.LAYER_TYPE_SOFTWARE; the version check keeps the call off
			// releases before API 11, which lack it.
			this.view.setLayerType(1, null);
		}

		this.view.stream = input;
		this.view.movie = Movie.decodeStream(this.view.stream);
		this.view.duration = this.view.movie != null ? this.view.movie.duration() : 0;

		try {
			if (this.view.movie != null) {
				FrameLayout.LayoutParams params;
				if (this.view.drawToBackground) {
					this.view.bufferCanvas = new Canvas();
					this.view.buffer = Bitmap.createBitmap(this.view.movie.width(), this.view.movie.height(), Bitmap.Config.ARGB_8888);
					params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				} else {
					params = new FrameLayout.LayoutParams(this.view.movie.width(), this.view.movie.height(), Gravity.LEFT | Gravity.TOP);
					// Centres within the frame: frame width 320, movie width 200 and offsetX 10
					// give 10 + 60 = 70; integer division drops odd halves.
					params.leftMargin = this.view.offsetX + (this.view.frameWidth - this.view.movie.width()) / 2;
					params.topMargin = this.view.offsetY + (this.view.frameHeight - this.view.movie.height()) / 2;
				}

				this.view.setLayoutParams(params);
				if (this.view.callback != null) {
					this.view.callback.onResult(null);
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		this.view.invalidate();
		int arg1 = msg.arg1;
	}
}
