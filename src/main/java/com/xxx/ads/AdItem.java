package com.xxx.ads;

import android.content.Context;

import com.xxx.resource.DeviceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * One ad entry with position, size, time window and creatives; items are matched inside a group by
 * posY.
 */
public final class AdItem extends AdElement {
    private AdGroup group;
    public String targetUrl;
    public String startText;
    public String endText;
    public int weight;

    /**
     * Epoch milliseconds parsed from startText and endText; both stay 0 when parsing fails, and
     * AdGroup compares against them.
     */
    long startTime;
    long endTime;

    private int posX;
    private int posY;
    private int width;
    private int height;
    private int offset;

    private int templateId;
    private ArrayList creatives;

    public int displayMode = 2;
    public int closeType = 0;

    public String imageUrl;
    public int sequence;
    public int minCount = 0;
    public int maxCount = 0;
    public int delayMs = 0;
    public int priority = 0;
    private String content;
    private String name;
    private String label;
    private String[] tags;
    private int colorValue = -1;
    private int viewType;

    public final String getContent() {
        return content;
    }

    /**
     * The trimmed text goes through both resolve calls, the second on the result of the first.
     */
    public final void setContent(String text, Context context) {
        if (text != null) {
            String body = text.trim();
            this.content = DeviceUtil.replaceMacros(body, context, templateId);
            this.content = DeviceUtil.replaceMacrosWithFlags(this.content, context, weight, templateId);
        }
    }

    public final String[] getTags() {
        return tags;
    }

    /**
     * The caller's array is changed in place and then kept, so later changes by the caller show up
     * here; a null element throws.
     */
    public final void setTags(String[] values, Context context) {
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                String v = values[i].trim();
                v = DeviceUtil.replaceMacros(v, context, templateId);
                v = DeviceUtil.replaceMacrosWithFlags(v, context, weight, templateId);
                values[i] = v;
            }
        }

        tags = values;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String name) {
        label = name;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * On parse failure the text is still stored, but startTime keeps its old value.
     */
    public final void setStartText(String time) {
        this.startText = time;
        try {
            // The pattern is parsed in the device's default time zone.
            this.startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .parse(time).getTime();
        } catch (Exception e) {
        }
    }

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

    public final void setWidth(int w) {
        width = w;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final void setHeight(int h) {
        height = h;
    }

    public final int getPosX() {
        return posX;
    }

    public final void setPosX(int value) {
        posX = value;
    }

    public final int getPosY() {
        return posY;
    }

    public final void setPosY(int sequence) {
        posY = sequence;
    }

    public final int getOffset() {
        return offset;
    }

    public final void setOffset(int val) {
        offset = val;
    }

    public final int getTemplateId() {
        return templateId;
    }

    public final void setTemplateId(int val) {
        templateId = val;
    }

    public final int getViewType() {
        return viewType;
    }

    public final void setViewType(int val) {
        viewType = val;
    }

    /**
     * Every creative gets this item's current weight, so set weight before adding creatives.
     */
    public final void addCreative(AdCreative item) {
        if (creatives == null) {
            creatives = new ArrayList();
        }

        item.weight = weight;
        creatives.add(item);
    }

    public final ArrayList getCreatives() {
        return creatives;
    }

    /**
     * The argument is ignored; the first creative is always returned.
     */
    public final AdCreative getCreative(int offset) {
        if (creatives != null && 0 < creatives.size()) {
            return (AdCreative) creatives.get(0);
        } else {
            return null;
        }
    }

    /**
     * Clears the text fields and the group link but leaves the creatives list as it is.
     */
    public final void reset() {
        name = null;
        label = null;
        content = null;
        group = null;
    }

    /**
     * A hex string of up to 16 digits is accepted, but the cast keeps only the low 32 bits, so
     * "#FF112233" is 0xFF112233. Bad input leaves the old value.
     */
    public final void setColorValue(String hex) {
        try {
            if (hex.startsWith("#"))
                hex = hex.substring(1);

            String tmp = hex;
            long weight = Long.parseLong(tmp, 16);

            this.colorValue = (int) weight;
        } catch (Exception e) {
        }
    }

    public final int getColorValue() {
        return colorValue;
    }
}
