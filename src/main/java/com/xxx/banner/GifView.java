/*
 * Plays an animated GIF as a Movie, taking its bytes from CacheStorage or from a GifDownloadThread
 * and handing them to a GifLoadHandler, which fills in the movie, duration and buffer fields.
 * onDraw then picks the frame from elapsed uptime and invalidates itself each time, so drawing
 * repeats while a movie is set.
 */
package com.xxx.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import com.xxx.resource.CacheStorage;
import com.xxx.resource.ResultCallback;

import java.io.InputStream;

public final class GifView extends View {
	ResultCallback callback;
	String url;
	boolean drawToBackground;
	InputStream stream;
	Movie movie;
	private long startTime;
	int duration;
	int frameWidth;
	int frameHeight;
	int offsetX;
	int offsetY;
	Bitmap buffer;
	Canvas bufferCanvas;
	int retries;

	public GifView(Context context, String url, String assetPath, String cacheKey, boolean drawToBackground) {
		super(context);
		this.url = url;
		this.drawToBackground = drawToBackground;

		String key = cacheKey;
		String address = assetPath;
		GifView view = this;
		// The handler binds to the constructing thread's looper, so decoding and layout run there
		// even when the bytes come from the download thread.
		Handler handler = new GifLoadHandler(view);
		InputStream cached;
		if ((cached = CacheStorage.getInstance().openStream(view.url, key)) != null) {
			Message message;
			(message = new Message()).obj = cached;
			message.arg1 = -1;
			handler.sendMessage(message);
		} else {
			GifDownloadThread thread;
			(thread = new GifDownloadThread(view, address, key, handler)).start();
		}
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		if (this.movie != null) {
			long now = SystemClock.uptimeMillis();
			if (this.startTime == 0L) {
				this.startTime = now;
			}

			// A zero duration would make the modulo below divide by zero, so it falls back to 100
			// ms.
			if (this.duration == 0) {
				this.duration = 100;
			}

			// Elapsed time wraps within one loop: 2350 ms elapsed over a 1000 ms movie gives frame
			// time 350.
			int time = (int) ((now - this.startTime) % this.duration);
			this.movie.setTime(time);
			if (this.drawToBackground) {
				this.bufferCanvas.setBitmap(this.buffer);
				this.movie.draw(this.bufferCanvas, 0.0F, 0.0F);
				this.setBackgroundDrawable(new BitmapDrawable(this.getResources(), this.buffer));
			} else {
				this.movie.draw(canvas, 0.0F, 0.0F);
			}

			this.invalidate();
		}

		super.onDraw(canvas);
	}
}
