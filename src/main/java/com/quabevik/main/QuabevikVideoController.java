/*
 * Contract for driving a video: setup, availability check, pause, resume, restart, mute, removal
 * and volume.
 */
package com.quabevik.main;

public interface QuabevikVideoController {
	boolean init();
	
	boolean isControlAvailable();
	
	void pauseVideo();
	
	void resumeVideo();
	
	void restartVideo();
	
	void muteAudio();
	
	void unmuteAudio();
	
	void removeVideo();
	
	void setVolume(int newVolume);
}
