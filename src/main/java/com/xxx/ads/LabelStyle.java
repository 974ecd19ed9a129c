/*
 * Carries a label's font, video settings and caption, plus a time color parsed separately from the
 * inherited color.
 */
package com.xxx.ads;

public final class LabelStyle extends ColorHolder {
    public String fontName;
    public int network;
    public int download;
    private int timeColor;
    public int loop;
    public String md5;
    public String videoUrl;
    public int trans;
    public int countdown;
    public int autoplay;
    public int volume;
    public String caption;

    /**
     * -1 marks the time color, trans and volume as not set.
     */
    public LabelStyle() {
        this.timeColor = -1;
        this.trans = -1;
        this.volume = -1;
    }

    /**
     * Bad or null hex keeps the previous value, which is -1 from the constructor if the color was
     * never set.
     */
    public final void setTimeColor(String hex) {
        try {
            if (hex.startsWith("#"))
                hex = hex.substring(1);

            long val = Long.parseLong(hex, 0x10);

            this.timeColor = (int) val;
        } catch (Exception e) {
        }
    }

    public final int getTimeColor() {
        return timeColor;
    }
}
