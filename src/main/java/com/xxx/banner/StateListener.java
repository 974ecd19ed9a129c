/*
 * Receives VideoView's integer state codes, from playback callbacks and PositionCheckTask.
 */
package com.xxx.banner;

public interface StateListener {
	void onStateChanged(int state);
}
