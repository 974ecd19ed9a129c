package com.quabevik.main;

/**
 * Video playback events that QuabevikFullAd passes on to an optional callback registered with
 * setAdMediaPlayerCallback.
 */
public interface AdMediaPlayerCallback 
{
	public void onCompletion();
	
	public void onPrepared();

	public void onLoadFail();
}
