/*
 * Activity that plays one video, which is streamed, read from the cache, or first downloaded
 * through a handler that receives download messages. onCreate reads the intent extras, starts the
 * download when the cache misses, and builds the view tree. The surface callback then calls
 * startPlayback, whose prepareAsync leads to onPrepared, which starts playback and posts the
 * progress and hide tasks on uiHandler. Buttons, seek bar, surface taps and surface loss share the
 * paused, playRequested and position fields so playback returns to the same spot. onDestroy
 * releases the player and unregisters the screen-off receiver that onCreate registered.
 */
package com.quabevik.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.xxx.resource.CacheStorage;
import com.xxx.resource.DeviceUtil;
import com.xxx.util.ImageCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class QuabevikMediaPlayer extends Activity implements MediaPlayer.OnCompletionListener,
      MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	
	/**
	 * 视频路径
	 */
	private String videoUrl = null;
	
	/**
	 * 视频承载对象
	 */
	private SurfaceView surfaceView = null;
	
	/**
	 * SurfaceView相关对象
	 */
	private SurfaceHolder surfaceHolder = null;
	
	/**
	 * 播放器
	 */
	MediaPlayer mediaPlayer = null;
	
	/**
	 * 进度条
	 */
	SeekBar seekBar = null;
	
	/**
	 * 播放按钮
	 */
	private Button playButton = null;
	
	/**
	 * 暂停按钮
	 */
	private Button pauseButton = null;
	
	/**
	 * 下载百分比
	 */
	TextView loadPercentText = null;
	
	/**
	 * 当前时间文本框
	 */
	TextView currentTimeText = null;
	
	/**
	 * 视频总时长文本框
	 */
	TextView totalTimeText = null;
	
	/**
	 * /
	 */
	private TextView separatorText = null;
	
	/**
	 * 底部UI控制栏
	 */
	RelativeLayout controlBar = null;
	
	/**
	 * UI容器
	 */
	private RelativeLayout videoContainer = null;
	
	/**
	 * 关于容器的参数
	 */
	private RelativeLayout.LayoutParams containerParams = null;
	
	/**
	 * 加载提示布局
	 */
	LinearLayout loadingLayout = null;
	
	/**
	 * 是否请求播放
	 */
	boolean playRequested = false;
	
	/**
	 * 是否暂停
	 */
	private boolean paused = false;
	
	/**
	 * 是否显示进度条
	 */
	boolean controlsVisible = true;
	
	/**
	 * 是否播放完成
	 */

	private boolean completed = false;
	
	/**
	 * 是否需要下载
	 */
	boolean needsDownload = false;

	private boolean unused = false;
	
	/**
	 * 视频播放时间长度
	 */
	int duration = 0;

	/**
	 * 视频文件大小
	 */
	int totalSize = 0;
	
	/**
	 * 进度条最大值
	 */
	private int maxProgress = 0;
	
	/**
	 * 播放进度
	 */
	int position = 0;
	
	/**
	 * 屏幕宽度
	 */
	private int screenWidth = 0;
	
	/**
	 * 目标宽度
	 */
	private int targetWidth = 0;
	
	/**
	 * 目标高度
	 */
	private int targetHeight = 0;

	int flagB = 0;
	
	/**
	 * 缓存路径
	 */
	File cacheFile = null;
	
	/**
	 * 播放回调
	 */
	private MediaCallback callback = null;
	
	/**
	 * 接收视频下载的消息
	 */
	private Handler completionHandler = new MediaPlayerHandler(this);
	
	/**
	 *屏幕广播接收
	 */
	private final BroadcastReceiver screenOffReceiver = new ScreenOffReceiver(this);

	/**
	 * 界面消息处理
	 */
	Handler uiHandler = new PlayerHandler(this);

	
	/**
	 * Posted on uiHandler by onPrepared and showControls and removed by stopControlTimers;
	 * ProgressUpdater holds its body.
	 */
	Runnable progressUpdater = new ProgressUpdater(this);
	
	
	/**
	 * Posted at once by onPrepared, and 5000 ms later by showControls and by surface taps; pause,
	 * drag start, completion and surface loss remove it.
	 */
	Runnable hideControlsTask = new DelayedMessageTask(this);
	
	
	/**
	 * Reads the lockrotate, videoHeight, url, cID and fileName extras, then builds every view in
	 * code; sizes scale from a 720 or 1280 px reference width to the real screen width.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, which runs at the end of this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		DisplayMetrics dm = new DisplayMetrics();
		
		dm = getResources().getDisplayMetrics();
		
		screenWidth = dm.widthPixels;
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(screenOffReceiver, filter);
		
		Intent callerIntent = getIntent();
		
		int lockRotate = callerIntent.getIntExtra("lockrotate", 0);
		
		int videoHeight = callerIntent.getIntExtra("videoHeight", 0);
		
		// Only values 0, 1 and 2 give targetWidth the nonzero value that the scaled sizes below
		// divide by.
		switch (lockRotate) {
		case 0:
		case 1:
			targetWidth = 720;
			if (videoHeight > 0) {
				targetHeight = videoHeight;
			} else {
				// Keeps a 720 by 406 box scaled to the screen; for example, a width of 1080 gives
				// 1080*406/720 = 609 px.
				targetHeight = (screenWidth * 406) / targetWidth;
			}
			
			if (lockRotate==0) {
				// Writing system settings needs the WRITE_SETTINGS permission; without it the setting
				// stays as it is.
				try {
					android.provider.Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
			
			if (lockRotate==1) {
				// Mode 1 pins portrait; mode 0 leaves rotation to the sensor setting above.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		case 2:
			targetWidth = 1280;
			// -1 is MATCH_PARENT, so in landscape mode the container takes the full parent height.
			targetHeight = -1;
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		videoUrl = callerIntent.getStringExtra("url");
		
		if (videoUrl != null && ! videoUrl.equals("")) {
			videoUrl = videoUrl.toString().trim();			

			String callerKey = callerIntent.getStringExtra("cID");
			String callerFileName = callerIntent.getStringExtra("fileName");
			
			CacheStorage.init(getApplicationContext());
			// cID and fileName key the cache. A hit swaps videoUrl for the local path, so
			// startPlayback opens it as a file; a miss starts a download that reports to
			// completionHandler and turns on the percent label.
			boolean state = CacheStorage.getInstance().exists(callerKey, callerFileName);
			
			if (! state) {
				needsDownload = true;
				DeviceUtil.downloadFile(videoUrl, callerKey, callerFileName, completionHandler);
			} else {
				videoUrl = CacheStorage.getInstance().getPath(callerKey, callerFileName);
			}
		} else {
			// No URL given: fall back to a test video
			Log.i("banner", "测试视频地址 http://203.0.113.10/demo/2015/09/0_9.mp4");
			videoUrl = "http://203.0.113.10/demo/2015/09/0_9.mp4";
		}
		
		if (surfaceView == null) {
		
			surfaceView = new SurfaceView(this);
			// Older platform versions need push buffers for MediaPlayer video; newer ones set this
			// on their own.
			surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surfaceView.getHolder().setKeepScreenOn(true);
			// Playback begins from this callback once a surface exists, not from onCreate.
			surfaceView.getHolder().addCallback(new SurfaceCallback(this));
			// Ids 1 to 5 are matched in onClick, and ids 3 and 4 anchor the seek bar's RIGHT_OF
			// and LEFT_OF rules.
			surfaceView.setId(5);
			surfaceView.setOnClickListener(this);
			// Surface taps do nothing until onPrepared enables the view.
			surfaceView.setEnabled(false);
			
			surfaceHolder = surfaceView.getHolder();
		}
		
		// 60 px at the reference width; a 1080 px screen with a 720 reference gives 90 px buttons.
		int imageWidth = (60 * screenWidth) / targetWidth;
		int imageHeight = (60 * screenWidth) / targetWidth;
		
		playButton = new Button(this);
		playButton.setId(1);
		playButton.setOnClickListener(this);
		
		RelativeLayout.LayoutParams playLayoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
		playButton.setLayoutParams(playLayoutParams);
		// Enabled by onPrepared and disabled again by onCompletion.
		playButton.setEnabled(false);
		
		pauseButton = new Button(this);
		pauseButton.setId(2);
		pauseButton.setOnClickListener(this);
		
		RelativeLayout.LayoutParams pauseLayoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
		pauseButton.setLayoutParams(pauseLayoutParams);
		// Pause stays hidden until onPrepared swaps it in for play.
		pauseButton.setVisibility(View.GONE);
		
		RelativeLayout playPauseLayout = new RelativeLayout(this);
		playPauseLayout.setId(3);
		playPauseLayout.setGravity(Gravity.CENTER);

		RelativeLayout.LayoutParams playPauseContainerParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		playPauseContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		playPauseContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
		playPauseLayout.setLayoutParams(playPauseContainerParams);
		playPauseLayout.addView(playButton);
		playPauseLayout.addView(pauseButton);
		
		//Timer Related
		currentTimeText = new TextView(this);
		currentTimeText.setTextColor(Color.WHITE);
		// position and duration are still 0 here, so both labels read 00:00.
		currentTimeText.setText(formatTime(position, "mm:ss"));
		
		totalTimeText = new TextView(this);
		totalTimeText.setTextColor(Color.WHITE);
		totalTimeText.setText(formatTime(duration, "mm:ss"));
		
		separatorText = new TextView(this);
		separatorText.setText("/");
		separatorText.setTextColor(Color.WHITE);
		
		LinearLayout label = new LinearLayout(this);
		label.setId(4);
		label.setOrientation(LinearLayout.HORIZONTAL);
		
		RelativeLayout.LayoutParams labelContainerParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		labelContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		labelContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
		label.setLayoutParams(labelContainerParams);
		
		// The label reads total time, then "/", then current time.
		label.addView(totalTimeText);
		label.addView(separatorText);
		label.addView(currentTimeText);

		//Seek Bar Related
		
		seekBar = new SeekBar(this);
		seekBar.setOnSeekBarChangeListener(this);

		RelativeLayout.LayoutParams seekBarlayoutParams = new RelativeLayout.LayoutParams (
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Stretches between the play/pause box (id 3) and the time label (id 4).
		seekBarlayoutParams.addRule(RelativeLayout.RIGHT_OF, 3);
		seekBarlayoutParams.addRule(RelativeLayout.LEFT_OF, 4);
		seekBarlayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// Integer truncation applies: 15*1080/720 gives 22 px, not 22.5.
		int leftPadding = (15 * screenWidth) / targetWidth;
		int rightPadding = (15 * screenWidth) / targetWidth;
		seekBar.setLayoutParams(seekBarlayoutParams);
		seekBar.setPadding(leftPadding, 0, rightPadding, 0);
		// onTouch uses this to block dragging after completion.
		seekBar.setOnTouchListener(this);
		
		//Loading Progress Bar Related
		
		RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		loadingLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		loadingLayout = new LinearLayout(this);
		loadingLayout.setLayoutParams(loadingLayoutParams);
		loadingLayout.setOrientation(LinearLayout.VERTICAL);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingLayout.setGravity(Gravity.CENTER);

		RelativeLayout.LayoutParams innserLoadingLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setLayoutParams(innserLoadingLayoutParams);
		loadingLayout.addView(progressBar);
		
		// The percent label exists only while a download is needed; otherwise loadPercentText
		// stays null.
		if (needsDownload) {
			loadPercentText = new TextView(this);
			loadPercentText.setLayoutParams(innserLoadingLayoutParams);
		
			loadPercentText.setText("0%");
			loadPercentText.setTextColor(Color.WHITE);
		
			loadingLayout.addView(loadPercentText);
		}
		
		//Control bar
		
		controlBar = new RelativeLayout(this);
		
		RelativeLayout.LayoutParams contralBarParams = new RelativeLayout.LayoutParams (
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contralBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		contralBarParams.setMargins((5 * screenWidth)/targetWidth, 0, (5 * screenWidth)/targetWidth, 0);
		controlBar.setLayoutParams(contralBarParams);
		// Hidden until onPrepared shows it.
		controlBar.setVisibility(View.GONE);
		controlBar.setBackgroundColor(Color.GRAY);
		
		controlBar.addView(playPauseLayout);
		controlBar.addView(seekBar);
		controlBar.addView(label);
		
		// Must run after both buttons exist, since it sets their backgrounds.
		setButtonBackgrounds();
		
		//Container
		
		videoContainer = new RelativeLayout(this);
		
		// The height is targetHeight: fixed pixels in modes 0 and 1, MATCH_PARENT in mode 2.
		containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, targetHeight);
		containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoContainer.setLayoutParams(containerParams);
		
		// The add order draws the surface first, with the control bar and loading overlay on top.
		videoContainer.addView(surfaceView);
		videoContainer.addView(controlBar);
		videoContainer.addView(loadingLayout);
		
		RelativeLayout mainLayout = new RelativeLayout(this);
		
		RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mainLayout.setLayoutParams(mainLayoutParams);
		mainLayout.addView(videoContainer);
		
		this.setContentView(mainLayout);
	}
	
	/**
	 * Fullscreen follows orientation, then the container is refitted to the new display size.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
       	}else{
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
       	}
		adjustVideoLayout();
	}
	
	/**
	 * Loads the play and pause images through ImageCache; on any failure the buttons keep their
	 * default backgrounds.
	 */
	@SuppressWarnings("deprecation")
	private void setButtonBackgrounds() {
   		try {
   			Drawable defaultBitmapPlay = ImageCache.loadDrawable(this, "btn_play_normal.png");
   			Drawable pressedBitmapPlay = ImageCache.loadDrawable(this, "btn_play_pressed.png");
   			Drawable playSD = createStateDrawable(defaultBitmapPlay, pressedBitmapPlay);
   			
   			Drawable defaultBitmapPause = ImageCache.loadDrawable(this, "btn_pause_normal.png");
   			Drawable pressedBitmapPause = ImageCache.loadDrawable(this, "btn_pause_pressed.png");
   			Drawable pauseSD = createStateDrawable(defaultBitmapPause, pressedBitmapPause);
   			
   			// setBackground exists from API 16; earlier versions need the deprecated
   			// setBackgroundDrawable.
   			if (Build.VERSION.SDK_INT > 15) {
   				playButton.setBackground(playSD);
   				pauseButton.setBackground(pauseSD);
   			} else {
   				playButton.setBackgroundDrawable(playSD);
   				pauseButton.setBackgroundDrawable(pauseSD);
   			}
   		} catch (Exception e) {
   			e.printStackTrace();
   		} catch (NoSuchFieldError e) {
   			e.printStackTrace();
   		}
	}
	
	/**
	 * StateListDrawable uses the first entry that matches, so the empty set, which matches every
	 * state, must come last. Because focused is listed first, a button that is focused and pressed
	 * shows the normal image.
	 */
	private static Drawable createStateDrawable(Drawable normal, Drawable pressed) {
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] { android.R.attr.state_focused }, normal);
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		stateListDrawable.addState(new int[] {  }, normal);
		
		return stateListDrawable;
	}
	
	/**
	 * Prepares the player asynchronously, from a given file or, when file is null, from videoUrl;
	 * onPrepared starts it. It returns early only when both are null.
	 */
	void startPlayback(File file) {
		if (videoUrl == null && file == null) {
			return;
		}
		if (null == mediaPlayer) {
			mediaPlayer = new MediaPlayer();
		}
		// reset puts a reused player back in the idle state, the only state that accepts
		// setDataSource, for example when a new surface calls this again.
		mediaPlayer.reset();
		mediaPlayer.setOnCompletionListener(this);		
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setDisplay(surfaceHolder);
		
		if (file != null) {
			setDataSourceFromFile(file);
		} else {
			String path = videoUrl;
			
			try {
				
				// Only http and https stream; anything else, such as a cached path, is opened as a
				// local file.
				if (path.startsWith("http://") || path.startsWith("https://")) {
					mediaPlayer.setDataSource(this, Uri.parse(path));
				} else {
					setDataSourceFromFile(new File(path));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		try {
			mediaPlayer.prepareAsync();
		} catch (IllegalStateException e) {
			// No data source could be set.
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes the file descriptor to MediaPlayer. Closing the stream once setDataSource returns is
	 * allowed, and finally closes it even if the call throws. A failure leaves no source, so
	 * prepareAsync then throws the IllegalStateException caught in startPlayback.
	 */
	private void setDataSourceFromFile(File file) {
		try {
			FileInputStream fis = new FileInputStream(file);
			try {
				mediaPlayer.setDataSource(fis.getFD());
			} finally {
				fis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts playback unless paused, returning to a saved position, then swaps the loading overlay
	 * for the controls and posts both timers.
	 */
	public void onPrepared(MediaPlayer mp) {
		if (! paused) {
			mediaPlayer.start();

			playButton.setEnabled(true);

			playButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.VISIBLE);
			// position is non-zero after a pause, a seek or surface loss, so a re-prepared player
			// resumes there.
			if (position > 0) {
				mediaPlayer.seekTo(position);
			}
		}
		
		loadingLayout.setVisibility(View.GONE);
		
		controlBar.setVisibility(View.VISIBLE);
		
		surfaceView.setEnabled(true);
		
		uiHandler.post(hideControlsTask);

		uiHandler.post(progressUpdater);
		
		// Sets the scale once: with the SeekBar's default max of 100 and a 200000 ms video,
		// timeToProgress(50000) gives 25.
		if (maxProgress == 0 || duration == 0) {
			maxProgress = seekBar.getMax();
			duration = mediaPlayer.getDuration();
			
			videoContainer.setMinimumHeight(520);
			videoContainer.invalidate();
		}
		
		adjustVideoLayout();
	}
	
	
	
	/**
	 * Fits the container to the video's aspect ratio. In portrait it keeps the display width: 1080
	 * px wide with a 1280x720 video gives a height of 607. Otherwise the height fills the display:
	 * 1080 px tall gives a width of 1920. A null player or a zero video size throws into the
	 * catch, and the size stays unchanged.
	 */
	private void adjustVideoLayout() {
		try {
			
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
			
			int videoWidth = mediaPlayer.getVideoWidth();
			int videoHeight = mediaPlayer.getVideoHeight();
			
			int videoDisplayWidth = dm.widthPixels;
			
			if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
				// Outside portrait, the video fills the display height.
				vp.width = (dm.heightPixels * videoWidth) / videoHeight;
				vp.height = dm.heightPixels;		
			} else {
				vp.width = videoDisplayWidth;
				vp.height = (videoDisplayWidth * videoHeight) / videoWidth;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Stops both timers during a drag; onStopTrackingTouch restarts them through showControls.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
		stopControlTimers();
	}
	
	/**
	 * Only drags by the user update the current-time text, previewing the time under the thumb.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			int videotime = progressToTime(progress);
			
			currentTimeText.setText(formatTime(videotime, "mm:ss"));
		}
	}
 
	/**
	 * Converts the thumb to milliseconds (25 of 100 on a 200000 ms video gives 50000), seeks there
	 * and keeps it as position.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (mediaPlayer != null) {
			position = progressToTime(seekBar.getProgress());
			
			mediaPlayer.seekTo(position);
			
			showControls();
		}
	}
	
	/**
	 * Acts only while playing. Setting paused stops a later onPrepared from auto-starting, and
	 * position feeds the resume path in onClick.
	 */
	final void pauseVideo() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			playRequested = false;
			paused = true;
		    mediaPlayer.pause();
		    playButton.setVisibility(View.VISIBLE);
				
		    pauseButton.setVisibility(View.GONE);
				
		    controlBar.setVisibility(View.VISIBLE);
				
		    position = mediaPlayer.getCurrentPosition();
				
		    stopControlTimers();
		}
	}
	
	/**
	 * Dispatches on the ids set in onCreate: 1 play, 2 pause, 5 surface.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case 1 :
				// With no player yet, prepare one from videoUrl.
				if (mediaPlayer == null) {
					startPlayback(null);
					return;
				}
				// Resumes only after pauseVideo; a click while not paused does nothing here.
				if (mediaPlayer != null && paused == true) {
					playRequested = true;
					paused = false;
					if (position > 0) {
						mediaPlayer.seekTo(position);
					}
					mediaPlayer.start();
					showControls();
					
					playButton.setVisibility(View.GONE);
					pauseButton.setVisibility(View.VISIBLE);
				}
				
				break;
			case 2 :
				pauseVideo();
				break;
			case 5 :
				// A surface tap toggles the bar. Any pending hide task is dropped first, and
				// showing the bar schedules a new one 5000 ms later.
				uiHandler.removeCallbacks(hideControlsTask);
				if (controlsVisible) {
					controlBar.setVisibility(View.GONE);
					controlsVisible = false;
				} else {
					controlBar.setVisibility(View.VISIBLE);
					controlsVisible = true;
					uiHandler.postDelayed(hideControlsTask, 5000);
				}
				break;
		}
	}

	// Swallow touches on the seek bar once playback has completed
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if (view == seekBar && completed) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	/**
	 * Sets completed so onTouch locks the seek bar. It moves the bar and time to the end, disables
	 * play, stops the timers and sends uiHandler message 19 after 500 ms.
	 */
	public void onCompletion(MediaPlayer mp) {
		try {
			completed = true;
			
			playRequested = false;
			
			// timeToProgress(duration) equals maxProgress whenever duration is non-zero.
			seekBar.setProgress(timeToProgress(duration));
			
			currentTimeText.setText(formatTime(duration, "mm:ss"));
			playButton.setVisibility(View.VISIBLE);
			
			pauseButton.setVisibility(View.GONE);
			
			controlBar.setVisibility(View.VISIBLE);
		
			playButton.setEnabled(false);
			
			stopControlTimers();
			uiHandler.sendEmptyMessageDelayed(19, 500);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Restarts the progress task now and schedules the hide task 5000 ms later; stopControlTimers
	 * undoes both.
	 */
	private void showControls() {
	    uiHandler.post(progressUpdater);	
		uiHandler.postDelayed(hideControlsTask, 5000);
	}

	/**
	 * Removes pending posts of both tasks; pause, drag start, completion and surface loss call it.
	 */
	final void stopControlTimers() {
		uiHandler.removeCallbacks(hideControlsTask);
		uiHandler.removeCallbacks(progressUpdater);
	}

	/**
	 * Scales milliseconds to seek bar units and gives 0 until duration is known; the int product
	 * videoTime*maxProgress must stay within int range.
	 */
	int timeToProgress(int videoTime) {
		if (duration == 0) {
			return 0;
		} else {
			return (videoTime * maxProgress) / duration;
		}
	}

	/**
	 * The inverse of timeToProgress, 0 until maxProgress is set; sliderTime*duration is also an
	 * int product.
	 */
	private int progressToTime(int sliderTime) {
		if (maxProgress == 0) {
			return 0;
		} else {
			return (sliderTime * duration) / maxProgress;
		}
	}

	/**
	 * Treats milliseconds as an instant in GMT so they read as elapsed time: 75000 with "mm:ss"
	 * gives "01:15". With no hour field, an hour or more wraps to minutes past the hour. An
	 * invalid pattern returns null.
	 */
	static String formatTime(long timeMillis, String format) {
		String result = null;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
			result = dateFormat.format(Long.valueOf(timeMillis));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Stops and releases the player and clears position, then unregisters the receiver; the catch
	 * absorbs the exception unregistering throws when the receiver is not registered.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			position = 0;
		}
		
		if (screenOffReceiver != null) {
			try{
				unregisterReceiver(screenOffReceiver);
			}catch(Exception e){
				e.printStackTrace();
			}

		}
		// Only a request to the runtime to collect garbage.
		System.gc();
	}
}
