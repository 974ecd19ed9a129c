/*
 * Downloads a bitmap for an AsyncImageView, trying up to three times 30 seconds apart, then puts
 * it in ImageCache, posts it to the view's handler and saves it to CacheStorage.
 */
package com.xxx.banner;

import android.graphics.Bitmap;
import android.os.Message;

import com.xxx.resource.CacheStorage;
import com.xxx.util.ImageCache;

final class ImageDownloadThread extends Thread {
	private AsyncImageView view;
	private String url;
	private String cacheKey;

	ImageDownloadThread(AsyncImageView view, String url, String cacheKey) {
		this.view = view;
		this.url = url;
		this.cacheKey = cacheKey;
	}

	@Override
	public final void run() {
		this.view.retryCount = 3;

		while (this.view.retryCount > 0) {
			try {
				Bitmap bitmap = this.view.fetchBitmap(this.url);
				Message msg;
				if (bitmap != null) {
					this.view.retryCount = 0;
					ImageCache.getInstance().putBitmap(this.view.url, this.cacheKey, true, bitmap);
					msg = new Message();
					msg.obj = bitmap;
					this.view.handler.sendMessage(msg);
					// The extension is taken from the last dot: "a/b.png" saves as PNG, while
					// "a/b.jpg" or "b.png?x=1" use saveBitmap; with no dot, substring throws after
					// the post and the catch ends the loop.
					if (".PNG".equalsIgnoreCase(this.url.substring(this.url.lastIndexOf(".")))) {
						CacheStorage.getInstance()
								.saveBitmapAs(this.view.url, this.cacheKey, bitmap, Bitmap.CompressFormat.PNG);
					} else {
						CacheStorage.getInstance().saveBitmap(this.view.url, this.cacheKey, bitmap);
					}
				} else {
					this.view.retryCount--;
					Thread.sleep(30000L);
				}
			} catch (Exception e) {
			}
		}

	}
}
