/*
 * Three media events an implementer receives: prepared, completed, and failure to load.
 */
package com.quabevik.main;

/**
 * 媒体动作的回调工具.
 */
public abstract interface MediaCallback {
  public abstract void onPrepared();

  public abstract void onCompletion();

  public abstract void onLoadFail();
}
