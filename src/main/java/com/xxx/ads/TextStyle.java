/*
 * Holds text content and font flags, plus a text color parsed from hex in the same way as the
 * inherited color.
 */
package com.xxx.ads;

public final class TextStyle extends ColorHolder {
    public int fontSize = 0;
    public String text;
    private int textColor;
    public int bold;
    public int italic;
    public int underline;
    public int wrap;

    /**
     * A failed parse leaves the color at its last value, which is 0 if it was never set.
     */
    public final void setTextColor(String hex) {
        try {
            if (hex.startsWith("#")) {
                hex = hex.substring(1);
            }

            long val = Long.parseLong(hex, 16);

            this.textColor = (int) val;
        } catch (Exception e) {
        }
    }

    public final int getTextColor() {
        return textColor;
    }
}
