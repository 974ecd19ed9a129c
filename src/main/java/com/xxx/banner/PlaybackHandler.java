/*
 * Runs VideoAdView's loading and playback messages and changes its shared fields directly.
 * Messages 1 and 2 store the duration and show progress as a percentage. Messages 3 and 6 start
 * playback from a File or a URI string. Message 7 is the 15 second load timeout that reports
 * onLoadFail. Message 9, posted 5 seconds after construction, replaces the title with a loading
 * overlay. Once the finished flag is set on preparation, messages 3, 7 and 9 do nothing.
 */
package com.xxx.banner;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;

final class PlaybackHandler extends Handler {
  private VideoAdView owner;
  
  PlaybackHandler(VideoAdView owner) {
    super();
    this.owner = owner;
  }
  
  public final void handleMessage(Message msg) {
    switch (msg.what) {
      case 1:
        // Kept as the divisor for later progress messages.
        owner.duration = (Integer) msg.obj;
        break;
      case 2:
        if (owner.loadingLayout == null) {
          break;
        }
        if (owner.progressText != null
            || owner.loadingLayout.getVisibility() != View.GONE) {
          final int current = (Integer) msg.obj;
          // For example, 2500 of 10000 gives 0.25, which the "0.0%" pattern shows as 25.0%.
          final double percent = (double) current / owner.duration;
          final DecimalFormat decimalFormat = new DecimalFormat("0.0%");
          owner.progressText.setText(decimalFormat.format(percent));
        }
        break;
      case 3:
        final File file = (File) msg.obj;
        final String path = file.getAbsolutePath();
        // A file that arrives after the player has been released or has already prepared is
        // ignored.
        if (owner.player != null) {
          if (!owner.finished) {
            owner.player.setDataPath(path);
            owner.player.playFromData();
          }
        }
        break;
      case 4:
        owner.player.play(null);
        break;
      case 5:
        break;
      case 6:
        final String uri = (String) msg.obj;
        owner.player.setDataPath(uri);
        owner.player.playFromData();
        // Starts the load timeout: if the player has not reported prepared within 15 seconds,
        // message 7 releases it and reports failure.
        owner.progressHandler.sendEmptyMessageDelayed(7, 15000);
        break;
      case 7:
        if (owner.callback != null && !owner.finished) {
          owner.player.releasePlayer();
          owner.callback.onLoadFail();
        }
        break;
      case 9:
        if (owner.player != null && !owner.finished) {
          // With failed set, the player's started state no longer shows the title again.
          owner.failed = true;
          owner.player.releasePlayer();
          
          if (owner.titleText != null) {
            owner.removeView(owner.titleText);
          }
          // Setting titleText to null makes onStateChanged skip the title from now on.
          owner.titleText = null;
          owner.loadingLayout = new LinearLayout(owner.context);
          owner.loadingLayout.setOrientation(LinearLayout.VERTICAL);
          owner.loadingLayout.setGravity(Gravity.CENTER);
          final ProgressBar bar = new ProgressBar(owner.context);
          bar.setLayoutParams(new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.WRAP_CONTENT,
              LinearLayout.LayoutParams.WRAP_CONTENT));
          owner.progressText = new TextView(owner.context);
          owner.progressText.setTextColor(0xffffffff);
          owner.progressText.setGravity(Gravity.CENTER);
          owner.loadingLayout.addView(bar);
          owner.loadingLayout.addView(owner.progressText);
          final FrameLayout.LayoutParams layoutParams =
            new FrameLayout.LayoutParams(
              android.view.ViewGroup.LayoutParams.FILL_PARENT,
              android.view.ViewGroup.LayoutParams.FILL_PARENT);
          // The overlay covers the whole view. Progress messages write into progressText, and
          // preparation hides the overlay.
          owner.addView(owner.loadingLayout, layoutParams);
        }
        break;
    }
  }
}
