/*
 * Deletes old cached resource files on a background thread, at most once every seven days,
 * tracking the last run under sysdata/delrescachelast. It walks only numeric folders under the
 * cache root and keeps solutionlog_ and .json files. A file is deleted when older than the ad
 * box's dropCache days.
 */
package com.quabevik.main;

import android.os.AsyncTask;

import com.xxx.resource.CacheStorage;
import com.xxx.resource.DeviceUtil;

import java.io.File;

final class CacheCleanTask extends AsyncTask<Object, Object, String> {
	private QuabevikBannerAd banner;

	CacheCleanTask(QuabevikBannerAd quabevikBannerAd) {
		this.banner = quabevikBannerAd;
	}

	private String cleanExpiredCache() {
		try {
			String lastTimeStr =
					CacheStorage.getInstance().readString("sysdata", "delrescachelast");
			// A missing or empty timestamp lets the clean run at once.
			if (lastTimeStr != null && lastTimeStr.length() > 0) {
				long lasttime = DeviceUtil.toLongOrZero(lastTimeStr);
				long diff = System.currentTimeMillis() - lasttime;
				// 86400000 ms is one day, so the clean is skipped for 604800000 ms after the last
				// one.
				if (diff < 86400000 * 7) { // 7天
					return "";
				}
			}

			File cacheDir = CacheStorage.getInstance().getRootDir(); // 缓存实际根路径
			// If the root cannot be listed, the exception is caught and the timestamp is not
			// written, so the next call tries again.
			for (File dirAppsame : cacheDir.listFiles()) {
				if (dirAppsame.isDirectory()) {
					String name = dirAppsame.getName();
					if (name.equals("serverlog")) {
						// 忽略server log
						continue;
					}
					if (!DeviceUtil.isInteger(name)) {
						continue;
					}
					File[] listFiles = dirAppsame.listFiles();
					if (listFiles == null) {
						continue;
					}
					for (File dirLog : listFiles) {
						String logName = dirLog.getName();
						if (logName.startsWith("solutionlog_")
								|| logName.endsWith(".json")) {
							// 忽略log和solution
							continue;
						}
						long filemodifyTime = dirLog.lastModified();
						long now = System.currentTimeMillis();
						// File age limit is dropCache days, e.g. dropCache 3 deletes files older
						// than 259200000 ms.
						if (now - filemodifyTime > 86400000
								* this.banner.mAdbox.dropCache) {
							// 删除x天之前的文件
							CacheStorage.getInstance().deleteFile(dirLog);
						}
					}
				}
			}

			// The timestamp is written only after the whole walk finishes.
			CacheStorage.getInstance()
					.writeString("sysdata", "delrescachelast",
							System.currentTimeMillis() + "");
		} catch (Exception e) {
		}
		// Returns null after a run and an empty string when skipped; this class does not use the
		// result.
		return null;

	}

	protected final String doInBackground(Object... params) {
		return cleanExpiredCache();
	}
}
