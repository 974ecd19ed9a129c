/*
 * Keeps a group's items and decides whether the group may show now and which item comes next.
 * addItem links each item back to this group. pickItem builds a shuffled list of bannerIds once,
 * with each id repeated by its item's percent, and walks it with playIndex: one step per call in
 * RANDOM_PLAY, or a scan for an item inside its time window in any other mode. canShow checks the
 * total cap, the period reset of shownToday, the daily cap and the minimum gap since
 * lastShownTime, which recordShown moves forward. release drops the cached order and resets and
 * clears the items.
 */
package com.xxx.ads;

import com.xxx.resource.DeviceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * A group of items with show limits, and a shuffled play order weighted by item percent.
 */
public final class AdGroup {
    /**
     * Kind of group that canShow always lets through; AdPlan keeps it out of its group order and
     * uses it for findDefaultItem.
     */
    public final static int OUT_PROGRAM = 1;
    /**
     * pickItem mode that advances one position per call without checking time windows; any other
     * value scans for an item inside its window.
     */
    final static int RANDOM_PLAY = 1;

    int groupIndex;

    /**
     * Current position in playOrder, kept between calls and set back to 0 on wrap.
     */
    private int playIndex = 0;

    private ArrayList items;
    private int periodSeconds;

    public int shownToday;

    int kind;

    /**
     * This group's share of the plan; AdPlan reads the field directly, and computeSchedule writes
     * it when it is 0.
     */
    int percent;
    public long lastShownTime;
    public int totalShown;
    /**
     * -1 means no daily cap in canShow.
     */
    private int maxDailyShows;
    private int intervalSeconds;
    /**
     * In canShow a positive weight caps totalShown. AdPlan.computeSchedule also uses it to split
     * the leftover percent among groups whose percent is 0.
     */
    int weight;
    private ArrayList playOrder;

    public final void setMaxDailyShows(int value) {
        maxDailyShows = value;
    }

    public final int getIntervalSeconds() {
        return intervalSeconds;
    }

    public final void setIntervalSeconds(int value) {
        intervalSeconds = value;
    }

    public final void setPeriodSeconds(int v) {
        periodSeconds = v;
    }

    public final void setKind(int val) {
        kind = val;
    }

    public final int getKind() {
        return kind;
    }

    public final int getGroupIndex() {
        return groupIndex;
    }

    public final void setGroupIndex(int gi) {
        groupIndex = gi;
    }

    public final void setPercent(int i) {
        percent = i;
    }

    public final void setWeight(int w) {
        weight = w;
    }

    public final void addItem(AdItem item) {
        if (item == null) {
            return;
        }

        if (items == null) {
            items = new ArrayList();
        }

        item.setGroup(this);
        items.add(item);
    }

    public final ArrayList getItems() {
        return items;
    }

    /**
     * Returns null only when no item was ever added; an offset out of range throws from
     * ArrayList.get.
     */
    public final AdItem getItem(int offset) {
        if (items != null)
            return (AdItem) items.get(offset);
        return null;
    }

    public final void release() {
        if (playOrder != null) {
            playOrder.clear();
            playOrder = null;
        }

        if (items != null) {
            Iterator iter = items.iterator();
            while (iter.hasNext()) {
                AdItem item = (AdItem) iter.next();
                item.reset();
            }
            items.clear();
            items = null;
        }
    }

    /**
     * The play order is built once from item percents and cached until release(); an item
     * with percent 0 never shows in it.
     */
    public final AdItem pickItem(int mode) {
        if (playOrder == null) {
            playOrder = new ArrayList();

            int count = items.size();
            ArrayList psdoRandom = new ArrayList();

            // each item id appears as often as its weight, then the list is shuffled
            for (int i = 0; i < count; i++) {
                AdItem item = (AdItem) items.get(i);

                // Example: item id 7 with percent 2 and id 9 with percent 1 give the entries 7, 7,
                // 9 before shuffling.
                int weight = item.getPercent();
                for (int j = 0; j < weight; j++) {
                    psdoRandom.add(Integer.valueOf(item.getBannerId()));
                }
            }

            // Seeded with the current time. Removing a random element until the list is empty
            // builds a random permutation.
            Random rnd = new Random(System.currentTimeMillis());
            while (psdoRandom.size() > 0) {
                int pick = ((Integer) psdoRandom.remove(rnd.nextInt(psdoRandom
                        .size()))).intValue();
                playOrder.add(Integer.valueOf(pick));
            }

        }
        ArrayList seq = playOrder;

        if (mode == RANDOM_PLAY && seq.size() > 0) {

            // The index moves before it is read, so from 0 the first call uses position 1. With
            // order [9,7,7] the calls return ids 7, 7, 9, 7 and so on.
            playIndex++;
            if (playIndex > seq.size() - 1)
                playIndex = 0;
            int seqNo = ((Integer) seq.get(playIndex)).intValue();
            // Returns the first item with that bannerId; an id with no matching item falls through
            // to null.
            for (int i = 0; i < items.size(); i++) {
                AdItem item = (AdItem) items.get(i);
                if (seqNo == item.getBannerId()) {
                    return item;
                }
            }
        } else {
            // Sequential mode reads the current position and then advances, so each call resumes
            // where the last one stopped; an empty order also lands here and returns null.
            if (playIndex > seq.size() - 1)
                playIndex = 0;
            for (; playIndex < seq.size();) {
                Integer seqNo = (Integer) seq.get(playIndex);
                playIndex++;

                for (int j = 0; j < items.size(); j++) {
                    AdItem item = (AdItem) items.get(j);
                    if (seqNo.intValue() == item.getBannerId()) {
                        // only items inside their start/end time window
                        if (System.currentTimeMillis() - item.startTime > 0
                                && !(System.currentTimeMillis() - item.endTime > 0)) {
                            return item;
                        }
                    }
                }

                // A pass that reaches the last position without an item resets to 0 and returns
                // null.
                if (playIndex > seq.size() - 1) {
                    playIndex = 0;
                    return null;
                }
            }
        }

        return null;
    }

    public final boolean canShow() {

        if (this.kind == OUT_PROGRAM) {
            return true;
        }

        // Once totalShown reaches a positive weight, the group is blocked for good.
        if (weight > 0 && totalShown >= weight) {
            return false;
        }

        long currentTime = System.currentTimeMillis();

        long diffDays = DeviceUtil.daysBetween(currentTime, lastShownTime);
        // periodSeconds is cut to whole days, and a period under a day counts as one day.
        if (diffDays >= Math.max(1, periodSeconds / 86400)) {
            // Because the count resets here and returns at once, the first check in a new period
            // skips the daily cap and interval checks.
            shownToday = 0;
            return true;
        }

        if (maxDailyShows != -1 && shownToday >= maxDailyShows) {
            return false;
        }

        // The gap is in milliseconds since the last recorded show.
        if (intervalSeconds > 0
                && currentTime - lastShownTime < intervalSeconds * 1000) {
            return false;
        }

        return true;
    }

    public final void recordShown() {
        // With an interval, lastShownTime only moves once the gap has passed, so shows inside the
        // gap do not push it later.
        if (intervalSeconds > 0) {
            long now = System.currentTimeMillis();
            long elapsed = now - lastShownTime;
            if (elapsed >= intervalSeconds * 1000) {
                lastShownTime = System.currentTimeMillis();
            }
        } else {
            lastShownTime = System.currentTimeMillis();
        }
    }
}
