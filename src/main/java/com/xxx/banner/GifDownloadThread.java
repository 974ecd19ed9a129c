/*
 * Downloads GIF bytes on a background thread, stores them in CacheStorage under the view's url and
 * the cache key, the pair GifView reads when it is created later, and posts them to the handler as
 * a ByteArrayInputStream for decoding.
 */
package com.xxx.banner;

import android.os.Handler;
import android.os.Message;

import com.xxx.resource.CacheStorage;
import com.xxx.resource.DeviceUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

final class GifDownloadThread extends Thread {
	private GifView view;
	private String address;
	private String cacheKey;
	private Handler handler;

	GifDownloadThread(GifView view, String address, String cacheKey, Handler handler) {
		this.view = view;
		this.address = address;
		this.cacheKey = cacheKey;
		this.handler = handler;
	}

	@Override
	public final void run() {
		try {
			this.view.retries = 3;

			while (this.view.retries > 0) {
				InputStream input = new URL(this.address).openStream();
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];

				int read;
				while ((read = input.read(buffer)) != -1) {
					output.write(buffer, 0, read);
				}
				input.close();

				byte[] bytes = output.toByteArray();
				ByteArrayInputStream result = new ByteArrayInputStream(bytes);
				DeviceUtil.logMessage(this.view.retries + " request bitmap=" + result);
				if (bytes != null) {
					CacheStorage.getInstance().saveBytes(this.view.url, this.cacheKey, bytes);
				}

				// Zeroing the shared counter ends the loop after one successful pass; an exception
				// anywhere leaves through the outer catch, so no message is posted then.
				this.view.retries = 0;
				Message message;
				(message = new Message()).obj = result;
				this.handler.sendMessage(message);
			}
		} catch (Exception e) {
		}

	}
}
