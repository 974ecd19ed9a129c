/*
 * Shows a bitmap taken from a memory cache or downloaded, and sends every result through a handler
 * so the view is only changed on that handler's thread. loadImage checks ImageCache and, on a
 * miss, starts an ImageDownloadThread that calls fetchBitmap and posts back through the same
 * handler, where ImageHandler picks setImageBitmap or setImageDrawable. The url field is the cache
 * identity shared with that thread, and retryCount is its attempt counter.
 */
package com.xxx.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.xxx.util.ImageCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class AsyncImageView extends ImageView {
	// View's state sets are protected; exposed here for ImageHandler
	static final int[] STATE_ENABLED = ENABLED_STATE_SET;
	static final int[] STATE_PRESSED_ENABLED = PRESSED_ENABLED_STATE_SET;

	final Handler handler = new ImageHandler(this);
	String url;
	int retryCount = 0;
	private int viewWidth;
	private int viewHeight;
	private BitmapListener listener;

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, String url) {
		super(context);
		this.url = url;
	}

	/**
	 * Pressed is added before enabled because StateListDrawable uses the first matching state set;
	 * a pressed view is also enabled, so the reverse order would never show the pressed bitmap.
	 */
	public final void setStateBitmaps(Bitmap normal, Bitmap pressed) {
		BitmapDrawable normalDrawable =
				new BitmapDrawable(this.getResources(), normal);
		BitmapDrawable pressedDrawable =
				new BitmapDrawable(this.getResources(), pressed);
		StateListDrawable states = new StateListDrawable();
		states.addState(View.PRESSED_ENABLED_STATE_SET, pressedDrawable);
		states.addState(View.ENABLED_STATE_SET, normalDrawable);
		this.setImageDrawable(states);
	}

	public final void loadImage(String url, String cacheKey) {
		Bitmap cached = ImageCache.getInstance().getBitmap(this.url, cacheKey, true);

		// A hit is posted, not set directly, so the bitmap is applied on the handler's thread
		// after this call returns.
		if (cached != null) {
			Message message;
			(message = new Message()).obj = cached;
			this.handler.sendMessage(message);
		} else {
			ImageDownloadThread thread;
			(thread = new ImageDownloadThread(this, url, cacheKey)).start();
		}

	}

	/**
	 * Returns null on any failure, including running out of memory, which the download thread
	 * counts as a failed attempt.
	 */
	Bitmap fetchBitmap(String address) {
		try {
			InputStream input = new URL(address).openStream();
			try {
				byte[] bytes = readBytes(input);
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			} finally {
				input.close();
			}

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private static byte[] readBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];

		int read;
		while ((read = inputStream.read(buffer, 0, 1024)) != -1) {
			byteBuffer.write(buffer, 0, read);
			byteBuffer.flush();
		}

		return byteBuffer.toByteArray();
	}

	@Override
	public final void setImageBitmap(Bitmap bm) {
		try {
			super.setImageBitmap(bm);
			// The listener only hears of bitmaps the superclass took without running out of
			// memory.
			if (this.listener != null) {
				this.listener.onBitmapLoaded(bm);
			}
		} catch (OutOfMemoryError e) {
			System.gc();
		}

	}

	@Override
	public final void setImageDrawable(Drawable drawable) {
		try {
			super.setImageDrawable(drawable);
		} catch (OutOfMemoryError e) {
			System.gc();
		}

	}

	@Override
	protected final void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
		}

		if (this.getWidth() > 0 && this.getHeight() > 0) {
			int width = this.getWidth();
			int height = this.getHeight();
			this.viewWidth = width;
			this.viewHeight = height;
		}

	}

	public final void setListener(BitmapListener listener) {
		this.listener = listener;
	}
}
