/*
 * Plays a video file or URL into its own surface with a MediaPlayer. play releases any old player,
 * builds a new one and prepares it asynchronously; onPrepared starts it and begins the progress
 * loop, where ProgressHandler handles message 257 and posts it again a second later, while pause,
 * release, completion and detach remove pending 257 messages. Surface callbacks start or resume
 * playback when the surface appears and pause when it goes. The StateListener hears 2 once
 * preparation starts, 3 when prepared, 4 on completion without error, and 5 and 6 as focus or
 * visibility is lost and regained.
 */
package com.xxx.banner;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;

public final class VideoView extends SurfaceView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {
	/**
	 * Set by onError and cleared by onPrepared; when set, surfaceCreated replays rather than
	 * resumes and onCompletion does not report 4.
	 */
	private boolean errored;
	/**
	 * Starts true and is cleared by resume and startPlayback; together with outOfView it decides
	 * when 6 is raised.
	 */
	boolean paused;
	private boolean displayReady;
	int duration = 0;
	private String dataPath;
	private SurfaceHolder holder;
	private File dataFile;
	MediaPlayer player = null;
	Context context;
	StateListener stateListener;
	boolean windowFocused;
	Handler positionHandler;
	Handler progressHandler;
	private Timer timer;
	boolean outOfView;

	private void initHolder() {
		this.holder = this.getHolder();
		this.holder.addCallback(this);
		// Type 3 is SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS.
		this.holder.setType(3);
	}

	protected VideoView(Context context) {
		super(context);
		new PositionCheckTask(this);
		this.positionHandler = null;
		this.progressHandler = new ProgressHandler(this);
		this.context = context;
		this.initHolder();
		// Paused until prepared, and the display counts as ready so surfaceCreated may reattach
		// it.
		this.paused = true;
		this.displayReady = true;
		this.errored = false;
		this.setFocusable(true);
		this.timer = new Timer();
	}

	public final void setPositionHandler(Handler handler) {
		this.positionHandler = handler;
	}

	public final void setDisplayReady(boolean ready) {
		this.displayReady = ready;
	}

	public final MediaPlayer getPlayer() {
		return this.player;
	}

	public final void pause() {
		try {
			if (this.player != null && this.player.isPlaying()) {
				this.paused = true;
				this.player.pause();
				// Stops the progress loop so no remaining time is sent while paused.
				this.progressHandler.removeMessages(257);
			}

		} catch (Exception e) {
		}
	}

	@Override
	public final void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Stored before the listener check so PositionCheckTask sees focus even when no listener
		// is set.
		this.windowFocused = hasWindowFocus;
		if (this.stateListener == null) {
			return;
		}
		// Losing focus while playing raises 5; regaining it with a paused player raises 6.
		if (!hasWindowFocus && this.player != null && this.player.isPlaying()) {
			this.stateListener.onStateChanged(5);
		} else if (hasWindowFocus && this.player != null && this.paused) {
			this.stateListener.onStateChanged(6);
		}

	}

	public final void resume() {
		try {
			this.player.start();
			this.paused = false;
			this.progressHandler.sendEmptyMessage(257);
		} catch (Exception e) {
		}
	}

	public final void startPlayback() {
		try {
			this.paused = false;
			this.play(null);
		} catch (Exception e) {
		}
	}

	public final void releasePlayer() {
		try {
			if (this.player != null) {
				this.player.stop();
				this.player.release();
				this.player = null;
				this.progressHandler.removeMessages(257);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Cleans up the player when one exists, and cancels the timer either way.
	 */
	public final void destroy() {
		if (this.player != null) {
			this.player.stop();
			this.player.release();
			this.player = null;
			// Dropping the holder makes the next play call initHolder again.
			this.holder = null;
			this.progressHandler.removeMessages(257);
		}
		if (this.timer != null) {
			this.timer.purge();
			this.timer.cancel();
			this.timer = null;
		}

	}

	public final void setDataPath(String dataPath) {
		this.dataPath = dataPath;
	}

	public final void playFromData() {
		this.play(null);
	}

	/**
	 * A non-null file replaces the stored one and takes precedence over dataPath; with neither
	 * set, nothing happens.
	 */
	public final void play(File file) {
		if (file != null) {
			this.dataFile = file;
		}

		if (this.dataFile != null || this.dataPath != null) {
			this.releasePlayer();
			this.player = new MediaPlayer();

			try {
				this.player.reset();
				this.player.setOnPreparedListener(this);
				this.player.setOnErrorListener(this);
				this.player.setOnInfoListener(this);
				this.player.setOnCompletionListener(this);
				Log.i("banner", new StringBuilder("mDataSource: ").append(this.dataPath).toString());
				if (this.dataFile != null) {
					this.setDataSourceFromFile(this.dataFile);
				} else {
					String path = this.dataPath;
					VideoView video = this;

					try {
						// http and https URLs are streamed by address; any other path is opened as
						// a local file.
						if (path.startsWith("http://") || path.startsWith("https://")) {
							video.player.setDataSource(path);
						} else {
							video.setDataSourceFromFile(new File(path));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// destroy leaves the holder null, so it is fetched and registered again here.
				if (this.holder == null) {
					this.initHolder();
				}

				this.player.setDisplay(this.holder);
				// Preparation finishes in onPrepared; any exception before this point skips state
				// 2.
				this.player.prepareAsync();
				if (this.stateListener != null) {
					this.stateListener.onStateChanged(2);
				}

				this.windowFocused = true;
			} catch (Exception e) {
			}

		}
	}

	private void setDataSourceFromFile(File file) {
		try {
			FileInputStream inputStream = new FileInputStream(file);
			try {
				// MediaPlayer allows the caller to close the descriptor as soon as setDataSource
				// returns, so the stream is closed right away.
				this.player.setDataSource(inputStream.getFD());
			} finally {
				inputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		try {
			// The released player is dropped, so a later attach or destroy does not use it.
			if (this.player != null) {
				this.player.stop();
				this.player.release();
				this.player = null;
			}

			this.progressHandler.removeMessages(257);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	/**
	 * No player yet means starting from scratch; with a player and displayReady set, the new
	 * surface is attached and playback resumes, or restarts if an error was seen. With
	 * displayReady false nothing is done.
	 */
	public final void surfaceCreated(SurfaceHolder surfaceHolder) {
		try {
			if (this.player == null) {
				this.play(null);
			} else {
				if (this.displayReady) {
					this.player.setDisplay(this.holder);
					if (!this.errored) {
						this.resume();
					} else {
						this.play(null);
					}
				}

			}
		} catch (Exception e) {
			// One more full play attempt; only if that throws is the view marked errored.
			try {
				this.play(null);
			} catch (Exception retryError) {
				this.errored = true;
			}
		}

	}

	public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		try {
			this.pause();
		} catch (Exception e) {
		}

	}

	public final void onPrepared(MediaPlayer mediaPlayer) {
		this.errored = false;
		this.resume();
		// Read after start; ProgressHandler subtracts the position from this value each second.
		this.duration = this.player.getDuration();
		this.progressHandler.sendEmptyMessage(257);
		if (this.stateListener != null) {
			this.stateListener.onStateChanged(3);
		}

	}

	public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		this.errored = true;
		// Returning false makes MediaPlayer call onCompletion next, which then sees errored and
		// stays silent.
		return false;
	}

	public final boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
		return false;
	}

	public final void onCompletion(MediaPlayer mediaPlayer) {
		if (!this.errored) {
			if (this.stateListener != null) {
				this.stateListener.onStateChanged(4);
				this.progressHandler.removeMessages(257);
			}

		}
	}

	public final void setStateListener(StateListener listener) {
		this.stateListener = listener;
	}
}
