/*
 * Tests the banner video creative of layout 1005 and the controller the app obtains from the
 * banner. The video helper waits for the shown BannerView and takes its first child as the
 * VideoAdView. Callbacks append their names to the played buffer, so the order of prepare,
 * completion and failure is compared as one string. The tests cover caching and replay, the
 * controller's pause, volume and removal, a player without a picture size, the loading view after
 * a missed prepare, and download failures.
 */
package com.xxx.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.quabevik.main.AdMediaPlayerCallback;
import com.quabevik.main.AdTestBase;
import com.quabevik.main.MediaCallback;
import com.quabevik.main.QuabevikBannerAd;
import com.quabevik.main.QuabevikVideoController;
import com.xxx.ads.LabelStyle;
import com.xxx.resource.CacheStorage;

import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubs.AdServerStub;

/** The banner's video (layout 1005: one video item) and the app's control of it. */
public class VideoTest extends AdTestBase {
	private final StringBuilder played = new StringBuilder();

	private VideoAdView video(QuabevikBannerAd ad) throws InterruptedException {
		// shown casts the banner's first child, so it is only called once the banner has a child.
		runUntil(() -> ad.getChildCount() > 0 && CreativesTest.shown(ad) != null);
		return (VideoAdView) CreativesTest.shown(ad).getChildAt(0);
	}

	@Test
	public void videoIsCachedPlaysItsLoopsThenOffersReplay() throws Exception {
		QuabevikBannerAd ad = banner("1005");
		ad.setAdMediaPlayerCallback(new AdMediaPlayerCallback() {
			public void onCompletion() {
				played.append("completion ");
			}

			public void onPrepared() {
				played.append("prepared ");
			}

			public void onLoadFail() {
				played.append("fail ");
			}
		});
		VideoAdView video = video(ad);
		// When finished is set, the callback has reported only prepared, and the clip is stored
		// under its md5.
		runUntil(() -> video.finished);
		assertEquals("prepared ", played.toString());
		assertTrue(CacheStorage.getInstance().exists("1005", "clip-md5"));
		assertEquals(View.VISIBLE, video.getVisibility());
		// volume 0: starts muted, with the sound button to turn it on.
		assertEquals(View.VISIBLE, video.soundButton.getVisibility());
		assertEquals(View.GONE, video.muteButton.getVisibility());
		runUntil(() -> video.timerText != null && video.timerText.getText().toString().endsWith(" s"));

		// Turning the sound on shows the mute button and sets the player's left volume to 0.5.
		video.soundButton.performClick();
		assertEquals(View.VISIBLE, video.muteButton.getVisibility());
		assertEquals(0.5f, shadowOf(video.player.getPlayer()).getLeftVolume(), 0.001f);

		// loop 1: one automatic replay, then the replay button.
		runUntil(() -> played.toString().equals("prepared completion prepared completion "));
		// After the two completions the replay button is shown; it is private, so it is read
		// reflectively.
		assertEquals(View.VISIBLE, ((View) ReflectionHelpers.getField(video, "playButton")).getVisibility());

		int downloads = server.received("/files/clip.mp4").size();
		QuabevikBannerAd again = banner("1005");
		VideoAdView cached = video(again);
		// The second banner's player reads the cache path, and the server's count for the clip
		// stays the same.
		assertEquals(CacheStorage.getInstance().getPath("1005", "clip-md5"), ReflectionHelpers.getField(cached.player, "dataPath"));
		assertEquals(downloads, server.received("/files/clip.mp4").size());
	}

	@Test
	public void controllerActsOnTheShownVideo() throws Exception {
		QuabevikBannerAd ad = banner("1005");
		VideoAdView video = video(ad);
		runUntil(() -> video.finished);
		QuabevikVideoController controller = ad.getQuabevikVideoController();
		// init must succeed and report control available before the other calls act on the shown
		// video.
		assertTrue(controller.init());
		assertTrue(controller.isControlAvailable());

		controller.pauseVideo();
		assertFalse(video.player.getPlayer().isPlaying());
		controller.resumeVideo();
		assertTrue(video.player.getPlayer().isPlaying());
		controller.unmuteAudio();
		assertEquals(View.VISIBLE, video.muteButton.getVisibility());
		// setVolume(40) gives the player a volume of 0.4, so the value is read as hundredths.
		controller.setVolume(40);
		assertEquals(0.4f, shadowOf(video.player.getPlayer()).getLeftVolume(), 0.001f);
		controller.muteAudio();
		assertEquals(0f, shadowOf(video.player.getPlayer()).getLeftVolume(), 0.001f);
		controller.restartVideo();
		runUntil(() -> video.player.getPlayer().isPlaying());

		// removeVideo leaves getPlayer null and hides the view as INVISIBLE.
		controller.removeVideo();
		assertNull(video.player.getPlayer());
		assertEquals(View.INVISIBLE, video.getVisibility());
	}

	@Test
	public void aVideoWithoutAPictureSizeStillGetsItsButtons() throws Exception {
		// A create listener that does nothing leaves the player without a picture size, and the
		// sound button must still appear.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
		});
		VideoAdView video = video(banner("1005"));
		runUntil(() -> video.finished);
		assertEquals(View.VISIBLE, video.soundButton.getVisibility());
	}

	@Test
	public void loadingViewAfterFiveSecondsWithoutPrepare() throws Exception {
		// With the shadow's static state reset, the video never prepares: there is no loading view
		// at 4000 ms, it appears later, and the view is marked failed.
		ShadowMediaPlayer.resetStaticState();
		QuabevikBannerAd ad = banner("1005");
		VideoAdView video = video(ad);
		runFor(4000);
		assertNull(video.loadingLayout);
		runUntil(() -> video.loadingLayout != null);
		assertTrue(video.failed);
		assertEquals(video, video.loadingLayout.getParent());
	}

	@Test
	public void failedDownloadReportsLoadFail() throws Exception {
		// A server started then stopped gives an address that no longer answers.
		AdServerStub gone = new AdServerStub(Paths.get("stubs", "data"));
		gone.stop();
		server.useAsProxy();
		// A server that is gone, then one without the file.
		for (String address : new String[] { gone.address() + "/files/clip.mp4", server.address() + "/files/missing.mp4" }) {
			LabelStyle style = new LabelStyle();
			style.videoUrl = address;
			style.md5 = "lost-md5";
			style.download = 1;
			VideoAdView video = new VideoAdView(activity, "1004", style);
			// The buffer is cleared for each address so every wait sees only its own failure.
			played.setLength(0);
			video.setCallback(new MediaCallback() {
				public void onPrepared() {
				}

				public void onCompletion() {
				}

				public void onLoadFail() {
					played.append("fail");
				}
			});
			runUntil(() -> played.length() > 0);
		}
	}
}
