/*
 * Base for style holders that carry one color parsed from hex text, with or without a leading #.
 */
package com.xxx.ads;

public abstract class ColorHolder {
    private int colorValue;

    /**
     * A failed parse, null included, keeps the old value; the long is cut to its low 32 bits.
     */
    public final void setColorValue(String hex) {
        try {
            if (hex.startsWith("#")) {
                hex = hex.substring(1);
            }

            long parsed = Long.parseLong(hex, 0x10);
            this.colorValue = (int) parsed;
        } catch (Exception e) {
        }
    }

    public final int getColorValue() {
        return colorValue;
    }
}
