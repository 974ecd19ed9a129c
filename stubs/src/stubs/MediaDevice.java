/*
 * Stand-in for the device's video decoder under Robolectric, not a real one: every MediaPlayer
 * prepares any source in 200 ms, plays it for 4 s and reports a 640x360 picture.
 */
package stubs;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public final class MediaDevice {

	public static void playAnyVideo() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 200));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			ReflectionHelpers.setField(shadow, "videoWidth", 640);
			ReflectionHelpers.setField(shadow, "videoHeight", 360);
		});
	}
}
