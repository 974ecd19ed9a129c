package com.xxx.ads;

/**
 * The HTML5 package of a creative: its md5, package URL, blank flag and background color.
 */
public final class Setting extends ColorHolder {
    public String md5;
    public String packageUrl;
    public boolean blank;
}
