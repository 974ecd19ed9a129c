/*
 * Builds an AdPlan from a layout JSON document on a worker thread that the constructor starts, and
 * posts each attempt's result through LoaderHandler to the LayoutCallback. The text is held in
 * layoutJson. It is preloaded from the cache when the network type reads 0; otherwise it is
 * fetched over HTTP and cached, and the cached copy is used if the fetch fails. loadLayout turns
 * sys and option into plan-wide settings, then walks the box or full slots, their banner items and
 * each banner's slice creatives. A failed attempt clears layoutJson and retries after ten seconds
 * until maxRetryCount attempts have failed.
 */
package com.xxx.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.xxx.ads.AdCreative;
import com.xxx.ads.AdGroup;
import com.xxx.ads.AdItem;
import com.xxx.ads.AdPlan;
import com.xxx.ads.LabelStyle;
import com.xxx.ads.Setting;
import com.xxx.ads.TextStyle;
import com.xxx.resource.CacheStorage;
import com.xxx.resource.DeviceUtil;
import com.xxx.resource.FileLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Loads the layout JSON on a background thread, falling back to the cached copy
public class LayoutLoader implements Runnable {
	/**
	 * Read by LoaderHandler on the handler's thread; when it is null, results are dropped there.
	 */
	LayoutCallback callback;
	private String adId;
	private String url = null;
	private Handler handler;
	private String layoutJson = null;
	/**
	 * Volatile because stop() clears it from another thread while run() checks it between
	 * attempts.
	 */
	private volatile boolean running;
	private Context context;
	private FileLogger m_logger = null;
	private Thread thread;
	/**
	 * Failed attempts so far; compared with maxRetryCount (3 unless limitRetries changes it) after
	 * each null plan.
	 */
	private int retryCount;
	private int maxRetryCount;
	
	/**
	 * Screen size read during each parse to size the plan, each banner and full-screen creatives.
	 */
	public int screenWidth;
	public int screenHeight;
	public int screenScale;
	public int screenType;
	
	public LayoutLoader(Context context, String id, String url, LayoutCallback callback) {
		running = true;
		retryCount = 0;
		maxRetryCount = 3;
		
		// Handler's implicit no-arg constructor binds to the Looper of the constructing thread, so
		// callbacks run there and that thread needs a Looper.
		this.handler = new LoaderHandler(this);
		this.adId = id;
		this.url = url;
		this.callback = callback;
		this.context = context;
		layoutJson = null;
		// With network type 0 the cached layout is loaded up front, so the first attempt parses it
		// without the network; a missing cache leaves layoutJson null and the fetch still happens.
		if (DeviceUtil.getNetworkType(context)== 0){
			layoutJson = CacheStorage.getInstance().readString(id, LayoutLoader.DEFAULT_HEADER_NAME);
		}
		running = true;
		FileLogger logger = new FileLogger(context, LayoutLoader.class.getName(), id);
		m_logger = logger;
		m_logger.log(("cID=" + id));
		m_logger.log(("url=" + url));
		// The worker starts at the end of construction, after every field above is assigned.
		thread = new Thread(this);

		thread.start();
	}

	/**
	 * The interrupt cuts a pending ten-second sleep short, and the loop then sees running false
	 * and ends; an attempt already in progress still finishes and posts its result.
	 */
	public final void stop() {
		try
		{
			running = false;
			layoutJson = null;
			thread.interrupt();
			thread = null;
		}catch(Exception e){
			
		}
	}

	/**
	 * Only affects failures not yet counted, since the worker is already running; a value of 1 or
	 * less ends the loop after the first failure.
	 */
	public final void limitRetries(int count) {
		maxRetryCount = count;
	}
	
	/**
	 * Each pass posts its plan, null included, so the callback may see several nulls before a plan
	 * or before giving up; a non-null plan ends the loop. With the default 3, failures one and two
	 * each sleep 10 s and failure three returns, for at most three messages.
	 */
	public void run() {
		try {
			while (running) {
				AdPlan adPlan = loadLayout();

				Message message = new Message();
				message.obj = adPlan;
				handler.sendMessage(message);

				if (adPlan == null) {
					try {
						// Cleared so the next attempt fetches over the network again instead of
						// reparsing the same text.
						layoutJson = null;
						retryCount++;
						if (retryCount >= maxRetryCount) {
							running = true;
							return;
						} else {
							if (maxRetryCount > 1) {
								Thread.sleep(10000);
							} else {
								running = false;
							}
						}
					} catch (InterruptedException interruptedexception) {
						// An interrupt from stop() lands here; the loop condition then decides
						// whether another attempt runs.
						interruptedexception.printStackTrace();
					}
				} else {
					running = false;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the body stream only for HTTP 200, with 3-second connect and read timeouts; any
	 * other status or any exception yields null. The caller owns the returned stream.
	 */
	public static InputStream openStream(String address) {
		try {
			URL url = new URL(address);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(3000);
			urlConnection.setReadTimeout(3000);
			if ((urlConnection.getResponseCode()) != HttpURLConnection.HTTP_OK) {
				urlConnection.disconnect();
				return null;
			}
			return urlConnection.getInputStream();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads all lines and appends a newline after each, so a body of a, newline, b comes back with
	 * a trailing newline added. Bytes decode with the platform default charset. The stream is
	 * closed in every case, and a read error returns null rather than partial text.
	 */
	public static String readStream(InputStream is) {
		if (is == null) {
			return null;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Returns null when the text cannot be parsed, when a required key such as sid, percent,
	 * impression, banner, intval, bid, track, action, sday, eday, slice or click is missing, or
	 * when no slots exist; run() counts each null as a failed attempt. Optional keys go through
	 * readInt, readIntOr and readString and fall back to 0, the given default or null.
	 */
	private AdPlan loadLayout() {
		try {
			// Fetch from the network when nothing is loaded yet
			if (layoutJson == null || layoutJson.length() == 0) {
				InputStream stream = openStream(url);

				// Use cached when nothing or only part of the layout could be read
				if (stream == null || (layoutJson = readStream(stream)) == null) {
					layoutJson = CacheStorage.getInstance().readString(adId, DEFAULT_HEADER_NAME);
				} else {
					// Create or update the file
					if (CacheStorage.getInstance().exists(adId, DEFAULT_HEADER_NAME)) {
						File file = new File(CacheStorage.getInstance().getRootDir(), adId
								+ File.separator + DEFAULT_HEADER_NAME);
						file.delete();
					}

					stream.close();
					CacheStorage.getInstance().writeString(adId, DEFAULT_HEADER_NAME, layoutJson);
				}
			}
			JSONObject jsonobj = new JSONObject(layoutJson);

			AdPlan adPlan = new AdPlan();

			// System params
			try
			{
				// All of sys and option share one try. A missing or non-numeric key here,
				// including values that are read but not stored, skips every later setting in the
				// block. The plan then keeps its defaults for those settings while parsing goes
				// on.
				JSONObject object = jsonobj.getJSONObject("sys");
				int version = object.getInt("version");
				int dropcache = object.getInt("dropcache");
				adPlan.dropCache = dropcache;
				adPlan.logUrl = object.getString("logserverurl"); 
				String key = object.getString("logkey");
				int gpstimeout = object.getInt("gpstimeout");
				int imgtimeout = object.getInt("imgtimeout");
				// Floors the image timeout at 1000: 500 becomes 1000, 3000 stays 3000.
				imgtimeout = imgtimeout<1000?1000:imgtimeout;
				adPlan.setImageTimeout(imgtimeout);
				int cachetimeout = object.getInt("retrieveinterval");
				int sendlotinterval = object.getInt("loginterval");
				
				JSONObject option = jsonobj.getJSONObject("option");
				String bgcolor = option.getString("bgcolor");				
				adPlan.setColorFromHex(bgcolor);
				int transition = option.getInt("transition");
				adPlan.setTransition(transition);
				int nextinterval = option.getInt("intval");
				adPlan.setCooldown(nextinterval);
				int cid = option.getInt("cid");
				int totalWeight = option.getInt("c");
				adPlan.setTotalWeight(totalWeight);	
				int clickMode = option.getInt("ic");
				adPlan.setClickMode(clickMode);
				adPlan.zoom = readInt(option, "zoom");
				adPlan.phoneState = readInt(option,"phonestate");
				
			}
			catch (Exception e)
			{
				m_logger.log(e.getMessage());
			}
			JSONArray slotsArray = null;
			// box wins when both exist. Only full sets state 1, which enables the vertical and
			// horizontal geometry below and the group removal at the end.
			if (jsonobj.has("box")){
				slotsArray = jsonobj.getJSONArray("box");
			} else if (jsonobj.has("full")){
				slotsArray = jsonobj.getJSONArray("full");
				adPlan.setState(1);
			}
			adPlan.setRight(this.screenWidth);
			adPlan.setBottom(this.screenHeight);

			if (slotsArray != null && slotsArray.length() != 0) {
				int nSlot = slotsArray.length();
				for (int n = 0; n < nSlot; n++) {
					JSONObject slot = slotsArray.getJSONObject(n);

					AdGroup adSlot = new AdGroup();
					
					int groupIndex = slot.getInt("sid");
					adSlot.setGroupIndex(groupIndex);
					
					adSlot.setKind(readInt(slot,"fix"));
					
					int percent = slot.getInt("percent");
					adSlot.setPercent(percent);
					
					int impression = slot.getInt("impression");
					adSlot.setWeight(impression);
					
					int frequency = readInt(slot, "showfrequency");
					adSlot.setMaxDailyShows(frequency);
					int intval = readInt(slot, "showintval");
					adSlot.setIntervalSeconds(intval);
					int cycle = readInt(slot, "showcycle");
					adSlot.setPeriodSeconds(cycle);
					
					// 读取投放日志
					try
					{
						// The per-slot log is stored as totalShown;shownToday;lastShownTime, for
						// example "12;3;5000". A string with fewer parts throws, which keeps only
						// the fields set before the failure, and the exception is ignored.
						String string = CacheStorage.getInstance().readString(adId, "solutionlog_" + adSlot.getGroupIndex());
						if (string != null&&string.length()>0) {
							String[] solutionlog = string.split(";");
							adSlot.totalShown = DeviceUtil.toIntOrZero(solutionlog[0]);
							adSlot.shownToday = DeviceUtil.toIntOrZero(solutionlog[1]);
							adSlot.lastShownTime = DeviceUtil.toLongOrZero(solutionlog[2]);
						}
					}
					catch (Exception e)
					{
						
					}

					// Banner in slot
					JSONArray itemsArray = slot.getJSONArray("banner");
					int nItem = itemsArray.length();
					for (int i = 0; i < nItem; i++) {
						JSONObject item = itemsArray.getJSONObject(i);

						AdItem banner = new AdItem();
						banner.setRight(this.screenWidth);
						banner.setBottom(this.screenHeight);
						banner.phoneState = adPlan.phoneState;
						String itembgcolor = LayoutLoader.readString(item, "bgcolor");
						// An empty or absent item color inherits the plan's color.
						if (itembgcolor== null || itembgcolor.length()==0)
						{
							banner.setColor(adPlan.getColor());
						}
						else
						{
							banner.setColorFromHex(itembgcolor);
						}
						
						String label = LayoutLoader.readString(item, "pmd5");
						banner.setPackageMd5(label);
						
						String name = LayoutLoader.readString(item, "packageurl");;
						banner.setPackageUrl(name);
						
						String markUrl = LayoutLoader.readString(item, "admarkurl");;
						banner.adMarkUrl = markUrl;
						// Gravity defaults to 2 when admarkgravity is absent.
						int markMode = LayoutLoader.readIntOr(item, "admarkgravity", 2);;
						banner.adMarkGravity = markMode;
						
						// transition 为0时使用全局设置
						int transition = LayoutLoader.readInt(item, "transition");
						// first digit: animation type, second digit: its direction
						int animType = transition / 10;
						int direction = transition % 10;
						// Examples: 0 takes both digits from the plan's transition, 31 becomes
						// type 2 with direction 3 whatever the ones digit, and 12 stays type 1
						// with direction 2.
						if (transition ==0){
							animType = adPlan.getTransition()/10;
							direction = adPlan.getTransition()%10;
						} else if (animType == 3) {
							animType = 2;
							direction = 3;
						} 
						banner.setAnimType(animType);
						banner.setAnimDirection(direction);
						
						int interval = item.getInt("intval");
						banner.setInterval(interval);
						int countdown = LayoutLoader.readInt(item, "countdown");
						banner.countdown = countdown;
						
						String timeColor = LayoutLoader.readString(item, "timecolor");
						banner.setTimeColor(timeColor);
						
						int bannerId = item.getInt("bid");
						banner.setBannerId(bannerId);
						
						int percnt = item.getInt("percent");
						banner.setPercent(percnt);
						
						int idEncode = LayoutLoader.readInt(item, "idencode");
						banner.setIdEncode(idEncode);
						
						String content = item.getString("track");
						banner.setTrack(content, this.context);
						String tracks[] = LayoutLoader.readStringArray(item, "tracks");
						banner.setTracks(tracks, context);
						
						// The value is discarded, but a missing or non-numeric action still throws
						// and fails the whole layout.
						item.getInt("action");
						
						String sday = item.getString("sday");// 投放起始时间
						String eday = item.getString("eday");// 投放结束时间
						banner.setStartText(sday);
						banner.setEndText(eday);
						
						int logstart = LayoutLoader.readInt(item, "logstart");
						banner.setLogStart(logstart);
						
						int videoCacheType = LayoutLoader.readInt(item, "videocachetype");
						banner.videoCacheType = videoCacheType;
						
						int videoFullPlay = LayoutLoader.readInt(item, "videofullplay");
						banner.videoFullPlay = videoFullPlay;
						
						// closebtn defaults to -1. Both close-button values are stored on the
						// plan, so the last banner parsed sets them.
						int closeButtonDelay = LayoutLoader.readIntOr(item, "closebtn", -1);
						adPlan.closeButtonDelay = closeButtonDelay;
						
						int closeButtonSize = LayoutLoader.readInt(item, "closebtnsize");
						adPlan.closeButtonSize = closeButtonSize;
						
						int boxWidth = LayoutLoader.readInt(item, "w");
						int boxHeight = LayoutLoader.readInt(item, "h");
						banner.boxWidth = boxWidth;
						banner.boxHeight = boxHeight;
						
						
						//强制广告展示的屏幕尺寸
						banner.setRight(this.screenWidth);
						// Height keeps the box aspect ratio at full screen width in integer math:
						// width 1080 with a 640x100 box gives 1080*100/640 = 168. Without a box
						// width, the height stays at screenHeight.
						if (boxWidth > 0) {
							banner.setBottom(this.screenWidth*boxHeight/boxWidth);
						}
														
						//最小全屏展开概率
						if(item.has("minexpratio"))
						{
							adPlan.setRatio(LayoutLoader.readInt(item, "minexpratio"));						
						}
						
						
						// Items in banner
						JSONArray sliceArray = item.getJSONArray("slice");
						int nSlice = sliceArray.length();
						for (int k = 0; k < nSlice; k++) {
							JSONObject slice = sliceArray.getJSONObject(k);

							AdCreative creative = new AdCreative();
							
						    // Absent size or position keys default to 0.
						    int width = LayoutLoader.readInt(slice, "width");
							int height = LayoutLoader.readInt(slice, "height");
							int x = LayoutLoader.readInt(slice,"x");
							int y = LayoutLoader.readInt(slice, "y");
							
							creative.setRight(width);
							creative.setBottom(height);
							creative.setLeft(x);
							creative.setTop(y);							
							creative.phoneState = adPlan.phoneState;

							// 如果是横竖屏类型，就根据横竖屏属性值进行填充
							if (adPlan.getState() == 1){ 
								int vwidth = LayoutLoader.readInt(slice, "vwidth");
								int vheight = LayoutLoader.readInt(slice, "vheight");
								int vx = LayoutLoader.readInt(slice,"vx");
								int vy = LayoutLoader.readInt(slice, "vy"); 
								int hwidth = LayoutLoader.readInt(slice, "hwidth");
								int hheight = LayoutLoader.readInt(slice, "hheight");
								int hx = LayoutLoader.readInt(slice,"hx");
								int hy = LayoutLoader.readInt(slice, "hy");
								// Zoom scales portrait values by screenWidth/boxWidth and
								// landscape values by screenWidth/boxHeight, multiplying before
								// dividing. With width 1080 and a 720x1280 box, vwidth 360 maps to
								// 540 and hwidth 640 maps to 540. Otherwise both orientations fill
								// the screen from the origin.
								if (adPlan.zoom == 1 && boxWidth > 0 && boxHeight > 0){
									creative.setVerticalWidth(vwidth*this.screenWidth/boxWidth);
									creative.setVerticalHeight(vheight*this.screenWidth/boxWidth);
									creative.setVerticalLeft(vx*this.screenWidth/boxWidth);
									creative.setVerticalTop(vy*this.screenWidth/boxWidth);
									creative.setHorizontalWidth(hwidth*this.screenWidth/boxHeight);
									creative.setHorizontalHeight(hheight*this.screenWidth/boxHeight);
									creative.setHorizontalLeft(hx*this.screenWidth/boxHeight);
									creative.setHorizontalTop(hy*this.screenWidth/boxHeight);
								} else {
									creative.setVerticalWidth(this.screenWidth);
									creative.setVerticalHeight(this.screenHeight);
									creative.setVerticalLeft(0);
									creative.setVerticalTop(0);
									creative.setHorizontalWidth(this.screenWidth);
									creative.setHorizontalHeight(this.screenHeight);
									creative.setHorizontalLeft(0);
									creative.setHorizontalTop(0);
								}
							} 
							creative.setMd5(LayoutLoader.readString(slice, "md5"));								
							creative.setVerticalMd5(LayoutLoader.readString(slice, "vmd5"));
							creative.setHorizontalMd5(LayoutLoader.readString(slice, "hmd5"));			
							creative.setSource(LayoutLoader.readString(slice, "src"));
							creative.setVerticalSource(LayoutLoader.readString(slice, "vsrc"));
							creative.setHorizontalSource(LayoutLoader.readString(slice, "hsrc"));
							creative.setClickUrl(slice.getString("click"), this.context, banner.getIdEncode());
							if (slice.has("enctype")) { 
								creative.setEncType(slice.getInt("enctype"));
							}
							if (slice.has("lockrotate")) { 
								creative.setLockRotate(slice.getInt("lockrotate"));
							}
							
							// Text, html5 and video specs are each parsed from their own
							// sub-object and passed to setSpec in that order when present.
							TextStyle textStyle = parseText(slice);
							if (textStyle != null) {
								creative.setSpec(textStyle);
							}
							
							Setting html5Style = parseHtml5(slice);
							if (html5Style != null) {
								creative.setSpec(html5Style);
							}
							
							LabelStyle videoStyle = parseVideo(slice);
							if (videoStyle != null) {
								int videotype = banner.videoCacheType;
								creative.setSpec(videoStyle);
								try {
									// The video's trans value goes to the banner's first creative:
									// the current one for slice 0, otherwise the one already
									// added. Failures are ignored.
									AdCreative newOne = k == 0 ? creative : banner.getCreative(0);
									newOne.creativeType = videoStyle.trans;
								}catch(Exception e){
									
								}
							} 
							
							banner.addCreative(creative);
						}// for eachSlice
						adSlot.addItem(banner);
					} // for eachBanners
					adPlan.addGroup(adSlot);
				}// for eachSlot
			} else {
				// A missing or empty slot list counts as a failed attempt.
				return null;
			}
			
			
			// 如果是横竖屏幕类型的广告，移除第一个 fix 为1的位置
			if (adPlan.getState() == 1 && adPlan.getGroups().size()>1) 
			{
				Iterator<AdGroup> iterCol = adPlan.getGroups().iterator();
				while(iterCol.hasNext()){
					AdGroup adSlot = iterCol.next(); 
					if (adSlot.getKind()==AdGroup.OUT_PROGRAM)
					{
						// Only the first matching group is removed; the loop stops right after and
						// never advances the iterator again.
						adPlan.getGroups().remove(adSlot);
						break;
					}
		        }
			}
			
			
			return adPlan;
		} catch (Exception e) {
			m_logger.log(e.getMessage());
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns null when the slice has no html5 object; blank is true only for the value 1.
	 */
	private Setting parseHtml5(JSONObject banner) {
		try
		{
			JSONObject html5Setting = banner.getJSONObject("html5");
			Setting html5 = new Setting();
			html5.md5 = LayoutLoader.readString(html5Setting, "md5");
			html5.packageUrl= LayoutLoader.readString(html5Setting, "packageurl");
			String bgcolor = LayoutLoader.readString(html5Setting, "bgcolor"); 
			html5.setColorValue(bgcolor);
			int blank = LayoutLoader.readInt(html5Setting, "blank");;
			html5.blank = (blank == 1 ? true : false);
			return html5;
		}
		catch (Exception e)
		{
			return null;
		}
		
		
	}

	/**
	 * Returns null without a video object. trans and volume are copied only when present, so
	 * otherwise the LabelStyle keeps its own values.
	 */
	private LabelStyle parseVideo(JSONObject banner) {
		try
		{
			JSONObject videoSetting = banner.getJSONObject("video");
			LabelStyle video = new LabelStyle();
			video.md5 = LayoutLoader.readString(videoSetting, "md5");
			video.videoUrl= LayoutLoader.readString(videoSetting, "videourl");
			String bgcolor = LayoutLoader.readString(videoSetting, "bgcolor"); 
			video.setColorValue(bgcolor);
			
			int closebtn = LayoutLoader.readInt(videoSetting, "closebtn");				
			int network = LayoutLoader.readInt(videoSetting, "network");
			video.network = network;
			int download = LayoutLoader.readInt(videoSetting, "download");
			video.download =download;
			String timeColor = LayoutLoader.readString(videoSetting, "timecolor");
			video.setTimeColor(timeColor);
			int loop = LayoutLoader.readInt(videoSetting, "loop");
			video.loop = loop;
			int trans = 0;
			if (videoSetting.has("trans"))
			{
				trans = LayoutLoader.readInt(videoSetting, "trans");
				video.trans = trans;
			}
			int autoplay = LayoutLoader.readInt(videoSetting, "autoplay");
			video.autoplay = autoplay;
			int volume = 1;
			if (videoSetting.has("volume"))
			{
				volume = LayoutLoader.readInt(videoSetting, "volume");
				video.volume = volume;
			}
			
			int countdown = LayoutLoader.readInt(videoSetting, "countdown");
			video.countdown = countdown;
			
			return video;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Returns null without a text object or with empty content, so such a slice gets no text spec.
	 */
	private TextStyle parseText(JSONObject banner) {
		try
		{
			JSONObject textSettingArray = banner.getJSONObject("text");
			if (textSettingArray == null ) return null;
			String data = LayoutLoader.readString(textSettingArray, "content");
			if (data == null || data.length() <= 0) return null;
			TextStyle textStyle = new TextStyle();						
			textStyle.text = data;
			int size = LayoutLoader.readInt(textSettingArray, "size");
			textStyle.fontSize = size;
			String color = LayoutLoader.readString(textSettingArray, "color");
			textStyle.setTextColor(color);
			int bold = LayoutLoader.readInt(textSettingArray, "bold");
			textStyle.bold = bold;
			int italic = LayoutLoader.readInt(textSettingArray, "italic");
			textStyle.italic = italic;
			int underline = LayoutLoader.readInt(textSettingArray, "underline");
			textStyle.underline = underline;
			int wrap = LayoutLoader.readInt(textSettingArray, "wrap");
			textStyle.wrap = wrap;
			String bgcolor = LayoutLoader.readString(textSettingArray, "bgcolor");
			textStyle.setColorValue(bgcolor);
			return textStyle;
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Returns 0 when the key is absent or getInt cannot convert its value, so 0 also means
	 * missing.
	 */
	private static int readInt(JSONObject obj, String key) {
		if (obj.has(key)) { // Ensure the key exist
			try {
				return obj.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Like readInt with a caller default: readIntOr(item, "closebtn", -1) yields -1 when closebtn
	 * is absent.
	 */
	private static int readIntOr(JSONObject obj, String key, int defaultValue) {
		int value = defaultValue;
		if (obj.has(key)) {
			try {
				value = obj.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * Null when the key is absent or getString fails.
	 */
	public static String readString(JSONObject obj, String key) {
		String string = null;
		if (obj.has(key)) { // Ensure the key exist
			try {
				string = obj.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return string;
	}

	/**
	 * Null when the key is absent or not an array. Elements are read through getString, and one
	 * failing element discards the whole result.
	 */
	private static String[] readStringArray(JSONObject obj, String key) {
		if (obj.has(key)) { // Ensure the key exist
			try {
				JSONArray array = obj.getJSONArray(key);
				String[] strings = new String[array.length()];
				int maxIndex = array.length();
				for (int i = 0; i < maxIndex; i++) {
					strings[i] = array.getString(i);
				}
				return strings;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Name of the cached layout file inside each adId group of CacheStorage.
	 */
	private static final String DEFAULT_HEADER_NAME = "layout.json";
}
