/*
 * Thread that fetches a URL with HTTP GET into a target file and reports to an optional Handler.
 * Message what 1 carries the content length (-1 when the server gives none), what 2 the cumulative
 * bytes written after each chunk, what 3 the finished File, and what 7 a failure with a null obj.
 * Callers construct it and call start(); all fields are set once in the constructor.
 */
package com.xxx.resource;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程中下载文件，并通过 Handler 通知进度和结果
 */
final class FileDownloader extends Thread {

	private String url;
	private File targetFile;

	private Handler handler;

	/**
	 * @param url
	 *            资源路径
	 * @param tarFile
	 *            资源存放文件
	 * @param handler
	 *            Handler处理类
	 */
	FileDownloader(String url, File tarFile, Handler handler) {
		this.url = url;
		this.targetFile = tarFile;

		this.handler = handler;

	}

	/**
	 * 下载并写入目标文件
	 */
	@Override
	public final void run() {
		try {
			// The 3-second limit applies only to connecting; no read timeout is set here.
			int downloadConnectionTimeout = 3000;
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			// 设置参数
			conn.setConnectTimeout(downloadConnectionTimeout);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setDefaultUseCaches(false);
			conn.setRequestProperty("Charset", "UTF-8");
			// Asks for an unencoded body so that the reported length matches the bytes written.
			conn.setRequestProperty("Accept-Encoding", "identity");

			// 判断结果是否正确
			int responseCode = conn.getResponseCode();
			// Any non-200 response is reported as a failure, what = 7.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				throw new IOException("HTTP " + responseCode);
			} else {
				int total = conn.getContentLength(); // 获取文件大小
				int cur = 0;
				// 收消息
				byte buf[] = new byte[4096];
				InputStream inStream = conn.getInputStream();

				// An existing file is replaced rather than appended to.
				if (targetFile.exists()) {
					targetFile.delete();
				}
				// The ad's cache folder may not exist yet.
				targetFile.getParentFile().mkdirs();
				targetFile.createNewFile();
				FileOutputStream outStream = new FileOutputStream(targetFile);
				// 通知文件大小
				if (handler != null) {
					Message success = new Message();
					success.what = 1;
					success.obj = total;
					handler.sendMessage(success);
				}

				// Each read takes at most 4096 bytes, so a 10,000-byte body sends at least three
				// what 2 messages, the last one carrying 10000.
				int length = 0;
				while ((length = inStream.read(buf)) != -1) {
					outStream.write(buf, 0, length);
					// 发送消息
					if (handler != null) {
						cur += length;

						if (handler != null) {
							Message loading = new Message();
							loading.what = 2;
							loading.obj = cur;
							handler.sendMessage(loading);
						}
					}
				}
				// 关闭流
				outStream.close();
				inStream.close();
				conn.disconnect();
				// 发送通知到主UI线程
				if (handler != null) {
					Message mm = new Message();
					mm.what = 3;
					mm.obj = targetFile;
					handler.sendMessage(mm);

				}
			}
		} catch (Exception ex) {
			// Any exception, including a timeout or the non-200 IOException above, lands here.
			DeviceUtil.logMessage("downloadFile Exception=" + ex.getMessage());

			if (handler != null) {
				Message mm = new Message();
				mm.what = 7;
				mm.obj = null;
				handler.sendMessage(mm);

			}
		}
	}
}
