/*
 * Posts log text to the ad box's log URL with device info appended as a query string, off the main
 * thread. Type 1 sends the cached serverlog/log entry and deletes it once the response contains
 * OK; other types send the first argument and delete nothing.
 */
package com.quabevik.main;

import android.os.AsyncTask;

import com.xxx.resource.CacheStorage;
import com.xxx.util.ImageCache;

final class LogSendTask extends AsyncTask<String, String, String> {
	private int	logType	= 0;
	private QuabevikBannerAd banner;

	public LogSendTask(QuabevikBannerAd quabevikBannerAd, int type) {
		this.banner = quabevikBannerAd;
		this.logType = type;
	}

	private String sendLog(String... params) {
		String content = null;
		try {
			if (this.logType == 1) {
				content = CacheStorage.getInstance().readString("serverlog", "log");
			} else {
				content = params[0];
			}
			// Blank content sends nothing and returns an empty string; a null entry throws at trim
			// and also ends with an empty string.
			content = content.trim();

			if (content != null && content.length() > 0) {
				String deviceInfoStr = ImageCache.buildQueryString(ImageCache.getDeviceInfo(this.banner.mContext)).toString();
				String logURL = this.banner.mAdbox.logUrl + deviceInfoStr;
				QuabevikBannerAd.TestLogSendCount++;

				String response = ImageCache.postRequest(logURL, content);
				return response;
			}
		} catch (Exception e) {
		}
		return "";
	}

	protected final void onPostExecute(String result) {
		try {
			if (result.contains("OK")) {
				if ((1 == this.logType)
						&& (CacheStorage.getInstance() != null)) {
					CacheStorage.getInstance()
							.deleteEntry("serverlog", "log");
				}
			}
		} catch (Exception e) {
		}
	}

	protected final String doInBackground(String... params) {
		return sendLog(params);
	}

}
