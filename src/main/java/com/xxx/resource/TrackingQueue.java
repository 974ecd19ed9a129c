package com.xxx.resource;

import com.quabevik.main.QuabevikBannerAd;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 事件统计队列，用于尽量保持请求发送的顺序性
 *
 */
public final class TrackingQueue implements Runnable {

	private static TrackingQueue instance;

	/**
	 * Unsynchronized lazy creation; the first call also starts the worker thread.
	 */
	public static TrackingQueue getInstance() {
		if (instance == null) {
			instance = new TrackingQueue();
		}
		return instance;
	}

	/**
	 * List shared between callers and the worker, each call locked.
	 */
	private List queue = Collections.synchronizedList(new ArrayList());
	private Thread worker;
	private boolean running = true;

	private TrackingQueue() {
		running = true;
		worker = new Thread(this);
		worker.start();
	}

	public final void stop() {
		try {
			queue.clear();
			running = false;
			// Interrupt wakes a worker blocked in wait or sleep; with running false its loop then
			// ends.
			worker.interrupt();
			instance = null;
		} catch (Exception e) {}
	}

	/**
	 * 将url链接添加到队列中等待请求
	 * 
	 * @param arrayUrl
	 *            需要请求的http链接列表
	 */
	public final void enqueue(ArrayList arrayUrl) {
		// Elements are cast to String, so a non-String element throws ClassCastException and the
		// rest are not added.
		for (String url : (ArrayList<String>) arrayUrl) {
			queue.add(url);
		}
		// notify needs the worker's monitor held, else IllegalMonitorStateException.
		synchronized (worker) {
			worker.notify();
		}
	}

	@Override
	public final void run() {
		while (running) {
			try {
				if (queue.size() > 0) {
					String url = (String) queue.remove(0);
					QuabevikBannerAd.TestTrackCount++;
					pingUrl(url);
					// Spaces requests at least 100 ms apart.
					Thread.sleep(100);
				} else {
					synchronized (worker) {
						// Checked again under the lock, so a notify sent after the first check
						// is not missed.
						if (queue.size() == 0) worker.wait();
					}
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * 发送GET请求，忽略响应
	 * 
	 * @param urlString
	 *            需要请求的http链接
	 * @return 空字符串
	 * @throws IOException
	 */
	public static String pingUrl(String urlString) throws IOException {
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(6 * 1000);
		conn.setReadTimeout(6 * 1000);
		try{
		// Getting the response code sends the request; failures are ignored.
		conn.getResponseCode();}catch(Exception e){}
		conn.disconnect();
		return "";
	}

}
