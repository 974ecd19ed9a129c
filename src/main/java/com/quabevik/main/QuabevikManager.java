/*
 * Static settings and teardown for the SDK: a debug flag read through getDebug, a fixed version
 * string, the publisher id handed to DomainFetchTask, and clear, which shuts down shared caches
 * and queues.
 */
package com.quabevik.main;

import com.xxx.layout.DomainFetchTask;
import com.xxx.resource.CacheStorage;
import com.xxx.resource.NativeLogListener;
import com.xxx.resource.TrackingQueue;
import com.xxx.util.ImageCache;

import java.util.Properties;

public class QuabevikManager {
	static Properties props=null;
	static String mType="";
	private static boolean debug=false;
	private final static String version = "1.4.2.5";
	
	public static String getNativateJSONName(){
		// Picks a bundled JSON path from mType, ignoring case; any other value, including the
		// initial one, gives null.
		if(mType.equalsIgnoreCase("video"))
			return "/com/xxx/file/test_video.json";
		else if(mType.equalsIgnoreCase("html5"))
			return "/com/xxx/file/test_html5.json";
		else
			return null;
	}
	
	public static void setDebug(boolean debug){
		QuabevikManager.debug=debug;
	}
	public static boolean getDebug(){
		return debug;
	}
	public static String getVersion(){
		return version;
	}

	/**
	 * 设置广告数据publisherID，用于服务器索引到广告数据
	 *
	 * @param pid 广告数据的publisherID
	 */
	public static void setPublishID(String pid){
		DomainFetchTask.publicId = pid;
	}
	
	public static void clear() {
		// All four shutdown steps share one try, so an exception in one step skips the steps after
		// it and is dropped.
		try {
			ImageCache.getInstance().recycleAll();
			CacheStorage.getInstance().release();
			NativeLogListener.getInstance().stop();
			TrackingQueue.getInstance().stop();
			System.gc();
		} catch (Exception e) {
			
		}

	}

}
