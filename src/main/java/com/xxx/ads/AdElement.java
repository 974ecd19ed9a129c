/*
 * Base for ad plans, items and creatives: a color plus a left/top/right/bottom box, where the
 * color can also be set from hex text.
 */
package com.xxx.ads;

public abstract class AdElement {
    private int color;

    private int left;
    private int top;
    private int right;
    private int bottom;

    public final int getLeft() {
        return left;
    }

    public final void setLeft(int value) {
        left = value;
    }

    public final int getTop() {
        return top;
    }

    public final void setTop(int val) {
        top = val;
    }

    public final int getRight() {
        return right;
    }

    public final void setRight(int value) {
        right = value;
    }

    public final int getBottom() {
        return bottom;
    }

    public final void setBottom(int value) {
        bottom = value;
    }

    public final int getColor() {
        return color;
    }

    public final void setColor(int val) {
        color = val;
    }

    /**
     * A failed parse, null text included, keeps the old color. Values above 7FFFFFFF wrap
     * negative, so FFFFFFFF gives -1.
     */
    public final void setColorFromHex(String hex) {
        try {
            if (hex.startsWith("#")) {
                hex = hex.substring(1);
            }

            long val = Long.parseLong(hex, 16);
            color = (int) val;
        } catch (Exception e) {
        }
    }
}
