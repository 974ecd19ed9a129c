/*
 * Drives QuabevikMediaPlayer, the activity openMediaplayer starts: open builds the activity from
 * the started intent for a server clip, an HTTPS address or a cached file. The tests follow the
 * player from download or cache through preparation, the play and pause buttons, a screen-off
 * broadcast and the end of the clip. They also check that the lock argument picks the requested
 * orientation. Views are found by fixed ids: 1 is play, 2 pause, 5 the video surface.
 */
package com.quabevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.xxx.resource.CacheStorage;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** The video player as QuabevikBannerAd.openMediaplayer starts it. */
public class MediaPlayerTest extends AdTestBase {

	private QuabevikMediaPlayer open(String fileName, int lockRotate) {
		return open(server.address() + "/files/clip.mp4", fileName, lockRotate);
	}

	private QuabevikMediaPlayer open(String url, String fileName, int lockRotate) {
		// Layout id 1005 goes with every open, and the file name is the cache key under it, as the
		// check on 1005 and clip-player shows.
		QuabevikBannerAd.openMediaplayer(activity, "1005", url, fileName, lockRotate);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(QuabevikMediaPlayer.class, intent).setup().get();
	}

	@Test
	public void downloadsThenPlaysWithItsControlsUntilTheEnd() throws Exception {
		QuabevikMediaPlayer player = open("clip-player", 1);
		// A lock value of 1 requests portrait; the cached test's 2 requests landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
		runUntil(() -> player.mediaPlayer != null && player.mediaPlayer.isPlaying());
		// When playback is first seen, the download label already reads 100.0% and the copy is
		// stored under the layout id.
		assertEquals("100.0%", player.loadPercentText.getText().toString());
		assertTrue(CacheStorage.getInstance().exists("1005", "clip-player"));
		// 00:04 is the clip's total time, and the seek bar must equal timeToProgress of the
		// current position, so the bar follows the playback time.
		runUntil(() -> "00:04".equals(player.totalTimeText.getText().toString()) && player.seekBar.getProgress() > 0);
		assertEquals(player.timeToProgress(player.position), player.seekBar.getProgress());

		player.findViewById(2).performClick();
		assertFalse(player.mediaPlayer.isPlaying());
		assertEquals(View.VISIBLE, player.findViewById(1).getVisibility());
		assertEquals(View.GONE, player.findViewById(2).getVisibility());
		player.findViewById(1).performClick();
		assertTrue(player.mediaPlayer.isPlaying());

		// A screen-off broadcast pauses playback; pressing play afterwards lets the clip run to
		// its end, after which the activity finishes.
		player.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		runUntil(() -> !player.mediaPlayer.isPlaying());
		player.findViewById(1).performClick();
		runUntil(player::isFinishing);
	}

	@Test
	public void playTappedBeforeTheDownloadStreamsAnHttpsAddress() throws Exception {
		// Tapping play before the download completes must start playback from the HTTPS address
		// itself.
		QuabevikMediaPlayer https = open("https://127.0.0.1:1/clip.mp4", "clip-https", 1);
		https.findViewById(1).performClick();
		runUntil(() -> https.mediaPlayer.isPlaying());
	}

	@Test
	public void cachedCopyPlaysWithoutDownloadAndControlsHide() throws Exception {
		// Every media source is reported as 20000 ms long with a 100 ms preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 100));
		// The clip is stored in the cache first, so the server must receive no request for
		// clip.mp4.
		CacheStorage.getInstance().saveBytes("1005", "clip-cached", Files.readAllBytes(Paths.get("stubs/data/files/clip.mp4")));
		RuntimeEnvironment.setQualifiers("+land");
		QuabevikMediaPlayer player = open("clip-cached", 2);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
		// A cached copy builds no download percentage label.
		assertNull(player.loadPercentText);
		SurfaceView surface = (SurfaceView) player.findViewById(5);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Robolectric's fake holder does not create the surface itself, so each registered
		// callback is told by hand before playback is awaited.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		runUntil(() -> player.mediaPlayer.isPlaying() && player.controlBar.getVisibility() == View.GONE);
		assertTrue(server.received("/files/clip.mp4").isEmpty());
		// The 640x360 video fills the height of the 1280x720 landscape display.
		View container = ReflectionHelpers.getField(player, "videoContainer");
		assertEquals(720, container.getLayoutParams().height);
		assertEquals(1280, container.getLayoutParams().width);

		// A tap on the surface shows the control bar; it is still visible 4500 ms later and hides
		// only after that.
		surface.performClick();
		assertEquals(View.VISIBLE, player.controlBar.getVisibility());
		runFor(4500);
		assertEquals(View.VISIBLE, player.controlBar.getVisibility());
		runUntil(() -> player.controlBar.getVisibility() == View.GONE);
	}
}
