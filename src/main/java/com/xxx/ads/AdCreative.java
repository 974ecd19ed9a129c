/*
 * Holds one creative's sources, md5s, portrait and landscape boxes and click URL, on top of the
 * box and color it inherits from AdElement. The source setters trim their text and ignore null.
 * setClickUrl runs the trimmed URL through the DeviceUtil macro calls with the given context and
 * idEncode, and it also changes phoneState. Because of that, the phoneState copied in by
 * AdItem.addCreative does not survive a later non-null click URL.
 */
package com.xxx.ads;

import android.content.Context;

import com.xxx.resource.DeviceUtil;

/**
 * One displayable creative: its source and md5, the portrait and landscape sources, md5s and
 * boxes of a full ad, and its click URL; phoneState is copied from its item when added.
 */
public final class AdCreative extends AdElement {
    private String verticalMd5;
    private String md5;
    private String horizontalMd5;
    private int verticalLeft;
    private int verticalTop;

    private int verticalWidth;
    private int verticalHeight;
    private int horizontalLeft;
    private int horizontalTop;
    private int horizontalWidth;
    private int horizontalHeight;
    private String clickUrl;
    private String source;
    private ColorHolder spec;
    private int lockRotate = 0;
    private int encType = 0;
    private String verticalSource;
    private String horizontalSource;
    public int creativeType = -1;
    /**
     * Copied from the owning item by AdItem.addCreative; setClickUrl sets it to 2 whenever it gets
     * a non-null URL.
     */
    public int phoneState;

    public final String getVerticalMd5() {
        return verticalMd5;
    }

    public final void setVerticalMd5(String v) {
        verticalMd5 = v;
    }

    public final String getHorizontalMd5() {
        return horizontalMd5;
    }

    public final void setHorizontalMd5(String v) {
        horizontalMd5 = v;
    }

    public final String getMd5() {
        return md5;
    }

    public final void setMd5(String value) {
        md5 = value;
    }

    public final int getVerticalLeft() {
        return verticalLeft;
    }

    public final void setVerticalLeft(int val) {
        verticalLeft = val;
    }

    public final int getVerticalTop() {
        return verticalTop;
    }

    public final void setVerticalTop(int val) {
        verticalTop = val;
    }

    public final int getVerticalWidth() {
        return verticalWidth;
    }

    public final void setVerticalWidth(int val) {
        verticalWidth = val;
    }

    public final int getVerticalHeight() {
        return verticalHeight;
    }

    public final void setVerticalHeight(int val) {
        verticalHeight = val;
    }

    public final int getHorizontalLeft() {
        return horizontalLeft;
    }

    public final void setHorizontalLeft(int val) {
        horizontalLeft = val;
    }

    public final int getHorizontalTop() {
        return horizontalTop;
    }

    public final void setHorizontalTop(int val) {
        horizontalTop = val;
    }

    public final int getHorizontalWidth() {
        return horizontalWidth;
    }

    public final void setHorizontalWidth(int val) {
        horizontalWidth = val;
    }

    public final int getHorizontalHeight() {
        return horizontalHeight;
    }

    public final void setHorizontalHeight(int val) {
        horizontalHeight = val;
    }

    public final String getSource() {
        return source;
    }

    /**
     * A null source leaves the previous value in place; any other text is stored trimmed. The
     * vertical and horizontal source setters below follow the same rule.
     */
    public final void setSource(String src) {
        if (src != null) {
            this.source = src.trim();
        }
    }

    public final String getClickUrl() {
        return clickUrl;
    }

    /**
     * Sets phoneState to 2 before the second resolve call, overwriting the value copied from the
     * item.
     */
    public final void setClickUrl(String url, Context context,
            int idEncode) {
        // A null URL clears clickUrl and leaves phoneState as it was, so only a non-null URL
        // changes the state.
        if (url != null) {
            String body = url.trim();
            String resolved = DeviceUtil.replaceMacros(body, context, idEncode);
            this.clickUrl = resolved;
            phoneState = 2;
            // The stored URL is the result of this call on the trimmed text, made with phoneState
            // 2 and the given idEncode.
            resolved = DeviceUtil.replaceMacrosWithFlags(body, context, phoneState, idEncode);
            this.clickUrl = resolved;
        } else {
            this.clickUrl = null;
        }
    }

    public final int getEncType() {
        return encType;
    }

    public final void setEncType(int type) {
        this.encType = type;
    }

    public final int getLockRotate() {
        return lockRotate;
    }

    public final void setLockRotate(int lock) {
        this.lockRotate = lock;
    }

    public final String getVerticalSource() {
        return verticalSource;
    }

    /**
     * Like setSource, null keeps the old portrait source and other text is trimmed.
     */
    public final void setVerticalSource(String src) {
        if (src != null) {
            this.verticalSource = src.trim();
        }
    }

    public final String getHorizontalSource() {
        return horizontalSource;
    }

    public final void setHorizontalSource(String src) {
        if (src != null) {
            this.horizontalSource = src.trim();
        }
    }

    /**
     * Any ColorHolder subclass can be held here, for example a LabelStyle, TextStyle or Setting.
     */
    public final void setSpec(ColorHolder holder) {
        this.spec = holder;
    }

    public final ColorHolder getSpec() {
        return spec;
    }
}
