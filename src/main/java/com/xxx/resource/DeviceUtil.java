/*
 * Static helpers for an Android app. They classify the active network, read and cache device
 * identifiers (package name, operator code, MAC address, IMEI), and substitute those identifiers
 * into URL macros, either raw or as MD5 hex. Identifier getters store their first usable result in
 * static fields, so later calls skip the system lookup. getMacAddress tries the sys files first
 * and falls back to WifiManager. replaceMacros and replaceMacrosWithFlags consume these getters
 * and md5, while the other helpers parse numbers leniently, launch SMS and mail intents, build
 * dialogs, load asset bitmaps, convert units and start a FileDownloader thread.
 */
package com.xxx.resource;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 设备、网络相关的工具 包含了判断网络的连接信息，网络类型，获取设备的一些信息，设备的唯一标识信息等，以及一些工具
 */
public class DeviceUtil {

	public static boolean debugEnabled = false;
	/**
	 * Process-wide caches: a getter fills its field on first lookup and later returns it without
	 * asking the system again.
	 */
	private static String packageName = null;
	private static String subscriberId = null;
	private static String operatorType = null;
	private static String macAddress = null;
	private static String wifiMacAddress = null;
	

	/**
	 * Starts as "" rather than null so that getImei's isEmpty check runs the lookup on the first
	 * call; it can later hold null if telephony returns no id.
	 */
	private static String deviceId = "";

	/**
	 * 调试日志入口，当前不输出任何内容
	 * 
	 * @param msg
	 *            要显示的消息
	 */
	public static void logMessage(String msg) {
	}

	/**
	 * 把字符串转换为 long 型,如果有异常 则默认返回 0
	 * 
	 * @param s
	 *            字符串
	 */
	public static long toLongOrZero(String s) {
		try {
			// Any parse failure yields 0, including null, blank or out-of-range text such as
			// "9223372036854775808", so a failure cannot be told apart from a real "0".
			return Long.parseLong(s);
		} catch (Exception e) {
			return 0L;
		}
	}

	/**
	 * 把字符串转换为整数,如果有异常 则默认返回 0
	 * 
	 * @param s
	 *            字符串
	 */
	public static int toIntOrZero(String s) {
		try {
			// Same contract as toLongOrZero, for int: "12" gives 12, while "1.5" or "3000000000"
			// gives 0.
			return Integer.parseInt(s);
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * 发短信
	 * 
	 * @param context
	 * @param senderName
	 *            接受者的名字
	 * @param messageBody
	 *            短信的内容
	 */
	public static void sendSms(Context context, String senderName, String messageBody) {
		try {
			// The recipient goes in the "address" extra rather than in the URI; any failure, such
			// as no app handling the intent, is swallowed without notice.
			Uri uri = Uri.parse("smsto:");
			Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
			sendIntent.putExtra("address", senderName);
			sendIntent.putExtra("sms_body", messageBody);
			sendIntent.setType("vnd.android-dir/mms-sms");
			context.startActivity(sendIntent);
		} catch (Exception e) {
		}
	}

	/**
	 * 发邮件
	 * 
	 * @param context
	 * @param subject
	 *            邮件主题
	 * @param message
	 *            邮件内容
	 * @param toAddress
	 *            收件人地址列表
	 * @param ccAddress
	 *            抄送人地址列表
	 * @param bccAddress
	 *            密送人的地址列表
	 */
	public static void sendEmail(Context context, String subject, String message, String[] toAddress, String[] ccAddress, String[] bccAddress) {
		// Failures are swallowed. Each recipient list is attached only when it is non-null.
		try {
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			if (toAddress != null) {
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, toAddress);
			}
			if (ccAddress != null) {
				emailIntent.putExtra(android.content.Intent.EXTRA_CC, ccAddress);
			}
			if (bccAddress != null) {
				emailIntent.putExtra(android.content.Intent.EXTRA_BCC, bccAddress);
			}
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
			// A chooser is shown so the user picks the mail app; the intent is only handed off,
			// and nothing is sent here.
			context.startActivity(Intent.createChooser(emailIntent,
					"\ufffd\ufffd\u0461\ufffd\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"));
		} catch (Exception e) {
		}
	}

	/**
	 * Builds and shows a dialog whose layout depends on the label count. One label becomes a
	 * neutral button; two become positive and negative; three become positive, neutral and
	 * negative. Four or more become a list, whose click reports the item index. The same listener
	 * serves every button, so it must tell them apart by its which argument. Returns null without
	 * showing anything when btnArray is null or empty.
	 */
	public static Dialog showAlertDialog(Context context, String[] btnArray, String message, String title,

	final DialogInterface.OnClickListener btnListener, int cancelBtnIndex) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		// 根据是数目来执行不同的操作
		if (btnArray == null || btnArray.length == 0) {
			return null;
		}
		// 初始化操作
		int btnCount = btnArray.length;

		if (btnCount == 1) {
			// 两种情况: 作为一个确定功能 或者作为一个提示功能
			builder.setNeutralButton(btnArray[0], btnListener);
		} else if (btnCount == 2) {
			// 两种情况: 作为一个传统的确定取消 或者作为一个提示功能(但是给了个选择)
			builder.setPositiveButton(btnArray[0], btnListener);
			builder.setNegativeButton(btnArray[1], btnListener);
		} else if (btnCount == 3) {
			// 传统的确认取消和修改
			builder.setPositiveButton(btnArray[0], btnListener);
			builder.setNeutralButton(btnArray[1], btnListener);
			builder.setNegativeButton(btnArray[2], btnListener);
		} else {
			builder.setItems(btnArray, btnListener);
		}
		return builder.show();
	}

	/**
	 * 获取连接网络的类型
	 * 
	 * @param ctx
	 *            活动的句柄
	 * @return 返回网络类型：0 表示没有网络，1 表示 WIFI 网络，2 表示 2G 网络，3 表示 3G 及以上网络，5 表示以太网
	 * 
	 */
	public static int getNetworkType(Context ctx) {
		// Stays 0 when no network is connected or when any lookup throws.
		int netType = 0;
		try {

			ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {

				String type = networkInfo.getTypeName();
				// Matched by type name; names other than WIFI, ETHERNET and MOBILE leave the
				// result at 0.
				if (type.equalsIgnoreCase("WIFI")) {
					netType = 1; // wifi
				} else if (type.equalsIgnoreCase("ETHERNET")) {
					netType = 5; // 以太网
				} else if (type.equalsIgnoreCase("MOBILE")) {
					// 获取手机特定属性
					int mobileNetTypeCode = 0;

					TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
					int networkType = tm.getNetworkType();
					// 为2G网络
					if (networkType == TelephonyManager.NETWORK_TYPE_GPRS || networkType == TelephonyManager.NETWORK_TYPE_EDGE
							|| networkType == TelephonyManager.NETWORK_TYPE_CDMA || networkType == TelephonyManager.NETWORK_TYPE_1xRTT
							|| networkType == TelephonyManager.NETWORK_TYPE_IDEN) {
						mobileNetTypeCode = 0;
					}
					// 为3G网络
					else if (networkType == TelephonyManager.NETWORK_TYPE_UMTS || networkType == TelephonyManager.NETWORK_TYPE_EVDO_0
							|| networkType == TelephonyManager.NETWORK_TYPE_EVDO_A || networkType == TelephonyManager.NETWORK_TYPE_HSDPA
							|| networkType == TelephonyManager.NETWORK_TYPE_HSUPA || networkType == TelephonyManager.NETWORK_TYPE_HSPA
							|| networkType == TelephonyManager.NETWORK_TYPE_EVDO_B || networkType == TelephonyManager.NETWORK_TYPE_EHRPD
							|| networkType == TelephonyManager.NETWORK_TYPE_HSPAP) {
						mobileNetTypeCode = 1;
					}
					// 为4G网络
					else if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
						mobileNetTypeCode = 2;
					}
					// Mobile types outside all three lists keep code 0 and are reported as 2. LTE
					// (code 2) is reported as 3, the same as 3G.
					switch (mobileNetTypeCode) {
					case 0:
						netType = 2;// 2G
						break;
					case 1:
						netType = 3;// 3G
						break;
					case 2:// 4G
						netType = 3;
						break;
					}
				}
			}
		} catch (Exception e) {

			logMessage("getNetWorkType exception=" + e.getMessage());
		}
		return netType;
	}

	/**
	 * 检查网络的连接情况
	 * 
	 * @param ctx
	 *            活动的句柄
	 * @return 网络连接(true ): 网络未连接(false )
	 */
	public static boolean isNetworkConnected(Context ctx) {
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo network = cm.getActiveNetworkInfo();
				if (network != null) {
					// Both the connected flag and the detailed state must agree, so a network that
					// is still connecting returns false.
					if (network.isConnected() && network.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	// 获取应用包名
	public static String getPackageName(Context context) {
		// A failed lookup caches "", which is non-null, so the lookup is never retried.
		if (packageName == null) {
			try {
				PackageManager packageManager = context.getPackageManager();
				PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
				packageName = packInfo.packageName;
				if (packageName == null) {
					packageName = "";
				}
			} catch (Exception e) {
				packageName = "";
			}
		}
		return packageName;
	}

	/**
	 * 通过读取设备文件来获取MacAddress
	 * 
	 */
	private static String readMacAddressFromSys() {
		// Reads the wlan0 address file first and the eth0 one only when that gives nothing, using
		// only the first read of up to 8192 bytes. Returns the trimmed text, "" when both are
		// empty, or null on any exception, such as an absent eth0 file.
		String mac = null;
		try {
			String str = "sys/class/net/wlan0/address";
			File file = new File(str);
			if (file.exists()) {
				// 打开文件
				InputStream in = new FileInputStream(file);
				byte[] records = new byte[8192];// 8kb的缓冲区
				int number = 0;
				if ((number = in.read(records)) > 0) {
					mac = new String(records, 0, number, "utf-8");
				}
				in.close();
			}
			Log.v("mac1", mac + "");
			if (mac == null || mac.length() == 0) {
				String str2 = "sys/class/net/eth0/address";
				InputStream in = new FileInputStream(str2);
				byte[] records = new byte[8192];// 8kb的缓冲区
				int number = 0;
				if ((number = in.read(records)) > 0) {
					mac = new String(records, 0, number, "utf-8");
				}
				in.close();
			}
			Log.v("mac2", mac + "");
			if (mac == null || mac.length() == 0)
				return "";
			// trim strips surrounding whitespace, such as a line break at the end of the file
			// content.
			return mac.trim();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 运营商类型获取
	 */
	public static String getOperatorType(Context context) {
		try {
			// Computed once; later calls return the cached code without querying telephony.
			if (operatorType == null) {
				// 移动运营商的类型
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				subscriberId = telephonyManager.getSubscriberId();
				if (subscriberId != null && subscriberId.length() > 0) {
					// Fixed prefixes of the subscriber id map to "3", "2" and "1", any other
					// non-empty id maps to "4", and a missing id maps to "5".
					if (subscriberId.startsWith("46000") || subscriberId.startsWith("46002")) {
						operatorType = "3";
					} else if (subscriberId.startsWith("46001")) {
						operatorType = "2";
					} else if (subscriberId.startsWith("46003")) {
						operatorType = "1";
					} else {
						operatorType = "4";
					}
				} else {
					operatorType = "5";
				}
			}
		} catch (Exception e) {
			// An exception, such as a SecurityException from a denied permission, also caches "5".
			operatorType = "5";
		}
		return operatorType;
	}

	/**
	 * macAddress获取：优先读取设备文件，失败时通过 WifiManager 获取，结果去掉冒号
	 */
	public static String getMacAddress(final Context context) {
		// Set only after a non-null MAC was found, so an earlier miss does not stick.
		if (macAddress != null)
			return macAddress;

		String readMacAddress = readMacAddressFromSys();

		// A null result (read error) and an empty result from the sys files both fall back to
		// WifiManager.
		final String mac = ((readMacAddress == null || readMacAddress.isEmpty()) ? getWifiMacAddress(context) : readMacAddress);
		// With no MAC found, "" is returned and the lookup is tried again on the next call.
		if (mac == null)
			return "";
		// Colons are removed before caching: "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
		macAddress = mac.replaceAll(":", "");
		return macAddress;
	}

	/**
	 * Returns the WifiInfo MAC with its colons kept. It is cached only when non-null, so a null
	 * result or an exception means the next call asks WifiManager again.
	 */
	private static String getWifiMacAddress(final Context context) {
		if (wifiMacAddress == null)
			try {
				final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				final WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();

				if (wifiInfo != null) {
					wifiMacAddress = wifiInfo.getMacAddress();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		return wifiMacAddress;
	}

	/**
	 * 加载asset的图片
	 */
	public static Bitmap loadAssetBitmap(Context context, String path) {
		try {
			AssetManager am = context.getAssets();
			InputStream is = am.open(path);
			try {
				// decodeStream yields null for data it cannot decode. The finally block closes the
				// stream on both paths, and a missing asset ends in the catch with null.
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 计算两个事件戳相差的天数,注意该方法不包括计算闰秒
	 * 
	 * @param t1
	 * @param t2
	 * @return 相差的天数
	 */
	public static long daysBetween(long t1, long t2) {
		// Holds milliseconds per day, 86,400,000.
		long seconds = 24 * 60 * 60 * 1000;
		// Each timestamp is truncated to a whole-day index before subtracting, so the result
		// counts day boundaries crossed, not full 24-hour spans: t1 = 86,400,000 and t2 =
		// 86,399,999 are 1 ms apart yet give 1 - 0 = 1.
		return t1 / seconds - t2 / seconds;
	}

	/**
	 * 判断了是否是数字
	 * 
	 * @param num
	 *            判断的数据
	 * @return 如果 是数字 则 返回 true,反之改返回 false
	 */
	public static boolean isInteger(String num) {
		try {
			// Only whole numbers in int range pass: "42" and "-7" give true, while "1.5", " 42",
			// null and "3000000000" give false.
			Integer.parseInt(num);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	public static String md5(String string) {
		try {
			byte[] hash;
			try {
				// Both checked exceptions are rethrown unchecked, but the outer catch turns them,
				// and a null input, into a null result.
				hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException("Huh, MD5 should be supported?", e);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("Huh, UTF-8 should be supported?", e);
			}

			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// Masking with 0xFF treats each byte as 0..255 (so -1 prints "ff"). Padding values
				// below 0x10 keeps two digits per byte (0x0a gives "0a"), for 32 lowercase
				// characters in all.
				if ((b & 0xFF) < 0x10)
					hex.append("0");
				hex.append(Integer.toHexString(b & 0xFF));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取设备IMEI
	 * 
	 * @param context
	 */
	public static String getImei(Context context) {
		// 获取手机IMEI
		if (TextUtils.isEmpty(deviceId)) {
			// Runs whenever the cached id is empty or null. A null id is stored and retried on the
			// next call, while an exception keeps the previous value.
			try {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				deviceId = tm.getDeviceId();

			} catch (Exception e) {

			}

		}
		return deviceId;
	}

	// 替换macros
	public static String replaceMacros(String url, Context ctx, int enscode) {

		// The braces are escaped because replaceAll treats its first argument as a regex; {ASUUID}
		// gets the colon-free MAC.
		String strResult = url.replaceAll("\\{ASUUID\\}", getMacAddress(ctx));

		// Returns the cached MAC if the call above found one.
		String mac = getMacAddress(ctx);
		String imei = getImei(ctx);
		// When ANDROID_ID is null or empty, its macro is left in place below.
		String androidid = android.provider.Settings.System.getString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		// enscode 0 substitutes raw values; any other value substitutes the MD5 hex of each value.
		if (enscode == 0) {
			if (!TextUtils.isEmpty(androidid)) {
				strResult = strResult.replaceAll("__ANDROIDID__", androidid);
			}

			// __IDFA__ is replaced even when no MAC was found, unlike the IMEI and ANDROID_ID
			// macros.
			strResult = strResult.replaceAll("__IDFA__", mac);
			if (!TextUtils.isEmpty(imei)) {
				// With no IMEI the macro stays in the url unchanged.
				strResult = strResult.replaceAll("__IMEI__", imei);
			}
			// __AKEY__ takes the package name straight from the Context, not the cached
			// getPackageName value.
			strResult = strResult.replaceAll("__AKEY__", ctx.getPackageName());

		} else {
			if (!TextUtils.isEmpty(androidid)) {
				strResult = strResult.replaceAll("__ANDROIDID__", DeviceUtil.md5(androidid));
			}

			strResult = strResult.replaceAll("__IDFA__", DeviceUtil.md5(mac));
			if (!TextUtils.isEmpty(imei)) {
				strResult = strResult.replaceAll("__IMEI__", DeviceUtil.md5(imei));
			}
			strResult = strResult.replaceAll("__AKEY__", DeviceUtil.md5(ctx.getPackageName()));

		}

		strResult = strResult.replaceAll("__OS__", "0"); // 操作系统标识固定为 0
		return strResult;
	}

	/**
	 * 替换url特定标识
	 * 
	 * @param url
	 *            需要替换的Url
	 * @param reportIgnoredFlag
	 *            忽略的标识符
	 * @param encode
	 *            为 1 时对替换值做 MD5
	 * @return 替换后的url
	 */
	public static String replaceMacrosWithFlags(String url, Context ctx, int reportIgnoredFlag, int encode) {

		// __OS__ is always set to "0". Each macro below is replaced unless its bit is set in
		// reportIgnoredFlag: 0x01 IMEI, 0x02 MAC, 0x08 ANDROID_ID, 0x10 device model. For a flag
		// of 0x03, only __ANDROIDID__ and __TERM__ are filled.
		String str = url.replaceAll("__OS__", "0");
		if ((reportIgnoredFlag & 0x01) != 0x01) {
			String imei = getImei(ctx);
			// 加密
			if (!TextUtils.isEmpty(imei)) {
				// encode == 1 hashes the value; any other encode value inserts it raw.
				str = str.replaceAll("__IMEI__", encode == 1 ? md5(imei) : imei);
			}
		}
		if ((reportIgnoredFlag & 0x02) != 0x02) {
			// Uses the WifiManager MAC with colons, not the colon-free value returned by
			// getMacAddress.
			String mac = getWifiMacAddress(ctx);
			// 加密
			if (!TextUtils.isEmpty(mac)) {
				str = str.replaceAll("__MAC__", encode == 1 ? md5(mac) : mac);
			}
		}
		if ((reportIgnoredFlag & 0x08) != 0x08) {
			String androidid = android.provider.Settings.System.getString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			if (!TextUtils.isEmpty(androidid)) {
				str = str.replaceAll("__ANDROIDID__", encode == 1 ? md5(androidid) : androidid);
			}
		}
		if ((reportIgnoredFlag & 0x10) != 0x10) {
			// The model name is URL-encoded because it can contain spaces; a null or empty model
			// gives "".
			str = str.replaceAll("__TERM__", urlEncode(android.os.Build.MODEL));
		}
		return str;
	}

	/**
	 * 转换成URL编码的
	 * 
	 * @param originalStr
	 */
	private static String urlEncode(String originalStr) {
		// Null or empty input returns "" without encoding.
		if ((originalStr == null) || (originalStr.equals(""))) {
			Log.d("toURLEncoded error:", originalStr);
			return "";
		}
		try {
			// The text is round-tripped through the platform default charset, then percent-encoded
			// as UTF-8; URLEncoder writes spaces as "+", so "Model X 1" becomes "Model+X+1".
			String strToEncode = new String(originalStr.getBytes(), "UTF-8");
			return URLEncoder.encode(strToEncode, "UTF-8");
		} catch (Exception e) {
			Log.e("toURLEncoded error:" + originalStr, e.getMessage());
		}
		return "";
	}

	/**
	 * 下载文件
	 * 
	 * @param strPath
	 *            下载的地址
	 * @param category
	 * @param filename
	 * @param handler
	 */
	public static void downloadFile(String strPath, String category, String filename, final Handler handler) {

		// Starts the download on a new thread and returns at once; the handler receives progress
		// and the result. The target path comes from CacheStorage for this category and filename.
		File itemFile = new File(CacheStorage.getInstance().getPath(category, filename));
		FileDownloader fDownloader = new FileDownloader(strPath, itemFile, handler);
		fDownloader.start();

	}

	public static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds the result: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
		// px.
		return (int) (dp * scale + 0.5f);
	}

}
