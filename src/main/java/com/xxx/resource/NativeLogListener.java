/*
 * Replays stored request lines: on creation it lists the files under the cache's loglistener
 * directory and, if there are any, starts a worker that takes them in order of the number parsed
 * from each name, largest first. Each file is read into a list of lines, one line is sent as a GET
 * via TrackingQueue.pingUrl per 100 ms pass, and the file is deleted once all its lines have been
 * taken. The worker ends when no files remain, when stop is called, or on an unexpected failure.
 */
package com.xxx.resource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 读取已存储的日志文件，由另一个线程逐行请求其中的链接
 *
 */
public final class NativeLogListener implements Runnable {

	private static NativeLogListener instance;

	public static NativeLogListener getInstance() {
		if (instance == null) {
			instance = new NativeLogListener();
		}
		return instance;
	}

	private File[] files;
	private boolean running = true;
	private ArrayList pendingLines = new ArrayList();
	private Thread worker;
	private String currentName;
	private ArrayList timestamps;

	/**
	 * The worker is started only when the directory holds at least one file; otherwise the
	 * instance stays idle.
	 */
	private NativeLogListener() {
		try {
			File directory = new File(CacheStorage.getInstance().getRootDir(),
					"loglistener");
			if (directory.exists() && directory.isDirectory()) {
				files = directory.listFiles();
				if (files.length > 0) {
					running = true;
					worker = new Thread(this);
					worker.start();
				}
			}
		} catch (Exception ex) {}
	}

	/**
	 * 停止共享资源
	 */
	public final void stop() {
		try {
			pendingLines.clear();
			if (timestamps != null) {
				timestamps.clear();
			}
			if (files != null) {
				files = null;
			}
			running = false;
			if (worker != null) {
				worker.interrupt();
			}
			worker = null;
			instance = null;
		} catch (Exception ex) {}
	}

	@Override
	public final void run() {
		while (running) {
			try {
				if (timestamps == null) {
					// sort file timestamps in descending order
					timestamps = new ArrayList();
					// Insertion sort, descending: each value goes before the first element it is
					// greater than or equal to, so names 5, 9, 7 give 9, 7, 5.
					for (final File file : files) {
						long timestamp = DeviceUtil
								.toLongOrZero(file.getName());
						if (timestamps.size() == 0) {
							timestamps.add(timestamp);
						} else {
							boolean inserted = false;
							int tmpSize = timestamps.size();
							for (int i = 0; i < tmpSize; i++) {
								if (timestamp >= (Long) timestamps.get(i)) {
									timestamps.add(i, timestamp);
									inserted = true;
									break;
								}
							}
							if (inserted == false) {
								timestamps.add(timestamp);
							}
						}
					}
				}
				if (pendingLines.size() == 0) {
					// The previous file is deleted only after all its lines have been taken, so a
					// stop in the middle of a file leaves that file in place.
					if (currentName != null) {
						CacheStorage.getInstance().deleteEntry("loglistener",
								currentName);
					}
					if (timestamps.size() > 0) {
						long ret = (Long) timestamps.remove(0);
						currentName = Long.toString(ret);
						DeviceUtil.logMessage("NatLogListener curFileName=" + currentName);
						String queueLine = CacheStorage.getInstance().readString("loglistener",
								currentName);
						if (queueLine != null && queueLine.length() > 0) {
							String[] lines = queueLine.split("\n");
							for (int i = 0; i < lines.length; i++) {
								if (lines[i] != null)
									pendingLines.add(lines[i]);
							}
						}
					} else {
						running = false;
					}
				} else {
					String url = (String) pendingLines.remove(0);
					// Requests are sent directly, not through TrackingQueue's worker; a line that is no
					// URL is skipped.
					try {
						TrackingQueue.pingUrl(url);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The pause applies to every pass, including the passes that switch files.
				Thread.sleep(100);
			} catch (Exception e) {
				// Any other failure stops the whole listener with the remaining lines unsent.
				running = false;
			}

		}
	}
}
