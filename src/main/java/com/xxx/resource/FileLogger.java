/*
 * Appends timestamped, optionally tagged lines to a log file, only while the debug flag is on; the
 * file is located and created lazily on the first write.
 */
package com.xxx.resource;

import android.content.Context;
import android.os.Environment;

import com.quabevik.main.QuabevikManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 记录Log的文件，仅在调试模式下写入
 *
 */
public final class FileLogger {

	private File directory;
	private File logFile;
	private String tag;
	private String fileName;
	/**
	 * Static, so each new logger replaces the context used by all instances.
	 */
	private static Context context;

	public FileLogger(Context contex, String tag, String fileName) {
		this.context = contex;
		this.fileName = fileName;
		this.tag = tag;
	}

	/**
	 * 将msg中的内容写到相应的log文件中
	 * @param msg
	 */
	public final void log(final String msg) {
		if (QuabevikManager.getDebug() == false) {
			return;
		}

		// Resolved once per instance: external storage when mounted, else the app files directory,
		// each under quabevik/log.
		if (logFile == null) {
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			if (sdCardExist) {
				directory = new File(Environment.getExternalStorageDirectory(), "quabevik");
			} else {
				directory = new File(context.getFilesDir(), "quabevik");
			}
			if (!directory.exists()) {
				directory.mkdirs();
			}
			File dir = directory;
			if (3 > 0) {
				dir = new File(directory, "log");
			}
			if (!dir.exists()) {
				dir.mkdirs();
			}
			logFile = new File(dir, fileName);
			if (!logFile.exists()) {
				try {
					logFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		try {
			// Opened in append mode and closed after each entry, so every line reaches disk at
			// once; with tag net and message ok, a line is the timestamp, then ->, then net
			// followed by three spaces and ok, then CRLF.
			FileWriter fileWriter = new FileWriter(logFile, true);
			BufferedWriter bWriter = new BufferedWriter(fileWriter);
			// HH is the 24-hour clock, so entries of the morning and evening differ.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String t = df.format(new Date());
			bWriter.append(t + "->");
			if (tag != null && tag.length() > 0) {
				bWriter.append(tag + "   ");
			}
			bWriter.append(msg);
			bWriter.append("\r\n");
			bWriter.close();
			fileWriter.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
