/*
 * Describes one ad entry: its inherited box and color, its show window, creatives, tracking text
 * and package, and the percent and bannerId its group uses to order it. The start and end texts
 * are parsed into epoch milliseconds, which AdGroup.pickItem compares with the clock. Tracking
 * text is resolved through DeviceUtil with the item's idEncode and phoneState as they are at call
 * time. addCreative copies phoneState into each creative, so both fields must be set before these
 * calls. reset clears the package, the track and the group link when the group is released.
 */
package com.xxx.ads;

import android.content.Context;

import com.xxx.resource.DeviceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * One ad entry with position, size, time window and creatives; items are matched inside a group by
 * bannerId.
 */
public final class AdItem extends AdElement {
    private AdGroup group;
    public String adMarkUrl;
    public String startText;
    public String endText;
    public int phoneState;

    /**
     * Epoch milliseconds from setStartText. It stays 0 when never set or not parsed, and 0 passes
     * AdGroup's start check.
     */
    long startTime;
    /**
     * Epoch milliseconds from setEndText. At 0, AdGroup's sequential pick treats the item as
     * already ended.
     */
    long endTime;

    private int interval;
    private int bannerId;
    private int animDirection;
    private int animType;
    private int percent;

    private int idEncode;
    private ArrayList creatives;

    public int adMarkGravity = 2;
    public int countdown = 0;

    public String imageUrl;
    public int sequence;
    public int boxWidth = 0;
    public int boxHeight = 0;
    public int videoFullPlay = 0;
    public int videoCacheType = 0;
    private String track;
    private String packageUrl;
    private String packageMd5;
    private String[] tracks;
    /**
     * -1 means no time color has been parsed.
     */
    private int timeColor = -1;
    private int logStart;

    public final String getTrack() {
        return track;
    }

    /**
     * The trimmed text goes through both resolve calls, the second on the result of the first.
     */
    public final void setTrack(String text, Context context) {
        if (text != null) {
            String body = text.trim();
            this.track = DeviceUtil.replaceMacros(body, context, idEncode);
            this.track = DeviceUtil.replaceMacrosWithFlags(this.track, context, phoneState, idEncode);
        }
    }

    public final String[] getTracks() {
        return tracks;
    }

    /**
     * Each element is trimmed and resolved in place, so the caller's own array holds the resolved
     * text and becomes tracks. A null array sets tracks to null.
     */
    public final void setTracks(String[] values, Context context) {
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                String v = values[i].trim();
                v = DeviceUtil.replaceMacros(v, context, idEncode);
                v = DeviceUtil.replaceMacrosWithFlags(v, context, phoneState, idEncode);
                values[i] = v;
            }
        }

        tracks = values;
    }

    public final String getPackageMd5() {
        return packageMd5;
    }

    public final void setPackageMd5(String md5) {
        packageMd5 = md5;
    }

    public final String getPackageUrl() {
        return packageUrl;
    }

    public final void setPackageUrl(String url) {
        this.packageUrl = url;
    }

    /**
     * startText is stored even when parsing fails, and startTime then keeps its previous value.
     * The format uses the default time zone and locale.
     */
    public final void setStartText(String time) {
        this.startText = time;
        try {
            this.startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .parse(time).getTime();
        } catch (Exception e) {
        }
    }

    /**
     * Works like setStartText for the end time; endText is assigned before the parse, so it too
     * survives a failed parse.
     */
    public final void setEndText(String time) {
        try {
            this.endText = time;
            this.endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .parse(time).getTime();
        } catch (Exception e) {
        }
    }

    public final AdGroup getGroup() {
        return group;
    }

    public final void setGroup(AdGroup group) {
        this.group = group;
    }

    public final void setAnimDirection(int direction) {
        animDirection = direction;
    }

    public final int getAnimDirection() {
        return animDirection;
    }

    public final int getAnimType() {
        return animType;
    }

    public final void setAnimType(int type) {
        animType = type;
    }

    public final int getInterval() {
        return interval;
    }

    public final void setInterval(int value) {
        interval = value;
    }

    public final int getBannerId() {
        return bannerId;
    }

    public final void setBannerId(int id) {
        bannerId = id;
    }

    public final int getPercent() {
        return percent;
    }

    /**
     * Weight of this item's bannerId in AdGroup's play order and in AdPlan's schedule; 0 leaves
     * the item out of both.
     */
    public final void setPercent(int val) {
        percent = val;
    }

    public final int getIdEncode() {
        return idEncode;
    }

    /**
     * setTrack and setTracks pass this to both DeviceUtil calls, so it must be set before them.
     */
    public final void setIdEncode(int val) {
        idEncode = val;
    }

    public final int getLogStart() {
        return logStart;
    }

    public final void setLogStart(int val) {
        logStart = val;
    }

    /**
     * Every creative gets this item's current phoneState, so set phoneState before adding
     * creatives.
     */
    public final void addCreative(AdCreative item) {
        if (creatives == null) {
            creatives = new ArrayList();
        }

        item.phoneState = phoneState;
        creatives.add(item);
    }

    public final ArrayList getCreatives() {
        return creatives;
    }

    public final AdCreative getCreative(int offset) {
        if (creatives != null && 0 < creatives.size()) {
            return (AdCreative) creatives.get(0);
        } else {
            return null;
        }
    }

    /**
     * AdGroup.release calls this for each item; the other fields, creatives included, are kept.
     */
    public final void reset() {
        packageUrl = null;
        packageMd5 = null;
        track = null;
        group = null;
    }

    /**
     * A failed parse, null text included, leaves the previous value. Eight hex digits such as
     * 80FF0000 wrap to a negative int.
     */
    public final void setTimeColor(String hex) {
        try {
            if (hex.startsWith("#"))
                hex = hex.substring(1);

            long parsed = Long.parseLong(hex, 16);

            this.timeColor = (int) parsed;
        } catch (Exception e) {
        }
    }

    public final int getTimeColor() {
        return timeColor;
    }
}
