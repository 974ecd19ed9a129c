/*
 * Callbacks an implementer receives as a full-screen ad is shown, dismissed, clicked, made ready
 * or fails.
 */
package com.quabevik.main;

public abstract interface FullAdListener
{
  public abstract void onShowFullAd();

  public abstract void onDismissFullAd();

  public abstract boolean onClickFullAd(String paramString);

  public abstract void onReadyFullAd(int paramInt);

  public abstract void onFailedFullAd(int paramInt);
}
