/*
 * Plays a video ad inside a FrameLayout and answers QuabevikVideoController calls. The constructor
 * reads the LabelStyle settings and builds the player, a hidden play button and an optional title.
 * It then picks a cached file, a stream or a download as the source and starts a 5 second loading
 * timer. The player reports back through onStateChanged, which on preparation sizes the video to
 * the view width, adds the sound buttons and countdown, and applies the volume. Three handler
 * classes run progress, countdown and control messages against fields shared with this class, such
 * as player, finished, failed and muted.
 */
package com.xxx.banner;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabevik.main.MediaCallback;
import com.quabevik.main.QuabevikVideoController;
import com.xxx.ads.LabelStyle;
import com.xxx.resource.CacheStorage;
import com.xxx.resource.DeviceUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Video ad view that shows a VideoView with an optional title, loading overlay, countdown text and
 * sound/mute buttons, and exposes playback control through QuabevikVideoController.
 */
public final class VideoAdView extends FrameLayout implements View.OnClickListener, QuabevikVideoController, StateListener {
    Context context = null;
    VideoView player;

    private ImageView playButton;
    private final boolean replayEnabled;
    private View.OnClickListener clickListener;
    private int state = 1;//0-paused; 1-playing; 3-completed;
    /**
     * Set by the loading timer; once true, the started state no longer shows the title.
     */
    boolean failed = false;

    TextView titleText;
    TextView progressText;
    LinearLayout loadingLayout;

    MediaCallback callback = null;

    /**
     * Set when the player reports prepared. It stops the loading overlay, the 15 second timeout
     * and late playback of a downloaded file.
     */
    boolean finished = false;

    int duration = 0;
    /**
     * Automatic restarts left on completion; each restart uses one.
     */
    private int replayCount;
    /**
     * 0 keeps the view hidden and releases the player once it is prepared; restartVideo changes it
     * to 1.
     */
    private int visibleMode;
    private int countdownType;
    private int countdownColor;
    TextView timerText;
    /**
     * The raw volume setting; ControlHandler treats 0 as muted.
     */
    int volumeLevel;
    /**
     * Player volume from 0 to 1, worked out by setVolumeLevel; unmuting restores this value.
     */
    private float volume;
    boolean muted;
    AsyncImageView soundButton;
    AsyncImageView muteButton;

    /**
     * Registered as the player's position handler; it writes into timerText.
     */
    private Handler timerHandler = new CountdownHandler(this);

    /**
     * Receives download messages from DeviceUtil.downloadFile and the delayed timeouts this class
     * posts to itself.
     */
    Handler progressHandler = new PlaybackHandler(this);

    /**
     * Control messages are posted rather than run at once, so state 5, state 6 and replay() take
     * effect later on this handler's thread.
     */
    private Handler controlHandler = new ControlHandler(this);

    /**
     * The video setting gives the replay count (loop), the visible mode (autoplay), the countdown
     * type, the volume level and the source mode (download).
     */
    public VideoAdView(Context context, String cacheKey, LabelStyle attrs) {
        super(context);
        this.context = context;
        // Because this is false, taps on the video go to clickListener instead of showing the
        // pause image.
        replayEnabled = false;
        replayCount = attrs.loop;
        visibleMode = attrs.autoplay;
        countdownType = attrs.countdown;
        countdownColor = attrs.getTimeColor();
        String videoUrl = attrs.videoUrl;
        player = new VideoView(context);
        player.setOnClickListener(this);
        player.setPositionHandler(timerHandler);
        player.setStateListener(this);
        volumeLevel = attrs.volume;
        // Converts the level before any media player exists; a level of 0 also sets muted.
        setVolumeLevel(volumeLevel);
        addView(player);
        // clickListener has not been set yet at this point, so the play button is created here,
        // and onAttachedToWindow resizes it.
        if (clickListener == null) {
            playButton = new ImageView(context);
            playButton.setOnClickListener(this);
            final LayoutParams playButtonParams = new LayoutParams(100, 100);
            playButtonParams.gravity = Gravity.CENTER;
            playButton.setVisibility(View.GONE);
            addView(playButton, playButtonParams);
        }
        String title = attrs.caption;
        if (titleText == null && !TextUtils.isEmpty(title)) {
            titleText = new TextView(this.context);
            titleText.setText(title);
            titleText.setTextColor(0xffffffff);
            titleText.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams layoutParams1 = new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
            addView(titleText, layoutParams1);
        }
        // shows the loading indicator if playback has not started within 5 seconds
        progressHandler.sendEmptyMessageDelayed(9, 5000);

        if (this.visibleMode == 0) {
            setVisibility(View.INVISIBLE);
        }
        // A trans value of 0 gives an opaque black backdrop; other values leave the background
        // unchanged.
        if (attrs.trans == 0) {
            this.setBackgroundColor(Color.BLACK);
        }
        // A cached copy is played directly; otherwise download picks 1 for download only, 3
        // for play plus download, and anything else for streaming only.
        if (CacheStorage.getInstance().exists(cacheKey, attrs.md5)) {
            player.setDataPath(CacheStorage.getInstance().getPath(cacheKey, attrs.md5));
        } else {
            if (attrs.download == 1) {
                //only cache sources
                DeviceUtil.downloadFile(videoUrl, cacheKey, attrs.md5, progressHandler);
            } else if (attrs.download == 3) {
                //cache and play
                player.setDataPath(videoUrl);
                DeviceUtil.downloadFile(videoUrl, cacheKey, attrs.md5, progressHandler);
            } else {
                //only play
                player.setDataPath(videoUrl);
            }
        }
        // The view starts hidden. Preparation shows it unless visibleMode is 0, and resumeVideo
        // and restartVideo also show it.
        setVisibility(View.INVISIBLE);
    }

    /**
     * 設定音量
     *
     * @param level -1 最大音量;0 靜音；其他依照百分比換算
     */
    private void setVolumeLevel(int level) {
        if (level == -1) {//最大音量
            this.volume = 1f;
        } else if (level == 0) {
            // Level 0 keeps half volume for a later unmute but marks the view muted.
            this.volume = .5f;
            muted = true;
        } else {
            // For example, level 40 gives 0.4.
            this.volume = level / 100f;
        }
    }

    /**
     * Calls into player.getPlayer(), so a media player must already exist.
     */
    final void updateVolume() {
        player.getPlayer().setVolume(volume, volume);
    }

    /**
     * Creates the sound and mute buttons at most once, on top of each other at the bottom right of
     * the video. Later calls leave existing buttons unchanged.
     */
    private void showSoundButtons() {
        try {
            System.currentTimeMillis();
            LayoutParams videoLayoutParams = (LayoutParams) player.getLayoutParams();
            int videoY = 0;
            if (getHeight() > videoLayoutParams.height) {
                videoY = (getHeight() - videoLayoutParams.height) / 2;
            }
            final LayoutParams layoutParams = new LayoutParams(DeviceUtil.dpToPx(context, 38), DeviceUtil.dpToPx(context, 38));
            // Puts the button's top 38 dp above the video's bottom edge. For example, a 600 px
            // view with a 400 px video gives 100 + 400 - 38 dp. When the video is not shorter than
            // the view, the view height is used instead.
            layoutParams.topMargin = videoY + (getHeight() > videoLayoutParams.height ? videoLayoutParams.height : getHeight()) - DeviceUtil.dpToPx(context, 38);
            layoutParams.gravity = Gravity.END;
            View.OnClickListener onClickListener = new MuteToggleListener(this);
            if (soundButton == null) {
                soundButton = new AsyncImageView(context);
                addView(soundButton, layoutParams);
                // refreshMuteState calls this method again through muteAudio or unmuteAudio. The
                // mute button is therefore created and given its listener in that nested call,
                // before this call reaches its own check.
                refreshMuteState();
                soundButton.setOnClickListener(onClickListener);
            soundButton.setStateBitmaps(DeviceUtil.loadAssetBitmap(context, "quabevik_sound.png"),
                        DeviceUtil.loadAssetBitmap(context, "quabevik_sound_pressed.png"));
            }
            if (muteButton == null) {
                muteButton = new AsyncImageView(context);
                addView(muteButton, layoutParams);
                refreshMuteState();
                muteButton.setOnClickListener(onClickListener);
            muteButton.setStateBitmaps(DeviceUtil.loadAssetBitmap(context, "quabevik_mute.png"),
                        DeviceUtil.loadAssetBitmap(context, "quabevik_mute_pressed.png"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Exceptions, for example from a player with no media player yet, are swallowed, so a toggle
     * does not throw.
     */
    final void refreshMuteState() {
        try {
            if (muted) {
                muteAudio();
            } else {
                unmuteAudio();
            }
        } catch (Exception ignored) {
        }
    }

    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        //display play button
        LayoutParams playButtonParams;
        playButtonParams = (LayoutParams) playButton.getLayoutParams();
        final int viewWidth = this.getWidth();
        // The button side is a quarter of the view width, with a floor of 100 px. For example,
        // width 1080 gives 270 and width 300 gives 100.
        final int playButtonSize = Math.max(viewWidth / 4, 100);
        playButtonParams.width = playButtonSize;
        playButtonParams.height = playButtonSize;
        playButton.setLayoutParams(playButtonParams);
    }

    /**
     * Stores the listener instead of registering it on this view; onClick passes taps on the video
     * to it.
     */
    public final void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The play button restarts after completion (state 3) or resumes after a pause (state 0); in
     * other states it is ignored.
     */
    public final void onClick(View v) {
        if (v == playButton) {
            if (state == 3) {
                player.startPlayback();
                player.setDisplayReady(true);
                playButton.setVisibility(View.GONE);
                state = 1;
            } else if (state == 0) {
                player.resume();
                player.setDisplayReady(true);
                playButton.setVisibility(View.GONE);
                state = 1;
            }
        } else if (v == player) {
            try {
                // A tap on the video pauses it if it is playing. With replayEnabled false, the tap
                // then goes to clickListener.
                if (player.getPlayer() != null && player.getPlayer().isPlaying()) {
                    player.pause();
                }
                if (replayEnabled) {
                    if (player.paused) {
                        try {
                            final InputStream is = context.getAssets().open("mediaplayer_play.png");
                            playButton.setImageBitmap(BitmapFactory.decodeStream(is));
                            is.close();
                            playButton.setVisibility(View.VISIBLE);
                            state = 0;
                            player.setDisplayReady(false);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Receives state codes from the player; codes 5 and 6 are passed to controlHandler as messages
     * 0 and 1.
     */
    public final void onStateChanged(int state) {
        switch (state) {
            case 2: // started
                if (!failed) {
                    if (titleText != null) {
                        titleText.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 3: // prepared
                // finished turns off the loading and timeout messages in PlaybackHandler.
                finished = true;
                if (titleText != null) {
                    titleText.setVisibility(View.GONE);
                }
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                }
                if (callback != null) {
                    callback.onPrepared();
                }

                try {
                    LayoutParams layoutParams = (LayoutParams) player.getLayoutParams();
                    layoutParams.gravity = Gravity.CENTER;
                    final int videoWidth = player.getPlayer().getVideoWidth();
                    final int videoHeight = player.getPlayer().getVideoHeight();
                    layoutParams.width = getWidth();
                    // The height is scaled to the view width, e.g. width 1080 with a 1920x1080
                    // video gives 1080 * 1080 / 1920 = 607; a video width of 0 keeps the height.
                    if (videoWidth > 0) {
                        layoutParams.height = layoutParams.width * videoHeight / videoWidth;
                    }
                    showSoundButtons();
                    if (timerText == null && countdownType == 1) {
                        timerText = new TextView(context);
                        timerText.setTextColor(countdownColor);

                        // Uses the current thread's looper; CountdownAttacher adds timerText 500
                        // ms later.
                        Handler delayHandler = new Handler();
                        delayHandler.postDelayed(new CountdownAttacher(this), 500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A positive volume shows the mute button and applies the volume, and exactly 0
                // marks the view muted. Muted then takes priority, so level 0 (volume 0.5 with
                // muted set) still ends silent.
                if (volume > 0) {
                    updateVolume();
                    soundButton.setVisibility(View.GONE);
                    muteButton.setVisibility(View.VISIBLE);
                } else if (volume == 0.0F) {
                    muted = true;
                }
                if (muted) {
                    player.getPlayer().setVolume(0, 0);
                    soundButton.setVisibility(View.VISIBLE);
                    muteButton.setVisibility(View.GONE);
                }
                // With visibleMode 0, the player is released right after preparation and the view
                // stays hidden.
                if (this.visibleMode == 0) {
                    player.releasePlayer();
                    setVisibility(View.INVISIBLE);
                } else {
                    setVisibility(View.VISIBLE);
                }
                break;
            case 4: // completed
                boolean isAvailable = false;
                // For example, loop 2 gives two automatic restarts; the third completion shows the
                // replay button and sets state 3.
                if (replayCount > 0) {
                    isAvailable = true;
                    player.startPlayback();
                    replayCount--;
                }
                if (!isAvailable) {
                    try {
                        final InputStream is = context.getAssets().open("mediaplayer_replay.png");
                        playButton.setImageBitmap(BitmapFactory.decodeStream(is));
                        is.close();
                        playButton.setVisibility(View.VISIBLE);
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                    this.state = 3;
                }
                // onCompletion is reported on every completion, including ones that restart
                // automatically.
                if (callback != null) {
                    callback.onCompletion();
                }
                break;
            case 5:
                controlHandler.sendEmptyMessage(0);
                break;
            case 6:
                controlHandler.sendEmptyMessage(1);
                break;
            default:
                break;
        }
    }

    public final void setCallback(MediaCallback callback) {

        this.callback = callback;
    }

    /**
     * Destroys the player and drops the reference. After this, isControlAvailable returns false
     * and the null-checked controls do nothing.
     */
    public final void release() {
        if (player != null) {
            player.destroy();
            player = null;
        }
    }

    public final void replay() {
        // Message 0 matches the buttons to volumeLevel and then pauses the player.
        controlHandler.sendEmptyMessage(0);
    }

    @Override
    public final boolean isControlAvailable() {
        if (player != null) {
            return true;
        }
        return false;
    }

    @Override
    public final void pauseVideo() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public final void resumeVideo() {
        if (player != null) {
            player.resume();
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void restartVideo() {
        if (player != null) {
            setVisibility(View.VISIBLE);
            // Setting visibleMode to 1 means a later preparation shows the view instead of
            // releasing the player.
            visibleMode = 1;
            player.startPlayback();
        }
    }

    @Override
    public final void muteAudio() {
        try {
            showSoundButtons();
            // When muted, the sound button is shown, so tapping it turns sound back on.
            soundButton.setVisibility(View.VISIBLE);
            muteButton.setVisibility(View.GONE);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        muted = true;
        player.getPlayer().setVolume(0, 0);
    }

    @Override
    public final void unmuteAudio() {
        try {
            showSoundButtons();
            soundButton.setVisibility(View.GONE);
            muteButton.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        muted = false;
        // Restores the stored volume, not full volume.
        player.getPlayer().setVolume(volume, volume);
    }

    @Override
    public final void removeVideo() {
        if (player != null) {
            player.releasePlayer();
        }
    }

    @Override
    public final boolean init() {
        return false;
    }

    @Override
    public final void setVolume(int volume) {
        try {
            // 0 mutes but keeps the earlier stored volume. Any other value goes through
            // setVolumeLevel before unmuting, so -1 means full and 60 means 0.6.
            if (volume == 0) {
                muteAudio();
            } else {
                setVolumeLevel(volume);
                unmuteAudio();
                updateVolume();
            }
        } catch (Exception ignored) {
        }
    }
}
