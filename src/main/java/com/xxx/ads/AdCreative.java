package com.xxx.ads;

import android.content.Context;

import com.xxx.resource.DeviceUtil;

/**
 * One displayable creative with texts, limits and counters; weight is copied from its item when
 * added.
 */
public final class AdCreative extends AdElement {
    private String title;
    private String callbackUrl;
    private String clickUrl;
    private int sequence;
    private int duration;

    private int repeat;
    private int delay;
    private int maxShows;
    private int minInterval;
    private int sortOrder;
    private int bidPrice;
    private String localizedText;
    private String previewText;
    private ColorHolder spec;
    private int clickedCount = 0;
    private int shownCount = 0;
    private String extra;
    private String trackingId;
    public int creativeType = -1;
    public int weight;

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String v) {
        title = v;
    }

    public final String getClickUrl() {
        return clickUrl;
    }

    public final void setClickUrl(String v) {
        clickUrl = v;
    }

    public final String getCallbackUrl() {
        return callbackUrl;
    }

    public final void setCallbackUrl(String url) {
        callbackUrl = url;
    }

    public final int getSequence() {
        return sequence;
    }

    public final void setSequence(int val) {
        sequence = val;
    }

    public final int getDuration() {
        return duration;
    }

    public final void setDuration(int val) {
        duration = val;
    }

    public final int getRepeat() {
        return repeat;
    }

    public final void setRepeat(int val) {
        repeat = val;
    }

    public final int getDelay() {
        return delay;
    }

    public final void setDelay(int val) {
        delay = val;
    }

    public final int getMaxShows() {
        return maxShows;
    }

    public final void setMaxShows(int val) {
        maxShows = val;
    }

    public final int getMinInterval() {
        return minInterval;
    }

    public final void setMinInterval(int val) {
        minInterval = val;
    }

    public final int getSortOrder() {
        return sortOrder;
    }

    public final void setSortOrder(int val) {
        sortOrder = val;
    }

    public final int getBidPrice() {
        return bidPrice;
    }

    public final void setBidPrice(int val) {
        bidPrice = val;
    }

    public final String getPreviewText() {
        return previewText;
    }

    /**
     * A null argument leaves the previous value in place instead of clearing it.
     */
    public final void setPreviewText(String pv) {
        if (pv != null) {
            this.previewText = pv.trim();
        }
    }

    public final String getLocalizedText() {
        return localizedText;
    }

    /**
     * Sets weight to 2 before the second resolve call, overwriting the value copied from the item.
     */
    public final void setLocalizedText(String lt, Context context,
            int itemCount) {
        if (lt != null) {
            String body = lt.trim();
            String resolved = DeviceUtil.replaceMacros(body, context, itemCount);
            this.localizedText = resolved;
            weight = 2;
            resolved = DeviceUtil.replaceMacrosWithFlags(body, context, weight, itemCount);
            this.localizedText = resolved;
        } else {
            this.localizedText = null;
        }
    }

    public final int getShownCount() {
        return shownCount;
    }

    public final void setShownCount(int count) {
        this.shownCount = count;
    }

    public final int getClickedCount() {
        return clickedCount;
    }

    public final void setClickedCount(int count) {
        this.clickedCount = count;
    }

    public final String getExtra() {
        return extra;
    }

    public final void setExtra(String val) {
        if (val != null) {
            this.extra = val.trim();
        }
    }

    public final String getTrackingId() {
        return trackingId;
    }

    public final void setTrackingId(String id) {
        if (id != null) {
            this.trackingId = id.trim();
        }
    }

    public final void setSpec(ColorHolder holder) {
        this.spec = holder;
    }

    public final ColorHolder getSpec() {
        return spec;
    }
}
