/*
 * A FrameLayout banner ad view that turns a size code or pixel size into layout sizes, resolves
 * the server domain through mDomainHandle, and builds request URLs from device data and size. The
 * plan then arrives through requestXmlCallback, which calls initBannerVew. State 0 builds a
 * rotating AdViewFlipper driven by a BannerRotator; any other state shows one full-screen
 * BannerView. A close button is added at once or after a timer, and results go to the AdListener
 * and the load-over callback. Exposure logging gathers track tags and either stores a log line
 * offline or sends it with device parameters. release stops the rotator and loader, then clear
 * nulls the shared fields.
 */
package com.quabevik.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.xxx.ads.AdCreative;
import com.xxx.ads.AdGroup;
import com.xxx.ads.AdItem;
import com.xxx.ads.AdPlan;
import com.xxx.banner.AdViewFlipper;
import com.xxx.banner.BannerView;
import com.xxx.banner.VideoAdView;
import com.xxx.layout.DomainFetchTask;
import com.xxx.layout.LayoutCallback;
import com.xxx.layout.LayoutLoader;
import com.xxx.resource.CacheStorage;
import com.xxx.resource.DeviceUtil;
import com.xxx.resource.FileLogger;
import com.xxx.resource.NativeLogListener;
import com.xxx.resource.ResultCallback;
import com.xxx.resource.ScreenConfig;
import com.xxx.resource.TrackingQueue;
import com.xxx.util.ImageCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

/**
 * 封装的bannerad view对象
 */
public class QuabevikBannerAd extends FrameLayout implements View.OnClickListener,MediaCallback,LayoutCallback{
	public static int TestLogCount = 0;
	public static int TestLogSendCount = 0;
	public static int TestTrackCount = 0;
	boolean isFirstVideoOrHtml5=false;
	/**
	 * Set only by the five-argument constructor. It selects full-ad behaviour in
	 * putLogToShowTimeHashMap (no canPV gate), getUrlAddress (width and height swapped in
	 * landscape) and onAttachedToWindow (countdown instead of rotator).
	 */
	boolean isfullAd=false;
	Context mContext;
    /**
     * The slot ID given to every constructor. It is the CacheStorage key in solutionLog, the first
     * field of each exposure log line, and is passed to every BannerView.
     */
    String mCID;
    // globe banner info
    ImageView mCloseButton;
    /**
     * Custom close image. setCloseButton keeps at most one of mCloseBitmap and mCloseResId set,
     * and addCloseButton tries the bitmap first, then the resource id, then the bundled asset.
     */
    Bitmap mCloseBitmap;
    int mCloseResId;
    LayoutLoader requestJSON;
    FileLogger mLog;
    String mLoading;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow.
     */
    boolean isAttachedFromWindow=false;
    private AdMediaPlayerCallback mPlayerCallback = null;
    /**
     * Receives the domain result, either from DomainFetchTask or straight from init as message
     * -101.
     */
    Handler mDomainHandle = new BannerUrlHandler(this);
    /**
     * 设置是否单次曝光统计，为true时一个bannerview只进行一次曝光统计 
     */
    private boolean isSinglePV;
    public void setSinglePV(boolean isSinglePV){
    	this.isSinglePV=isSinglePV;
    }
    public void setVideoLoading(String mLoading) {
    	this.mLoading=mLoading;
	}
	/**
	 * Maps a size code to its nominal pixel width; for example QUABEVIK_SIZE_720x110 (12) gives
	 * 720. Any other code, including -1 from the two-argument constructor, leaves width at -1.
	 * That equals FILL, so init turns it into the screen width. Height is always 0 here.
	 */
	protected QuabevikBannerAd(Context context,String ID,byte adSize) {
		super(context);
		int size=-1;
		if(adSize==QUABEVIK_SIZE_480x75) {
				size=480;
		} else if(adSize==QUABEVIK_SIZE_720x110) {
			size=720;
		} else if(adSize==QUABEVIK_SIZE_1080x160) {
			size=1080;
		} else if(adSize==QUABEVIK_SIZE_854x57) {
			size=854;
		} else if(adSize==QUABEVIK_SIZE_1280x85) {
			size=1280;
		} else if(adSize==QUABEVIK_SIZE_1920x128) {
			size=1920;
		}
		init(context, ID, adSize,size,0);
	}
	public QuabevikBannerAd(Context context,String ID) {
		this(context, ID, (byte)-1);
	}
	protected QuabevikBannerAd(Context context,String ID,int size) {
		super(context);
		// A pixel width is turned into the nearest size code, and the raw width is kept for
		// layout.
		init(context, ID, checkSize(size),size,0);
	}
	protected QuabevikBannerAd(Context context,String ID,int width,int height,boolean isFullAd) {
		super(context);
		// isfullAd is assigned before init. getUrlAddress and putLogToShowTimeHashMap read it
		// later.
		this.isfullAd=isFullAd;
		init(context, ID, checkSize(width),width,height);
	}
	public QuabevikBannerAd(Context context,String ID,int width,int height) {
		this(context, ID, width, height,false);
	}

	/**
	 * Picks the size code whose entry in ScreenConfig.supportedSizes is nearest to the given pixel
	 * width. QUABEVIK_SIZEARRAY must list its codes in the same order as supportedSizes. The search
	 * starts from the distance to 480, so 480x75 wins ties and is the fallback. For example, 700
	 * is nearest 720 and gives code 12.
	 */
	private int checkSize(int size) {
		int minus=Math.abs(size-480);//假定最小的480*75
		int checkSize=QUABEVIK_SIZE_480x75;
		// The comparison is strict, so an earlier entry keeps a tie.
		for(int i=0;i<ScreenConfig.supportedSizes.length;i++) {
			if(Math.abs(size-ScreenConfig.supportedSizes[i])<minus) {
				minus=Math.abs(size-ScreenConfig.supportedSizes[i]);
				checkSize=QUABEVIK_SIZEARRAY[i];
			}
		}
		return checkSize;
	}

	/**
	 * Stores the banner's pixel size and starts resolving the server domain.
	 */
	private void init(Context context,String ID,int adSize,int width,int height) {

		mContext=context;
		// The host Activity's window is switched to a translucent pixel format, but only when the
		// context is an Activity.
		if(mContext instanceof Activity){
			((Activity)mContext).getWindow().setFormat(PixelFormat.TRANSLUCENT);
		}
		mLog=new FileLogger(context.getApplicationContext(), QuabevikBannerAd.class.getName(), ID);
		DisplayMetrics displayMetrics=new DisplayMetrics();
		((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
		// Screen width and height go into static ScreenConfig fields shared by all instances, so
		// the last banner created sets them. checkBannerSizeType and chechScreenSizeType read
		// these values.
		ScreenConfig.currentSize= displayMetrics.widthPixels;
		ScreenConfig.limitSize = displayMetrics.heightPixels;
		// The layout params keep the raw values, including -1 and -2, while mWidth and mHeight get
		// resolved ones. For example, width FILL on a 1080-pixel-wide screen stores mWidth 1080,
		// and height WRAP stores mHeight 0.
		this.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		 if(width==LayoutParams.FILL_PARENT||width==LayoutParams.WRAP_CONTENT)
		   width = ScreenConfig.currentSize;//填充数据到控件相应参数
		 if(height==LayoutParams.FILL_PARENT)
		   height = ScreenConfig.limitSize;
		 else if(height==LayoutParams.WRAP_CONTENT)//获取默认高度
           height=0;
		 setBackgroundColor(Color.TRANSPARENT);// 设置view背景
		
		mCID = ID;
		mSize = adSize;
		// CacheStorage is initialised here, before solutionLog and putLogToShowTimeHashMap call
		// CacheStorage.getInstance().
		CacheStorage.init(context.getApplicationContext());
		mWidth = width;
		mHeight = height;
		//获取域名
		if(URL == null||(URL!=null&&URL.length() == 0)||"[DOMAIN]".equals(URL)) {
		if(DomainFetchTask.publicId!=null&&DomainFetchTask.publicId.length()>0) {
			new DomainFetchTask(mDomainHandle);
		}
		else {
			Message message = new Message();
			message.what = -101;
			mDomainHandle.sendMessage(message);
		}
		} else {
			Message message = new Message();
			message.what = -101;
			mDomainHandle.sendMessage(message);
		}

	}
	/**
	 * 按总权重的概率决定是否回调onSwitchAd
	 */
	final void listenerSwitch(AdItem curBanner,AdItem oldBanner) {
		if(curBanner==null) return;
		try{
			boolean isSwitchAd=true;
			if(mAdbox.getTotalWeight()==0) {//全不转
				isSwitchAd=false;
			}
			else if(mAdbox.getTotalWeight()<100) {
				try{
					if(randomOnSwitchAdArrayList==null) {
						randomOnSwitchAdArrayList=new ArrayList();
						ArrayList dataArrayList=new ArrayList();
						// Entries below the weight are 1, the rest are 0.
						for(int i=0;i<100;i++) {
							if(i<mAdbox.getTotalWeight()) {
								dataArrayList.add(1);
							}
							else {
								dataArrayList.add(0);
							}
						}
						Random random=new Random(System.currentTimeMillis());
						// Removing a random remaining element on each pass shuffles the 100 flags
						// into randomOnSwitchAdArrayList.
						while(dataArrayList.size()>0) {
							int index=random.nextInt(dataArrayList.size());//100以内
							int switchAd=(Integer)dataArrayList.remove(index);
							DeviceUtil.logMessage("index="+index+",switchAd="+switchAd);
							randomOnSwitchAdArrayList.add(switchAd);
						}
					}
					
					// After the 100th read the index wraps to 0, and the same order repeats.
					if(randomOnSwitchAdIndex>=randomOnSwitchAdArrayList.size()) randomOnSwitchAdIndex=0;
					int switchAd=(Integer)randomOnSwitchAdArrayList.get(randomOnSwitchAdIndex++);
					DeviceUtil.logMessage("listenerSwitch randomOnSwitchAdIndex="+randomOnSwitchAdIndex+",switchAd="+switchAd);
					if(switchAd==0) {
						isSwitchAd=false;//不转
					}
				}catch (Exception e) {}
			}
			if(isSwitchAd){
				int kind=curBanner.getGroup().getKind();
				// The outgoing banner's group kind wins over the incoming one. Kind 1 suppresses
				// the callback.
				if(oldBanner!=null) kind=oldBanner.getGroup().getKind();
				if(kind!=1&&listener!=null){
					if(mLog != null) {
						mLog.log("onSwitchAd()");
					}
					listener.onSwitchAd(this);
				}

			}
		}catch (Exception e) {
			DeviceUtil.logMessage("onTurnAd error="+e.getMessage());
		}
	}
	public AdPlan getAdBox() { return mAdbox; }
	private void setTestInfo(AdPlan box) {
	}
	
	 public static final byte QUABEVIK_SIZE_480x75    = 11;
	 public static final byte QUABEVIK_SIZE_720x110   = 12;
	 public static final byte QUABEVIK_SIZE_1080x160  = 13;
	 
	 public static final byte QUABEVIK_SIZE_854x57   = 18;
	 public static final byte QUABEVIK_SIZE_1280x85  = 19;
	 public static final byte QUABEVIK_SIZE_1920x128 = 20;
	 
	 /**
	  * FILL and WRAP have the same values as LayoutParams FILL_PARENT (-1) and WRAP_CONTENT (-2),
	  * so they can be matched against layout sizes.
	  */
	 public static final int FILL = -1;
	 public static final int WRAP = -2;
	 
	 /**
	  * checkSize indexes this array and ScreenConfig.supportedSizes with the same position.
	  */
	 private static final int[] QUABEVIK_SIZEARRAY = {11,12,13,18,19,20};

	 /**
	  * 日志本地存储文件夹名称
	  */
	 public static final String SOLUTIONLOGNAME="solutionlog_";//方案播放统计对应广告位或者广告id
	 private static final String SERVERLOGFOLDERNAME = "serverlog";
	 private static final String SERVERLOGFILENAME = "log";
	 /**
	  *服务器接收日志的文件路径文件夹
	  */
	 public static final String LOGLISTENERFOLDER="loglistener";
	 private long sendLogToServerTime=0;
	 private static final int DayToMillis=24*60*60*1000;
	 //sdk系统数据文件夹
	 public static final String SysDataFolderName="sysdata";
	 private static final String SysDataFileName_DeleteResCacheLastTime="delrescachelast";//删除广告资源缓存时间记录文件名称
     /**
      * LogSendTask mode. Mer carries one built log line from putLogToShowTimeHashMap, while Nat is
      * executed with no argument from initBannerVew.
      */
     private static final int SendLogType_Mer=0;//合并日志
     private static final int SendLogType_Nat=1;//不合并日志
	 /**
	  * 方案播放统计：写入方案总播放次数;方案当天播放次数;方案最近播放时间
	  * @param group
	  */
	 final void solutionLog(AdGroup group){
		 CacheStorage cacheStorage = CacheStorage.getInstance();
		 String playtimes=group.totalShown+";"+group.shownToday+";"+group.lastShownTime;//方案总播放次数;方案当天播放次数;方案最近播放时间
		 cacheStorage.writeString(mCID,SOLUTIONLOGNAME+""+group.getGroupIndex(),playtimes);
	 }
	 /**
	  * 清空缓存的广告
	  */
	 private synchronized void clear() {

		 // Every step shares one try block, so an exception at any step leaves the later fields as
		 // they were.
		 try{
			 if(tracks!=null){
				 tracks.clear();
				 tracks=null;
			 }
			 if(bannerViewHash!=null) bannerViewHash.clear();bannerViewHash=null;
			 if(bannerIndexVercor!=null) {
				 bannerIndexVercor.clear();
				 bannerIndexVercor=null;
			 }
			 if(defaultBannerIndexVector!=null){
				 defaultBannerIndexVector.clear();
				 defaultBannerIndexVector=null;
			 }
			 if(viewFlipper!=null){
				 // A video in the visible banner is released and hidden before the flipper's
				 // children are removed.
				 BannerView currentBanner=(BannerView)viewFlipper.getCurrentView();
				 if(currentBanner.isVideo){
					 VideoAdView videoView=(VideoAdView) currentBanner.getChildAt(0);
					 videoView.release();
					 videoView.setVisibility(View.GONE);
				 }
			 }
			 if(viewFlipper!=null){ 
				 viewFlipper.removeAllViews(); 
				 viewFlipper = null;
			 }
			 requestJSON=null;
			 mCloseButton = null;
			 mLog = null;
			 countDownView=null;
			 bannerFull=null;
			 mAdbox.release();
			 mAdbox=null;
			 loadover = null;
			 mDomainHandle=null;
			 mCButtonTimer.cancel();//剩余未开启的定时任务取消
			 mCButtonTimer=null;
		 }catch (Exception e) {}
		 System.gc();
	 }
	 public synchronized void release() {
		 // Both stops share one try block; clear runs whether or not they throw.
		 try{
				mViewFlipperThread.stop(); 
				requestJSON.stop();
				requestJSON = null;
		 }catch (Exception e) {}
			clear();
			System.gc();
	 }
	 static final String TAG = "QuabevikBanner";
	 int mSize;
	 /**
	  * Default heights, overwritten by checkBannerSizeType, setBannerSizeType and
	  * chechScreenSizeType during getUrlAddress.
	  */
	 int bannerDefinitionHeight = 100;
	 int screenDefinitionHeight = 960;
	 int mWidth;
	 int mHeight;
	 static final int MESSAGE_WHAT_CLOSEBUTTON = 0;
	 int curBannerCount = 0;
	 /**
	  * Static, so the 5-second throttle in initBannerVew applies across all banner instances.
	  */
	 private static long readLogServerTime=(long) 0.0;
	 /**
	  * Track tags build up here. Only an exposure with a network hands them to TrackingQueue and
	  * empties the list, so tags gathered offline go out with the next online exposure.
	  */
	 private ArrayList tracks=new ArrayList();
	 /**
		 * 槽位日志统计
		 */
	 protected void putLogToShowTimeHashMap(AdItem itemExtras,boolean isViewLoaded) {
		 //广告位初始化失败或者非OnReceiveAd之后
		 if(itemExtras==null||!isShown()) return;
		 // A non-full ad needs canPV to be true and clears it here. A second call then logs
		 // nothing until canPV is set again.
		 if (!isfullAd) {//非全屏广告
			 if (!canPV) {//不能曝光
				 return;
			 }
			 canPV=false;//不再曝光
		 }
		 //add log
		String str_logType = mCID+","+itemExtras.getGroup().getGroupIndex()+","+itemExtras.getBannerId();
		// A non-empty tracks array takes priority over the single track string.
		if (itemExtras.getTracks()!=null&&itemExtras.getTracks().length>0) {
			String[] tags=itemExtras.getTracks();
			for (String tag : tags) {
				tracks.add(tag);
			}
		}
		else if (itemExtras.getTrack()!=null&&itemExtras.getTrack().length()>0) {
			tracks.add(itemExtras.getTrack());
		}
		// Network type 0 means no connection. The line is appended to the local serverlog/log
		// file, and tracks stay queued.
		if(DeviceUtil.getNetworkType(mContext) == 0){
			CacheStorage.getInstance().appendString(SERVERLOGFOLDERNAME, SERVERLOGFILENAME, str_logType+",1"+"\n");
		}else{
			final StringBuffer serverLog=new StringBuffer();//服务端日志
			serverLog.append(str_logType);
			serverLog.append(",");
			serverLog.append("1");
			serverLog.append(",");
			// The device parameters from getPostPara are appended as a query string after the
			// count field.
			serverLog.append(ImageCache.buildQueryString(getPostPara()));
			serverLog.append("\n");
			String 	buffer=serverLog.toString();			
			new LogSendTask(QuabevikBannerAd.this,SendLogType_Mer).execute(buffer);
			
			//上报曝光点到平台
			TrackingQueue.getInstance().enqueue(tracks);
			tracks.clear();
		}
		    	
	 }
	 protected void putLogToShowTimeHashMap(AdItem itemExtras){
		 putLogToShowTimeHashMap(itemExtras, false);
	 }
    /**
     * Position is fixed at 0,0, and size is the resolved mWidth and mHeight. IMEI and Android ID
     * are passed through DeviceUtil.md5 and added only when non-empty.
     */
    private HashMap getPostPara(){
    	HashMap postPara=new HashMap();
		postPara.put("_x","0");
		postPara.put("_y","0");
		postPara.put("_w",""+mWidth);//
		postPara.put("_h",""+mHeight);//
		String networkType=DeviceUtil.getNetworkType(mContext)+"";
		postPara.put("_jr",networkType);
		postPara.put("_gys",DeviceUtil.getOperatorType(mContext));
		postPara.put("_cs",Build.MANUFACTURER);
		postPara.put("_jx",Build.MODEL);
		postPara.put("_pt","Android_"+Build.VERSION.RELEASE);
		String imei=DeviceUtil.getImei(mContext);
		if(!TextUtils.isEmpty(imei))
		postPara.put("_imei",DeviceUtil.md5(imei));
		String androidId=Settings.System
			     .getString(mContext.getContentResolver(),
			    		 Settings.System.ANDROID_ID);
		if(!TextUtils.isEmpty(androidId))
		postPara.put("_androidid",DeviceUtil.md5(androidId));
		postPara.put("_pn",this.mContext.getApplicationContext().getPackageName());
		postPara.put("_mac",DeviceUtil.getMacAddress(mContext));
		postPara.put("_os","0");
		
		return postPara;
    }

	final void initBannerVew(AdPlan box){
		// Creatives are rescaled to the container before any view is built from them.
		resetRealSize(box);//获取adwidth、adheight
        // State 0 builds the rotating flipper. Any other state builds a single full-screen banner
        // in the else branch.
        if(box.getState()==0) {
    	boolean b = false;
		long time=System.currentTimeMillis();
		for (Iterator it = box.getGroups().iterator(); it.hasNext(); ) {
			AdGroup gp = (AdGroup) it.next();
			
			// The loop stops at the first group whose canShow is true. No such group reports
			// onReceiveFailed with 401.
			b=gp.canShow();
			
			if (b) break;
		}
		long time2=System.currentTimeMillis();
		long value=time2-time;
		time2=System.currentTimeMillis();
		if(mLog != null) {
			mLog.log("requestXmlCallback:"+b);
		}
		if(b) {
		viewFlipper = new AdViewFlipper(getContext());
		viewFlipper.setLayoutParams(new FrameLayout.LayoutParams(box.getRight(),box.getBottom()));
		// The flipper is added first. Children added later, such as the close button, are drawn
		// above it in the FrameLayout.
		addView(viewFlipper);
		initCloseButton(box);//关闭按钮
		
		try{
			// Any previous rotator is stopped before a new one is created for this plan.
			if (mViewFlipperThread != null) {
				mViewFlipperThread.stop();
			}
			mViewFlipperThread = new BannerRotator(this,box);//界面启动viewflipper翻转
		}catch (Exception e) {
			if(mLog != null) {
				mLog.log("requestXmlCallback ViewFlipperTurnThread excepton:"+e.getMessage());
			}
		}
	    try{
	    	if(mLog != null) {
				mLog.log("onReceiveAd");
			}
	    	if(listener!=null) {
		    	listener.onReceiveAd(this);
	    	}
	    }catch (Exception e) {
	    }

		}
		else {
			if(mLog != null) {
				mLog.log("onReceiveFailed 1");
			}
			if(listener!=null) {
				listener.onReceiveFailed(this,401);//接口提示没有广告
			}
		
		}
		time2=System.currentTimeMillis();
        }
        else {
        	try{
			Vector computeSchedule=box.computeSchedule();
			// Picks a random scheduled position and shows the item whose bannerId matches it. When
			// none matches, the first item of the first group is used.
			int position=(Integer) computeSchedule.get(Math.abs(new Random(System.currentTimeMillis()).nextInt(computeSchedule.size())));
			// Group 0, item 0 is the fallback when no flat item's bannerId matches the scheduled
			// position.
			bannerFull=box.getGroup(0).getItem(0);
			for(int index=0;index<box.getFlatItems().size();index++) {
				AdItem item=(AdItem) box.getFlatItems().get(index);
				if(item.getBannerId()==position) {
					bannerFull=item;
					break;
				}
			}
			 // A positive interval on the chosen item sets the plan's cooldown.
			 if(bannerFull.getInterval()>0){
	        	 box.setCooldown(bannerFull.getInterval());
	         }
			// The item's imageUrl is replaced with the string set by setVideoLoading, which may be
			// null.
			bannerFull.imageUrl=mLoading;
			BitmapLoadListener listener=new BitmapLoadListener(this, box);
			BannerView view=new BannerView(mContext,bannerFull, mCID, listener);
			// The full-ad callback gets the view before it is added and before the close button
			// exists.
			if (fullAdCallbackBannerView != null)
				fullAdCallbackBannerView.onResult(view);
			view.setCallback(this);
			view.setLayoutParams(new FrameLayout.LayoutParams(box.getRight(), box.getBottom()));
			addView(view);
			initCloseButton(box);
			if(!view.isVideo){
				// The countdown text goes 40dp from the right when initCloseButton already added
				// the button, and 10dp otherwise. addCloseButton moves it to 40dp if the button
				// arrives later.
				if(bannerFull.countdown==1){//全屏倒计时
					countDownView= new TextView(mContext);
					countDownView.setTextColor(bannerFull.getTimeColor());
					LayoutParams l=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.RIGHT|Gravity.TOP);
					if(mCloseButton!=null) l.rightMargin=DeviceUtil.dpToPx(mContext, 40);//有关闭按钮
					else l.rightMargin=DeviceUtil.dpToPx(mContext, 10);
					l.topMargin=DeviceUtil.dpToPx(mContext, 10);
					addView(countDownView, l);
				}
			}
        	}catch (Exception e) {
        		// A failure while building the full banner reports code 0 and passes null to the
        		// load-over callback.
        		Log.e(TAG, e.getMessage());
        		if(listener!=null) {
        			listener.onReceiveFailed(this, 0);
        		}
        		if(loadover!=null) loadover.onResult(null);
        	}

        }
        //间隔超过5秒且有网络时，发送日志并清理缓存
        if(System.currentTimeMillis()-readLogServerTime>5*1000){
        	if(DeviceUtil.getNetworkType(mContext) != 0){
        		new LogSendTask(QuabevikBannerAd.this,SendLogType_Nat).execute();//不合并日志
        		NativeLogListener.getInstance();
        		new CacheCleanTask(this).execute();
        	}
        	// The timestamp is updated even with no network, so an offline call still delays the
        	// next attempt by 5 seconds.
        	readLogServerTime = System.currentTimeMillis();
		}
	}
	/**
	 * 初始化关闭按钮，为0时立即添加，大于0时延迟相应秒数后添加
	 * @param box
	 */
	private void initCloseButton(AdPlan box) {
		// A negative delay adds no button here. The delay is in seconds, so 5 schedules
		// BannerRefreshTask after 5000 ms, and any pending timer is cancelled first.
		if(box.closeButtonDelay == 0){//永久
			addCloseButton();
		}else{//x秒后显示关闭按钮
			if(box.closeButtonDelay > 0){
				if(mCButtonTimer!=null) {
					mCButtonTimer.cancel();
					mCButtonTimer=null;
				}
				mCButtonTimer =new Timer();
				mCButtonTimer.schedule(new BannerRefreshTask(this), box.closeButtonDelay * 1000);
			}
		}		
	}
	Handler mHandler = new BannerCloseHandler(this);
	Handler mFinishHandler = new BannerReadyHandler(this);
	BannerClickListener bannerOnClickListener = new BannerClickListener(this);
	Timer mCButtonTimer ;

	 /**
	  * Each creative is scaled from its item's boxWidth by boxHeight to the plan's getRight() by
	  * getBottom(). This happens only when state is not 1 and all four sizes are positive.
	  * Creatives are changed in place, so a second run on the same plan scales them again. All
	  * arithmetic is integer division.
	  */
	 private void resetRealSize(AdPlan box){
		 int option_width = box.getRight();//controllerview容器大小
		 int option_height = box.getBottom();
		 if(option_width<=0||option_height<=0) return;
		 if(box.getState()!=1) {
			 ArrayList groups = box.getGroups();
			 for (Iterator itGroup = groups.iterator(); itGroup.hasNext(); ) {
				 AdGroup gp = (AdGroup) itGroup.next();
				 ArrayList items = gp.getItems();
				 for (Iterator itItem = items.iterator(); itItem.hasNext(); ) {
					 AdItem item = (AdItem) itItem.next();
					 ArrayList creatives = item.getCreatives();
					 int item_width = item.boxWidth;
					 int item_height = item.boxHeight;
					 if(item_width>0&&item_height>0){
						 if(box.zoom == 1){//保持等比缩放
							 // Zoom 1 keeps the aspect ratio. For example, a 480x75 item in a
							 // 720-wide container gets height 75*720/480 = 112.
							 option_height=item_height*option_width/item_width;
							 for(int i = 0; i < creatives.size(); i++){
								 AdCreative creative = (AdCreative) creatives.get(i);
								 int bitmap_left = creative.getLeft();
								 int bitmap_top = creative.getTop();
								 int bitmap_right  = creative.getRight();
								 creative.setLeft(bitmap_left*option_width/item_width);
								 creative.setTop(bitmap_top*option_height/item_height);
								 creative.setRight(bitmap_right*option_width/item_width);
								 // Bottom is scaled by the same ratio as right. This keeps each
								 // creative's own aspect.
								 creative.setBottom(creative.getBottom()*creative.getRight()/bitmap_right);
							 }
							 int bitmap_height=0;//取映射中最大的图片高度值
							 for(int i = 0; i < creatives.size(); i++){
								 AdCreative creative = (AdCreative) creatives.get(i);
								 // The largest top plus bottom is treated as the content height
								 // that is centred vertically below.
								 if((creative.getTop()+creative.getBottom())>bitmap_height) {
									 bitmap_height=creative.getTop()+creative.getBottom();
								 }
							 }
							 for(int i = 0; i < creatives.size(); i++){//top居中
								 AdCreative creative = (AdCreative) creatives.get(i);
								 // Each top is shifted by half the spare height. With height 112
								 // and content 100, that is 6 pixels.
								 creative.setTop(creative.getTop()+(option_height-bitmap_height)/2);
							 }
						 } 
						 else {
							 for(int i = 0; i < creatives.size(); i++){
								 AdCreative creative = (AdCreative) creatives.get(i);
								 int bitmap_left = creative.getLeft();
								 int bitmap_top = creative.getTop();
								 int bitmap_right  = creative.getRight();
								 int bitmap_bottom  = creative.getBottom();
								 // Without zoom, each axis scales on its own. For example, 480x75
								 // into 720x110 maps right 480 to 720 and bottom 75 to 110.
								 creative.setLeft(bitmap_left*option_width/item_width);
								 creative.setTop(bitmap_top*option_height/item_height);
								 creative.setRight(bitmap_right*option_width/item_width);
								 creative.setBottom(bitmap_bottom*option_height/item_height);
							 }
						 }
					 }
				 }
			 }
		 }
	 }
	
	private final String COPYBANNERVIEW = "copy";
	AdItem bannerFull;
	/**
	 * Hands the plan to the load-over callback once a view has been added or flipped in.
	 */
	final void sendAfterSwitch(AdPlan plan) {
		if (loadover != null) loadover.onResult(plan);
	}
	public void setLoadOverCallback(ResultCallback callback) {
		this.loadover=callback;
	}
	
	/**
	 * 设置自定义的关闭按钮
	 * 
	 * @param bitmap
	 */
	public void setCloseButton(Bitmap bitmap) {
		// A button already on screen is updated at once, and the stored bitmap serves a later
		// addCloseButton. Clearing mCloseResId lets the bitmap win.
		if(mCloseButton!=null) mCloseButton.setImageBitmap(bitmap);
		this.mCloseBitmap=bitmap;
		mCloseResId=0;
	}
	
	/**
	 * 设置自定义的关闭按钮
	 * 
	 * @param resId
	 */
	public void setCloseButton(int resId) {
		// The resource id replaces any stored bitmap, which is cleared.
		if(mCloseButton!=null) mCloseButton.setImageResource(resId);
		this.mCloseResId=resId;
		mCloseBitmap=null;
	}
	public void setFullAdCallbackBannerView(ResultCallback callback) {
		this.fullAdCallbackBannerView=callback;
	}
	protected AdItem getFullBanner() {
		return bannerFull;
	}
	ResultCallback loadover;
	ResultCallback fullAdCallbackBannerView;
	/**
	 * Static, so every instance reads and compares the same domain.
	 */
	protected static String URL = "[DOMAIN]";
	
	/**
	 * 拼接请求字符串
	 */
	final String getUrlAddress(final String mid,final int size,final int width,final int height){

		String urlAddress = "";
		try{
			// URL is read when this is called, so the result uses whatever domain is stored at
			// that moment.
			String url = URL;
			HashMap devicemap = ImageCache.getDeviceInfo(mContext);
			devicemap.put("c", mid);
			if(height>0) {
				// With a known height, a full ad wider than tall swaps the values. For example,
				// 1920x1080 sends w=1080 and h=1920.
				if(isfullAd&&width>height) {
					devicemap.put("w", height+"");
					devicemap.put("h", width+"");
				}
				else {
				devicemap.put("w", width+"");
				devicemap.put("h", height+"");
				}
			}
			else  {
				switch (size) {
				// WRAP sends the screen class from chechScreenSizeType, FILL sends a size code,
				// and any other value is sent as given, with bannerDefinitionHeight set from it.
				case WRAP:
					int checkSize=chechScreenSizeType();
					devicemap.put("w", checkSize+"");
					break;
				case FILL:
					checkSize=checkBannerSizeType();
					devicemap.put("w", checkSize+"");
					break;

				default:
					setBannerSizeType(size);
					devicemap.put("w", size+"");
					break;
				}
			}
		
			String paramUrlString = ImageCache.buildQueryString(devicemap).toString();

			urlAddress = url + paramUrlString;

			if(mLog != null) {
				mLog.log("getUrlAdress="+urlAddress);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		// An exception leaves the empty string as the result.
		return urlAddress;
	}
	public static void openWebView(Context context, String clickUrl) {
		try{
			// A null or empty URL opens nothing, and exceptions from starting the browser are
			// swallowed.
			if (clickUrl != null && clickUrl.length() > 0) {
				Intent intent = new Intent();
		        Bundle b = new Bundle();
		        b.putString("URLADDRESS", clickUrl);
		        intent.putExtras(b);
		        intent.setClass(context, QuabevikBrowser.class);
				context.startActivity(intent);
			}
		}catch (Exception e) {
		}
	}
	/**
	 * Unlike openWebView, exceptions from startActivity are not caught here.
	 */
	public static void openMediaplayer(Context context, String CID,	String url,String fileName, int lockRotate) {
		if (url != null && url.length() > 0) {
			Intent intent = new Intent();
			intent.putExtra("cID", CID);
			intent.putExtra("url", url);
			intent.putExtra("fileName", fileName);
			intent.putExtra("lockrotate", lockRotate);
			intent.setClass(context,QuabevikMediaPlayer.class);
			context.startActivity(intent);
		}
	}

	AdListener listener;
	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	AdPlan mAdbox;

	/**
	 * 更新banner大小
	 */
	private int checkBannerSizeType() 
	{
		// Width below height counts as portrait and picks by 1080 and 720 thresholds; landscape
		// uses 1920 and 1280. For example, 720x1280 gives code 12 and height 110, while 1280x720
		// gives code 19 and height 85.
		if(ScreenConfig.currentSize < ScreenConfig.limitSize){
			if(ScreenConfig.currentSize >= 1080){
				bannerDefinitionHeight = 160;
				return QUABEVIK_SIZE_1080x160;
			}else if(ScreenConfig.currentSize >= 720){
				bannerDefinitionHeight = 110;
				return QUABEVIK_SIZE_720x110;
			}else{
				bannerDefinitionHeight = 75;
				return QUABEVIK_SIZE_480x75;
			}

		}else{
			if(ScreenConfig.currentSize >= 1920){
				bannerDefinitionHeight = 128;
				return QUABEVIK_SIZE_1920x128;
			}else if(ScreenConfig.currentSize >= 1280){
				bannerDefinitionHeight = 85;
				return QUABEVIK_SIZE_1280x85;
			}else{
				bannerDefinitionHeight = 57;
				return QUABEVIK_SIZE_854x57;
			}
		}
	}
	private void setBannerSizeType(final int si) 
	{
		// Unknown codes leave bannerDefinitionHeight unchanged.
		switch (si) {
		case QUABEVIK_SIZE_480x75:
			bannerDefinitionHeight = 75;
			break;
		case QUABEVIK_SIZE_720x110:
			bannerDefinitionHeight = 110;
			break;
		case QUABEVIK_SIZE_1080x160:
			bannerDefinitionHeight = 160;
			break;
		case QUABEVIK_SIZE_854x57:
			bannerDefinitionHeight = 57;
			break;
		case QUABEVIK_SIZE_1280x85:
			bannerDefinitionHeight = 85;
			break;
		case QUABEVIK_SIZE_1920x128:
			bannerDefinitionHeight = 128;
			break;
		default:
			break;
		}
	}
	private int chechScreenSizeType() 
	{
		// The class 1, 4 or 6 is returned, and screenDefinitionHeight is set to the other side of
		// the matched screen. For example, a portrait 1080-wide screen returns 6 and sets 1920.
		if(ScreenConfig.currentSize < ScreenConfig.limitSize){
			if(ScreenConfig.currentSize >= 1080){
				screenDefinitionHeight = 1920;
				return 6;
			}else if(ScreenConfig.currentSize >= 720){
				screenDefinitionHeight = 1280;
				return 4;
			}else{
				screenDefinitionHeight = 854;
				return 1;
			}

		}else{
			if(ScreenConfig.currentSize >= 1920){
				screenDefinitionHeight = 1080;
				return 6;
			}else if(ScreenConfig.currentSize >= 1280){
				screenDefinitionHeight = 720;
				return 4;
			}else{
				screenDefinitionHeight = 480;
				return 1;
			}
		}
	}

	Handler mHandlerSDKCallback = new BannerInitHandler(this);
	private TextView testInfoTextView;

 private void setTestInfoTextViewStr(final String content){
		getTestInfoTextView().setText(content);
	}
	protected TextView getTestInfoTextView() {
		// Created lazily on first request.
		if(testInfoTextView == null){
			testInfoTextView = new TextView(mContext);
		}
		return testInfoTextView;
	}
	public String onClickCurrentAd() {
		try{
			// A missing flipper, a non-banner view or any exception gives the empty string.
			View currentShow=viewFlipper.getCurrentView();
			if(!(currentShow instanceof BannerView))
				return "";
			BannerView currentBanner=(BannerView) currentShow;
			return currentBanner.getClickUrl();
		}catch (Exception e) {
			return "";
		}
	}
	View.OnClickListener mCloseButtonOnClickListener;
	@Override
	public void onClick(View v) {
		if(v == mCloseButton){
			
			// A custom listener replaces the default behaviour entirely.
			if(mCloseButtonOnClickListener != null){
				mCloseButtonOnClickListener.onClick(v);
				
			}else{
				// By default the view is hidden, and a video in the flipper's current banner is
				// released. A full-screen ad has no flipper and is only hidden.
				this.setVisibility(GONE);
				if(viewFlipper!=null){
					BannerView currentBanner=(BannerView) viewFlipper.getCurrentView();
					if(currentBanner.isVideo){
						 VideoAdView videoView=(VideoAdView) currentBanner.getChildAt(0);
						 videoView.release();
						 videoView.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * A negative closeButtonSize means no close button, and 0 means the default of 30dp. Any other
	 * value is a side length in pixels.
	 */
	final void addCloseButton() {
		try{
			int size=mAdbox.closeButtonSize;
			if(size<0) return; //不添加关闭按钮
			if(size==0) size=DeviceUtil.dpToPx(mContext, 30);
			// The button sits at the top right, fades in over one second, and uses this view as
			// its click listener.
			LayoutParams l=new FrameLayout.LayoutParams(size,size,Gravity.RIGHT|Gravity.TOP);
			AlphaAnimation animation=new AlphaAnimation(0f, 1f);
			animation.setDuration(1000);
			mCloseButton = new ImageView(mContext);
			mCloseButton.setAnimation(animation);
			mCloseButton.setOnClickListener(this);
			try {
				if(mCloseBitmap!=null) mCloseButton.setImageBitmap(mCloseBitmap);
				else if(mCloseResId!=0) mCloseButton.setImageResource(mCloseResId);
				else mCloseButton.setImageBitmap(DeviceUtil.loadAssetBitmap(mContext, "close_black.png"));
				// State 1 gets margins of 10 raw pixels, unlike the dp margins of the countdown.
				if(getAdBox().getState()==1) {
					l.topMargin=10;
					l.rightMargin=10;
				}
				addView(mCloseButton, l);
				// 如果有倒计时，倒计时右移
				if(countDownView != null){
					LayoutParams l2=(LayoutParams) countDownView.getLayoutParams();
					l2.rightMargin=DeviceUtil.dpToPx(mContext, 40);
	} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}catch (Exception e) {
			
		}

	}
	TextView countDownView;
	private ArrayList randomOnSwitchAdArrayList;
	private int randomOnSwitchAdIndex;
	HashMap bannerViewHash;
	Vector bannerIndexVercor;
	Vector defaultBannerIndexVector;
	int bannerIndex;
	BannerRotator mViewFlipperThread;
	AdViewFlipper viewFlipper = null;
	public QuabevikVideoController getQuabevikVideoController() {
		return mQuabevikVideoController;
	}
	private QuabevikVideoController mQuabevikVideoController;
	{	
		// The instance initializer runs after super() and before every constructor body, so the
		// controller exists before init.
		mQuabevikVideoController = new BannerVideoController(this);
	}

	/**
	 * Defaults to false, and only putLogToShowTimeHashMap changes it in this class.
	 */
	boolean canPV;
	@Override
	public void requestXmlCallback(AdPlan box) {
		try {
			// The plan is stored before building. addCloseButton and clear read mAdbox.
			mAdbox=box;
			if(mAdbox!=null)
			initBannerVew(box);
			else {
				if(mLog != null) {
					mLog.log("onReceiveFailed 3");
				}
				// With no connection, 501 is reported and then 401 as well, so both failure
				// callbacks fire.
				if(!DeviceUtil.isNetworkConnected(mContext)) {
					listener.onReceiveFailed(this,501);
				}
				if(listener!=null) {
					listener.onReceiveFailed(this,401);//无广告
				}
				if(loadover == null) return;
				loadover.onResult(null);
			}
		} catch (Exception e) {
			if(listener!=null) {
				listener.onReceiveFailed(this, 0);
			}
			if(loadover!=null) loadover.onResult(null);
		}

	}
	/**
	 * While true, each attach logs the current banner again. isSinglePV forces it back to false on
	 * every attach.
	 */
	boolean isFirstPutBanner=false;//首次曝光

	
	protected void setADID_MV(String strADUID) {
		mAdMVSpaceid=strADUID;
		
	}
	String mAdMVSpaceid;
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		isAttachedFromWindow=true;
		try{
			if(isSinglePV){
				isFirstPutBanner=false;//单次曝光标记
			}
			if(isFirstPutBanner) {
				BannerView bannerView=(BannerView) viewFlipper.getCurrentView();
				putLogToShowTimeHashMap(bannerView.getItem());//当前显示的广告
			}
			try{
				// A non-full ad gets a fresh rotator on each attach. A full ad with a countdown
				// starts a new CountDownTask thread on each attach.
				if(!isfullAd) {
					if (mViewFlipperThread != null) {
						mViewFlipperThread.stop();
					}
					mViewFlipperThread = new BannerRotator(this,this.mAdbox);//界面启动viewflipper翻转
				}else if(null!=countDownView) {
					new Thread(new CountDownTask(this)).start();
				}
			}catch (Exception e) {
				if(mLog != null) {
					mLog.log("requestXmlCallback ViewFlipperTurnThread excepton:"+e.getMessage());
				}
			}
			
		}catch (Exception e) {
			
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		// The rotator is stopped and dropped while detached, and onAttachedToWindow creates a new
		// one.
		if(mViewFlipperThread!=null) {
			mViewFlipperThread.stop();
			mViewFlipperThread=null;
			}
		isAttachedFromWindow=false;
		super.onDetachedFromWindow();
	}
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		}

	@Override
	public void onCompletion() {
		 // Player events are forwarded only when a callback was set through
		 // setAdMediaPlayerCallback; otherwise they are ignored.
		 if(mPlayerCallback != null)
	        	mPlayerCallback.onCompletion();
	}
	@Override
	public void onLoadFail() {
		 if(mPlayerCallback != null)
	        	mPlayerCallback.onLoadFail();
		
	}
	public void setAdMediaPlayerCallback(AdMediaPlayerCallback callback) {
		 mPlayerCallback = callback;
	}

	@Override
	public void onPrepared() {
		 if(mPlayerCallback != null)
	        	mPlayerCallback.onPrepared();
		
	}
}
