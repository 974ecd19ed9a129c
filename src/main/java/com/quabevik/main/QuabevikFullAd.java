/*
 * Shows a full-screen ad by placing a QuabevikBannerAd, created and wired up in init, into a
 * caller's ViewGroup. The package-level show(context, time, obj, onReady) stores the plan in
 * mObject and checks it against the show interval and the load timeout. The public show(ViewGroup)
 * repeats that check with mObject; on success it adds the banner, starts the once-a-second thread
 * and records the show time in CacheStorage. Each failure queues a failed message followed by a
 * dismiss message with arg1 10000. The close button removes the banner, tells the listener and
 * releases everything, after which mObject is null, so this object can no longer show.
 */
package com.quabevik.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.xxx.ads.AdGroup;
import com.xxx.ads.AdPlan;
import com.xxx.resource.CacheStorage;
import com.xxx.resource.DeviceUtil;
import com.xxx.resource.FileLogger;

/**
 * Full-screen ad built on top of an QuabevikBannerAd. A background thread ticks once a second, and
 * all listener events go through the handler to the UI thread.
 */
public class QuabevikFullAd  implements OnClickListener,AdMediaPlayerCallback,Runnable{
	
	public static final int FAILED_TYPE_200 = 200;//Http请求失败
	public static final int FAILED_TYPE_201 = 201;//广告请求失败
	public static final int FAILED_TYPE_202 = 202;//无广告数据
	public static final int FAILED_TYPE_203 = 203;//自定义关闭键无广告展示
	
	private Thread mThread;
	private Context mContext;
	protected Object mObject;
	int mIntval;
	QuabevikBannerAd mQuabevikBannerAd;
	private AdMediaPlayerCallback mPlayerCallback = null;
	private String mLoading;
	FullAdListener listener;
	FileLogger mLog;
	
	private static final String FullShowLastTimeFile = "fslast";
	
	/**
	 * Message codes sent to hander; run sends onDismissFullAd codes with the seconds shown in
	 * arg1, while failures send one with arg1 10000.
	 */
	final int HanderWhat_onShowFullAd = 0;//显示
	final int HanderWhat_onDismissFullAd = 1;//隐藏
	final int HanderWhat_onClickFullAd = 2;//点击
	final int HanderWhat_onReadyFullAd = 3;//百分比进度
	final int HanderWhat_onFailedFullAd = 4;//展示失败

	boolean isOnDismissFullAd=false;
	boolean isOnReadyFullAd=false;
	
	Handler hander = new FullAdHandler(this);

    public QuabevikFullAd(Context context,String gid){
    	init(context, gid);
    }
	public QuabevikFullAd(Context context,String gid, String loading){
		// mLoading must be set before init, because init passes it to the banner's
		// setVideoLoading.
		mLoading=loading;
		init(context, gid);
	}

	private void init(Context context, String gid) {
		init(context, gid, false);
		// mOnReady is cleared after the three-argument init has wired the banner.
		mOnReady = false;
	}

	boolean mOnReady = false;

	/**
	 * 设置AdsameVideoAd关闭按钮为bitmap样式
	 * @param bitmap 关闭按钮
	 */
	public void setCloseButton(Bitmap bitmap) {
		// Once release has run, the banner is null and this call does nothing.
		if (mQuabevikBannerAd != null)
			mQuabevikBannerAd.setCloseButton(bitmap);
	}

	/**
	 * 设置AdsameVideoAd关闭按钮为drawable的id样式
	 * @param id 关闭按钮drawable的id
	 */
	public void setCloseButton(int id) {
		if (mQuabevikBannerAd != null)
			mQuabevikBannerAd.setCloseButton(id);
	}

	public QuabevikVideoController getQuabevikVideoController() {
		if (mQuabevikBannerAd != null) {
			// Returns null after release.
			return mQuabevikBannerAd.getQuabevikVideoController();
		}
		return null;
	}

	private void init(Context context, String gid,boolean onlyOnReady) {
		// Resets the show state, so state left over from an earlier run does not carry into the
		// new banner.
		isOnDismissFullAd=false;
		isOnReadyFullAd=false;
		time = 0;
		flag = false;
		mContext=context;
		mLog=new FileLogger(context,QuabevikFullAd.class.getName(),gid);
		mQuabevikBannerAd = new QuabevikBannerAd(context,gid,-1,-1,true);
		mQuabevikBannerAd.mCloseButtonOnClickListener = this;
		mQuabevikBannerAd.setAdMediaPlayerCallback(this);
		mQuabevikBannerAd.setVideoLoading(mLoading);
		// This local shadows the field time and holds the creation moment, which is handed to
		// FullAdLoadCallback.
		long time = System.currentTimeMillis();
		mQuabevikBannerAd.setLoadOverCallback(new FullAdLoadCallback(this,context,time,onlyOnReady));
		mQuabevikBannerAd.setFullAdCallbackBannerView(new FullAdLoadListener(this));
	}
	
	public boolean show(ViewGroup layout){
		// time is taken just before the check, so the timeout part almost always passes here and
		// the interval since the last stored show decides the result.
		long time = System.currentTimeMillis();
		if(show(mContext,time, mObject,false)){
			addView(mContext,mObject, layout);
			// The show time is written only after the banner is added, so the next interval check
			// measures from this show.
			CacheStorage.getInstance().writeString("sysdata", FullShowLastTimeFile, System.currentTimeMillis()+"");
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true only if the ad plan exists, the group's interval has passed since the last
	 * stored show time, and time is still within plan.getImageTimeout() + 5000 ms. Example: 3000
	 * means the show must come within 8000 ms of time.
	 */
	final boolean show(Context context,long time,Object obj,boolean onReady) {
		// mObject is stored even when it is null or when the check below fails; the public show
		// later reuses it.
		mObject = obj;
		
		// A null plan fails with 401.
		if(obj==null){
			if(listener!= null)
		    	sendOnFailedMessage(401);
			return false;
		}
			
		String lastShowTime=CacheStorage.getInstance().readString("sysdata", FullShowLastTimeFile);
		long lastTime=DeviceUtil.toLongOrZero(lastShowTime);

		// obj must be an AdPlan, because this cast is not caught; only group 0's interval is
		// consulted.
		AdPlan plan=(AdPlan)obj;
		AdGroup mAdGroup=plan.getGroup(0);
		long difftime = System.currentTimeMillis() - lastTime;
		mLog.log("quabevikFull difftime="+difftime+",solution showintval="+mAdGroup.getIntervalSeconds()*1000);
		// Example: an interval of 30 s needs difftime of at least 30000 ms, so a last show 20000
		// ms ago fails with 401.
		if(difftime >= mAdGroup.getIntervalSeconds()*1000){
			long time2 = System.currentTimeMillis();
			long difftime2 = time2-time;
			int limit = plan.getImageTimeout();
			limit+=5000;
			if(difftime2<limit){
				return true;
			}else{
				sendOnFailedMessage(401);
				return false;
			}
		}else{
			sendOnFailedMessage(401);
			return false;
		}
	}

	private void sendOnFailedMessage(int errorType) {
		// Nothing is queued without a listener.
		if(listener != null){
			Message msg =new Message();
			msg.what = HanderWhat_onFailedFullAd;
			msg.arg1 = errorType;
			// The failure and the dismiss go through the same handler, so the listener gets them
			// in that order; mIntval is zeroed between them.
			hander.sendMessage(msg);
			
			Message msg1 =new Message();
			msg1.what = HanderWhat_onDismissFullAd;
			msg1.arg1 = 10000;
			mIntval=0;
			hander.sendMessage(msg1);
		}
	}
	
	public void setFullAdListener(FullAdListener listener){
		this.listener = listener;
	}

	private void addView(Context context, Object object,ViewGroup layout) {
			
			// Any exception here is swallowed and can leave a partial state, for example the
			// banner added but no ticking thread started.
			try {
				mIntval = ((AdPlan)object).getCooldown();
				// A cooldown of zero or less falls back to 2.
				if (mIntval <= 0 ) mIntval = 2;
				mQuabevikBannerAd.setBackgroundColor(((AdPlan)object).getColor());
				LayoutParams lp = new  LayoutParams(LayoutParams.FILL_PARENT,  LayoutParams.FILL_PARENT);
				layout.addView(mQuabevikBannerAd,lp);
				// flag must be true before the thread starts; otherwise run's loop exits at once.
				flag = true;
				mThread = null;
				mThread = new  Thread(this);
				mThread.start();
				mQuabevikBannerAd.putLogToShowTimeHashMap(mQuabevikBannerAd.getFullBanner());
				if(listener != null){
					Message msg =new Message();
					msg.what = HanderWhat_onShowFullAd;
					hander.sendMessage(msg);
				}
			} catch (Exception e) {
			}
	}
	
	synchronized void dismiss(){
		// The banner is removed from whatever parent it has, not only the layout passed to show.
		if (mQuabevikBannerAd != null && mQuabevikBannerAd.getParent() != null)
			((ViewGroup) mQuabevikBannerAd.getParent()).removeView(mQuabevikBannerAd);
		if(listener!=null)
			listener.onDismissFullAd();
		release();
	}

	private void clean() {
		 time = 0;
		 flag = false;
		 mThread = null;
		 // The released plan can no longer be shown.
		 mObject = null;
	}
	
	/**
	 * Sets mQuabevikBannerAd to null, so later calls that use it without a null check, such as
	 * onClick, can throw.
	 */
	public synchronized void release(){
		try {
			// clean runs first, so a second release still resets the state; the
			// NullPointerException from the already null banner is then caught.
			clean();
			mQuabevikBannerAd.release();
			mQuabevikBannerAd = null;
			System.gc();
		} catch (Exception e) {
		}
	}

	/**
	 * volatile because the ticking thread reads it while clean clears it from another thread.
	 */
	private volatile boolean flag = false;
	private int time = 0;
	@Override
	public void run() {
		// Each pass counts one second only while the banner is shown and reports the total in
		// arg1, so after three visible seconds arg1 is 3; hidden seconds are not counted.
		// Exceptions, such as a banner nulled by release, are caught, and the loop continues until
		// flag is false.
		while (flag){
			try{
				if(!mQuabevikBannerAd.isShown()){
			}else{
				time++;
				Message msg = new Message();
                msg.what = HanderWhat_onDismissFullAd;
                msg.arg1 = time;
                hander.sendMessage(msg);
			}
			if( QuabevikManager.getDebug())
				Thread.sleep(1000);
			else 
				Thread.sleep(1000);
			}catch(Exception e){

			}
		}
		// Clears the thread reference once the loop has stopped.
		mThread=null;
	}

	@Override
	public void onClick(View view) {
		// Only the banner's close button dismisses the ad; the banner had this object set as its
		// close listener in init.
		if (view == mQuabevikBannerAd.mCloseButton) {
			dismiss();
		}
	}
	
	@Override
	public void onCompletion() {
		// These three player events come from the banner, registered in init, and reach the
		// outside callback only when one is set.
		if(mPlayerCallback != null){
			mPlayerCallback.onCompletion();
		}
	}

	@Override
	public void onLoadFail() {
		if(mPlayerCallback != null){
			mPlayerCallback.onLoadFail();
		}
	}

	public void setAdMediaPlayerCallback(AdMediaPlayerCallback adMediaPlayerCallback) {
		// The callback can be replaced at any time; null stops forwarding.
		mPlayerCallback=adMediaPlayerCallback ;
	}

	@Override
	public void onPrepared() {
		if(mPlayerCallback != null){
			mPlayerCallback.onPrepared();
		}
	}
}
