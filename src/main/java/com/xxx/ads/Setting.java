package com.xxx.ads;

/**
 * A named setting value that also carries a color.
 */
public final class Setting extends ColorHolder {
    public String name;
    public String value;
    public boolean enabled;
}
