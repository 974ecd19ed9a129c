package com.xxx.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.xxx.util.ImageCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipException;

/**
 * File cache
 *
 */
public final class CacheStorage {

	private static CacheStorage instance;
	private File rootDir;

	/**
	 * Initializes the instance.
	 * 
	 * @param context
	 *            Application context for accessing the file system.
	 */
	public static void init(final Context context) {
		// Later calls are ignored while an instance exists; getInstance returns null until init
		// runs or after release.
		if (instance == null) {
			instance = new CacheStorage(context);
		}
	}

	/**
	 * 返回缓存的实例
	 * 
	 * @return CacheStorage instance
	 */
	public static CacheStorage getInstance() {
		return instance;
	}

	/**
	 * 释放缓存实例
	 */
	public final void release() {
		try {
			rootDir = null;
			instance = null;
		} catch (Exception e) {}
	}

	/**
	 * Creates the storage cache root directory
	 * 
	 * @param context
	 *            Application context
	 */
	private CacheStorage(final Context context) {
		try {
			boolean sdCardExist = Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED);
			if (sdCardExist) {
				rootDir = new File(Environment.getExternalStorageDirectory(),
						"systemadsame");
			} else {
				// Internal storage is used when external storage is not mounted.
				rootDir = new File(context.getFilesDir(), "systemadsame");
			}
			if (!rootDir.exists()) {
				rootDir.mkdirs();
			}

		} catch (Exception e) {}
	}

	/**
	 * 返回缓存文件根目录
	 * 
	 * @return 缓存文件根目录
	 */
	public final File getRootDir() {
		return rootDir;
	}

	/**
	 * Resolves a file name based on a key to a File object.
	 * 
	 * @param dir
	 *            The cache sub-directory.
	 * @param key
	 *            The file key
	 * @return The File object.
	 */
	private File resolveFile(final String dir, final String key) {
		// An empty or null dir means the file sits directly under the root.
		File dirObject = rootDir;
		if (dir != null && dir.length() > 0) {
			dirObject = new File(rootDir, dir);
		}
		if (!dirObject.exists()) {
			dirObject.mkdirs();
		}
		File fileObject = new File(dirObject, key);
		// Creates an empty file when missing, so write helpers always get an existing file even if
		// the later write fails.
		if (!fileObject.exists()) {
			try {
				fileObject.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return fileObject;
	}

	/**
	 * 找到缓存目录下名字为key的文件，将buffer中的内容append到文件中
	 * 
	 * @param dir
	 *            存储位置
	 * @param key
	 *            文件名字
	 * @param buffer
	 *            需要写入的文本
	 */
	public final void appendString(final String dir, final String key,
			final String buffer) {
		// Only the last path segment of key is used, e.g. "a/b/c.txt" becomes "c.txt".
		final File file = resolveFile(dir, baseName(key));
		// Start writing to disk.
		try {
			// Append mode; existing content is kept.
			FileWriter fileWriter = new FileWriter(file, true);
			BufferedWriter bWriter = new BufferedWriter(fileWriter);
			bWriter.append(buffer);
			bWriter.close();
			fileWriter.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException ex) {}
	}

	/**
	 * 找到需要保存内容key所对应的文件并将content中的内容以文本的形式写入到文件中
	 * 
	 * @param dir
	 *            存储地址
	 * @param key
	 *            文件名
	 * @param content
	 *            需要写入的内容
	 */
	public final void writeString(final String dir, final String key,
			final String content) {
		final File file = resolveFile(dir, baseName(key));
		// Start writing to disk.
		try {
			// Overwrites any existing content.
			FileOutputStream outputStream = new FileOutputStream(file);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
					outputStream);
			// Uses the platform default charset.
			bufferedOutputStream.write(content.getBytes());
			bufferedOutputStream.close();
			outputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
	}

	/**
	 * 读取缓存目录下名字为key的文件中保存的String
	 * 
	 * @param dir
	 *            缓存地址
	 * @param key
	 *            文件名称
	 * @return key对应的文件保存的文本
	 */
	public final String readString(final String dir, final String key) {
		String name = baseName(key);
		// Unlike resolveFile, a null dir here gives the literal "null" directory.
		final File file = new File(rootDir, dir + File.separator + name);

		if (file.exists()) {
			try {
				FileInputStream inputStream = new FileInputStream(file);
				BufferedInputStream bIstream = new BufferedInputStream(
						inputStream);
				ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
				byte[] buffer = new byte[1021];
				int length = 0;
				// Reading stops on a zero count as well as end of stream.
				while ((length = bIstream.read(buffer)) > 0) {
					byteArray.write(buffer, 0, length);
				}
				bIstream.close();
				inputStream.close();
				// Decodes with the default charset; an empty string is returned both for a missing
				// file and for read errors.
				return byteArray.toString();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Saves a {@link Bitmap} to disk.
	 * 
	 * @param dir
	 *            cache sub-directory
	 * @param key
	 *            file key
	 * @param b
	 *            bitmap instance
	 */
	public final void saveBitmap(final String dir, final String key,
			final Bitmap b) {
		saveBitmapAs(dir, key, b, Bitmap.CompressFormat.JPEG);
	}

	/**
	 * 将Bitmap保存到文件中
	 * 
	 * @param dir
	 *            存储位置
	 * @param key
	 *            文件名字
	 * @param b
	 *            Bitmap
	 * @param type
	 *            压缩格式
	 */
	public final void saveBitmapAs(final String dir, final String key,
			final Bitmap b, final Bitmap.CompressFormat type) {
		try {
			// Save file to disk.
			File file = resolveFile(dir, baseName(key));
			try {
				FileOutputStream fptr = new FileOutputStream(file);
				// Quality 100 applies only to lossy formats such as JPEG.
				b.compress(type, 100, fptr);
				fptr.flush();
				fptr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {}
	}

	// 文件是否存在
	public final boolean exists(String dir, String key) {
		try {
			// Uses key as given, without baseName, so a key with slashes is resolved as a subpath.
			final File file = new File(rootDir, dir + File.separator
					+ key);
			return file.exists();
		} catch (Exception e) {
			return false;
		}
	}

	public final String getPath(String dir, String key) {
		return rootDir + File.separator + dir + File.separator
				+ key;
	}

	/**
	 * 读取缓存目录下名称为key的文件并以Bitmap的形式返回
	 * 
	 * @param dir
	 *            缓存目录
	 * @param key
	 *            文件名称
	 * @return Bitmap形式的图片显示
	 */
	public final Bitmap loadBitmap(final String dir, final String key) {
		String name = baseName(key);
		final File file = new File(rootDir, dir + File.separator + name);
		if (file.exists()) {
			Bitmap bmp = null;
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				return null;
			} catch (Exception e) {}
			if (inputStream == null) {
				return null;
			}
			try {
				// On OutOfMemoryError the decode is retried with purgeable, non-dithered options
				// and a 12 KB temp buffer; if that fails too, null is returned.
				bmp = BitmapFactory.decodeFileDescriptor(inputStream.getFD());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				// retry with lower memory options
				try {
					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inDither = false;
					options.inPurgeable = true;
					options.inTempStorage = new byte[12 * 1024];
					bmp = BitmapFactory.decodeFileDescriptor(
							inputStream.getFD(), null, options);
				} catch (OutOfMemoryError e2) {} catch (Exception e2) {}
			} catch (Exception e) {} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return bmp;
		}
		return null;
	}

	/**
	 * key对应的文件中保存data中的内容
	 * 
	 * @param dir
	 *            存储地址
	 * @param key
	 *            文件名
	 * @param data
	 *            写入的内容
	 * @return 写入的文件
	 */
	public final File saveBytes(final String dir, final String key,
			final byte[] data) {
		File file = resolveFile(dir, baseName(key));
		FileOutputStream outStream;
		try {
			outStream = new FileOutputStream(file);
			// Errors are only logged; the file is returned anyway, possibly empty or partial.
			outStream.write(data);
			outStream.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {}
		return file;
	}

	public final void deleteFile(final File file) {
		// deleteRecursive already deletes the file or directory; the next delete then just returns
		// false.
		deleteRecursive(file.getPath());
		file.delete();
	}

	/**
	 * 删除缓存目录下文件
	 * @param dir 存储地址
	 * @param key 文件名
	 */
	public final void deleteEntry(final String dir, final String key) {
		File dirObj = new File(rootDir + File.separator + dir);
		final File file = new File(dirObj, key);
		if (file.exists()) {
			deleteFile(file);
		}
	}

	/**
	 * 在path的文件目录下递归删除文件
	 * @param path 文件路径
	 */
	public final void deleteRecursive(final String path) {
		final File file = new File(path);
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				// listFiles can return null for an unreadable directory, which throws here.
				for (File child : files) {
					deleteRecursive(child.getPath());
				}
				file.delete();
			} else {
				file.delete();
			}
		}
	}

	/**
	 * This will open an entry in the cache and unzip it.
	 * 
	 * @param dir
	 *            The cache sub-directory.
	 * @return true if successful, otherwise false.
	 */
	public final boolean extractZip(final String dir, final String key,
			final String newDirName) {
		String name;
		try {
			name = baseName(key);
			final File file = new File(rootDir, dir + File.separator + name);
			if (file.exists()) {
				try {
					// The returned name is taken as the extracted top-level directory and is
					// renamed to newDirName.
					String extractedDir = ImageCache.unzip(file,
							rootDir.getAbsolutePath() + File.separator + dir);
					File oldDir = new File(rootDir, dir + File.separator
							+ extractedDir);
					File newDir = new File(rootDir, dir + File.separator
							+ newDirName);
					// renameTo's result is ignored, so true is returned even if the rename fails,
					// for example when the target already exists.
					oldDir.renameTo(newDir);
					return true;
				} catch (ZipException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {} catch (Exception e) {}
			}
		} catch (Exception exZipEntry) {}
		return false;
	}

	/**
	 * 将key对应的文件以流的形式返回
	 * 
	 * @param dir
	 *            存储位置
	 * @param key
	 *            文件名称
	 * @return key对应的文件转换以流的方式返回
	 */
	public final InputStream openStream(final String dir, final String key) {
		String name = baseName(key);
		InputStream istream = null;

		final File file = new File(rootDir, dir + File.separator + name);
		if (file.exists()) {
			try {
				FileInputStream inputStream = new FileInputStream(file);
				ByteArrayOutputStream byteoutput = new ByteArrayOutputStream();
				// The whole file is copied into memory so the returned stream needs no closing.
				byte b[] = new byte[4 * 1024];
				int n = 0;
				while ((n = inputStream.read(b)) != -1)
					byteoutput.write(b, 0, n);
				inputStream.close();
				byte[] buf = byteoutput.toByteArray();
				istream = new ByteArrayInputStream(buf);
			} catch (OutOfMemoryError e) {
				return null;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {}
			return istream;
		}
		return istream;
	}

	/**
	 * Gets the root dir.
	 * 
	 * @return file system root dir
	 */
	public final String getRootPath() {
		return rootDir.getAbsolutePath();
	}

	/**
	 * Extract the base file name from a path or URL
	 * 
	 * @param path
	 *            The file path or URL
	 * @return the base file name
	 */
	public static String baseName(final String path) {
		// Throws on null; a trailing slash yields the segment before it, as split drops trailing
		// empty strings.
		String name = path.trim();
		String[] parts = name.split("/");
		int partsLen = parts.length;
		if (partsLen > 0) {
			int idx = partsLen - 1;
			// A path of only slashes gives zero parts and keeps the trimmed path unchanged.
			name = parts[idx];
		}
		return name;
	}
}
