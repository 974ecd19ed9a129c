/*
 * Holds screen-size values as static fields; isBelowLimit compares currentSize with limitSize,
 * both zero until assigned.
 */
package com.xxx.resource;

public final class ScreenConfig {

	public static int[] supportedSizes = { 480, 720, 1080, 854, 1280, 1920 };
	public static int currentSize;
	public static int limitSize;

	static {
		int[] dpiSizes = { 75, 110, 160, 57, 85, 128 };
	}
	
	public static boolean isBelowLimit() {
		return currentSize < limitSize;
	}
	
}
