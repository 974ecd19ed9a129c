package com.xxx.ads;

public final class LabelStyle extends ColorHolder {
    public String fontName;
    public int paddingLeft;
    public int paddingRight;
    private int borderColor;
    public int gravity;
    public String title;
    public String subtitle;
    public int minWidth;
    public int lineSpacing;
    public int alpha;
    public int maxLines;
    public String caption;

    /**
     * -1 marks the border color, minimum width and maximum line count as not set.
     */
    public LabelStyle() {
        this.borderColor = -1;
        this.minWidth = -1;
        this.maxLines = -1;
    }

    /**
     * With no valid string the color stays -1, the not-set value from the constructor.
     */
    public final void setBorderColor(String hex) {
        try {
            if (hex.startsWith("#"))
                hex = hex.substring(1);

            String tmp = hex;
            long val = Long.parseLong(tmp, 0x10);

            this.borderColor = (int) val;
        } catch (Exception e) {
        }
    }

    public final int getBorderColor() {
        return borderColor;
    }
}
