/*
 * Holds a plan's groups and display settings and turns group and item percents into a play order.
 * pickItem builds a shuffled list of group indexes once, caches it until release, and returns the
 * group found at the given position. Each non-OUT_PROGRAM group appears in that list as often as
 * its percent. computeSchedule fills in percents for groups that have none and writes them back
 * into the groups. It then returns a new shuffled Vector of bannerIds weighted by group and item
 * percent. findDefaultItem serves the first OUT_PROGRAM group, which pickItem and findGroupByIndex
 * skip. release clears the cached order and releases every group.
 */
package com.xxx.ads;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

public final class AdPlan extends AdElement {
    public int phoneState;
    public int dropCache;

    private int transition;
    private int imageTimeout;
    private int cooldown;

    public int closeButtonDelay;
    private ArrayList groups;
    public String logUrl = "http://203.0.113.10/adsmLogs/p_test.php";
    public int closeButtonSize = 50;
    private int totalWeight = 100;
    private int ratio = 50;
    private int clickMode = 1;
    private ArrayList order;

    private int state = 0;
    public int zoom;

    public final void setTotalWeight(int w) {
        totalWeight = w;
    }

    public final int getTotalWeight() {
        return totalWeight;
    }

    /**
     * Only the last decimal digit is kept, so 11 and 21 both make isClickMode() true.
     */
    public final void setClickMode(int val) {
        clickMode = val % 10;
    }

    public final boolean isClickMode() {
        return clickMode == 1;
    }

    public final int getImageTimeout() {
        return imageTimeout;
    }

    public final void setImageTimeout(int val) {
        imageTimeout = val;
    }

    public final int getState() {
        return state;
    }

    public final void setState(int val) {
        state = 1;
    }

    public final int getTransition() {
        return transition;
    }

    public final void setTransition(int val) {
        transition = val;
    }

    public final int getCooldown() {
        return cooldown;
    }

    public final void setCooldown(int val) {
        cooldown = val;
    }

    public final void addGroup(AdGroup group) {
        if (group == null)
            return;

        if (groups == null)
            groups = new ArrayList();

        groups.add(group);
    }

    public final ArrayList getGroups() {
        return groups;
    }

    public final AdGroup getGroup(int index) {
        if (groups != null)
            return (AdGroup) groups.get(index);

        return null;
    }

    public final int getRatio() {
        return ratio;
    }

    public final void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public final AdItem findDefaultItem() {
        int count = groups.size();
        for (int i = 0; i < count; i++) {
            AdGroup group = (AdGroup) groups.get(i);
            if (group.getKind() == AdGroup.OUT_PROGRAM) {
                return group.pickItem(AdGroup.RANDOM_PLAY);
            }
        }

        return null;
    }

    public final ArrayList getOrder() {
        return order;
    }

    public final void release() {
        if (order != null) {
            order.clear();
            order = null;
        }

        Iterator iter = groups.iterator();
        while (iter.hasNext()) {
            AdGroup group = (AdGroup) iter.next();
            group.release();
        }

        groups.clear();
        groups = null;
    }

    private AdGroup findGroupByIndex(int index) {
        int count = groups.size();
        for (int i = 0; i < count; i++) {
            AdGroup group;
            if ((group = (AdGroup) groups.get(i)).getKind() == AdGroup.OUT_PROGRAM)
                continue;

            if (index == group.getGroupIndex())
                return group;
        }
        return null;
    }

    /**
     * playMode is used as a position in the cached order, and past its end -1 is looked up.
     * Example: groups 1 with percent 2 and 2 with percent 1 give three entries such as [1,2,1],
     * and pickItem(1) then returns group 2.
     */
    public final AdGroup pickItem(final int playMode) {
        if (order == null) {
            order = new ArrayList();

            int count = groups.size();
            ArrayList stubs = new ArrayList();

            // each group index appears as often as its percent, then the list is shuffled
            for (int i = 0; i < count; i++) {
                AdGroup group;

                if ((group = (AdGroup) groups.get(i)).getKind() == AdGroup.OUT_PROGRAM)
                    continue;

                // This is the percent at the first call. A computeSchedule run afterwards does not
                // rebuild this cached order, but one run before fills in the zero percents used
                // here.
                int percent = group.percent;
                for (int j = 0; j < percent; j++) {
                    stubs.add(Integer.valueOf(group.getGroupIndex()));
                }
            }

            Random rnd = new Random(System.currentTimeMillis());
            while (stubs.size() > 0) {
                int pick = ((Integer) stubs.remove(rnd.nextInt(stubs.size())))
                        .intValue();
                order.add(Integer.valueOf(pick));
            }
        }

        ArrayList order = this.order;
        return findGroupByIndex(playMode < order.size() ? ((Integer) order
                .get(playMode)).intValue() : -1);
    }

    public final Vector computeSchedule() {

        int count = groups.size();
        ArrayList pending = new ArrayList();

        int fixedTotal = 0;

        for (int i = 0; i < count; i++) {
            AdGroup g = (AdGroup) groups.get(i);
            if (g.percent == 0) {
                // Percent 0 marks a group as pending. Once a share is written back, a later call
                // counts that group as fixed.
                pending.add(g);
            } else {
                fixedTotal += g.percent;
            }
        }

        // groups without a percent share the remainder by weight
        int pendingCount = pending.size();
        if (pendingCount > 0) {
            if (pendingCount == 1) {
                AdGroup g = (AdGroup) pending.get(0);
                // A single pending group takes whatever is left: with fixed percents 30 and 50 it
                // gets 20. A negative remainder gives a negative percent, which expandItems turns
                // into no entries.
                g.setPercent(100 - fixedTotal);
            } else {
                int remaining = 100 - fixedTotal;
                int weightSum = 0;

                for (int i = 0; i < pendingCount; i++) {
                    AdGroup g = (AdGroup) pending.get(i);
                    weightSum += g.weight;
                }

                // Example: a remainder of 70 with weights 1 and 3 gives 70*1/4 = 17 and 70*3/4 =
                // 52. Integer division can leave the total under 100.
                for (int i = 0; i < pendingCount; i++) {
                    AdGroup g = (AdGroup) pending.get(i);
                    // When all pending weights are zero, each gets no share.
                    g.setPercent(weightSum == 0 ? 0 : g.weight * remaining / weightSum);
                }
            }
        }

        // Every group contributes its bannerIds here, OUT_PROGRAM groups included.
        Vector pool = new Vector();

        for (int i = 0; i < groups.size(); i++) {
            AdGroup g = (AdGroup) groups.get(i);
            Vector stubs = expandItems(g);
            for (int j = 0; j < stubs.size(); j++)
                pool.add(stubs.get(j));
        }

        return shuffle(pool);
    }

    /**
     * Empties the given Vector, moving its elements in random order into a new one; null gives
     * null.
     */
    private static Vector shuffle(Vector pool) {
        if (pool == null)
            return null;

        Vector result = new Vector();
        Random rnd = new Random(System.currentTimeMillis());

        while (pool.size() > 0) {
            int pick = rnd.nextInt(pool.size());
            Object obj = pool.remove(pick);
            result.add(obj);
        }

        return result;
    }

    /**
     * Each item gets the group percent * its percent / totalPercent entries of its bannerId; with
     * group percent 50 and item percents 1 and 3 that is 12 and 37.
     */
    private static Vector expandItems(AdGroup group) {
        Vector stubs = new Vector();

        ArrayList items = group.getItems();
        int totalPercent = 0;
        for (int i = 0; i < items.size(); i++) {
            AdItem it = (AdItem) items.get(i);
            totalPercent += it.getPercent();
        }

        for (int i = 0; i < items.size(); i++) {
            AdItem item = (AdItem) items.get(i);
            // When every item percent is zero, no item gets an entry.
            int count = totalPercent == 0 ? 0 : group.percent * item.getPercent() / totalPercent;
            for (int j = 0; j < count; j++) {
                stubs.add(Integer.valueOf(item.getBannerId()));
            }
        }

        return stubs;
    }

    /**
     * Returns every item of every group, with groups in list order and items in their group's
     * order.
     */
    public final ArrayList getFlatItems() {
        ArrayList list = new ArrayList();
        Vector stubs = new Vector();

        for (int i = 0; i < groups.size(); i++) {
            AdGroup group = (AdGroup) groups.get(i);
            ArrayList sub = group.getItems();
            for (int j = 0; j < sub.size(); j++) {
                AdItem item = (AdItem) sub.get(j);
                // Here the item percent is read as a percent of the group share, not as a weight
                // relative to the other items.
                int count = group.percent * item.getPercent() / 100;
                // With group percent 50 and item percent 30 this loop runs 15 times.
                for (int k = 0; k < count; k++) {
                    stubs.add(Integer.valueOf(list.size()));
                }
                list.add(item);
            }
        }

        return list;
    }
}
