/*
 * Unit tests of AdGroup's show limits and the picking and scheduling rules of AdGroup and AdPlan,
 * with no Android views or server. The item and group helpers make items current from 2020 to 2099
 * and groups with a daily limit of -1, so each test sets only the field it varies. Group counters
 * such as totalShown, shownToday and lastShownTime are written directly to put a group in a given
 * state. Counts are compared over whole passes so results do not depend on where picking starts.
 */
package com.xxx.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The picking rules of AdPlan and AdGroup and the show limits of AdGroup. */
public class AdRulesTest {

	private static AdItem item(int bannerId, int percent) {
		AdItem item = new AdItem();
		item.setBannerId(bannerId);
		item.setPercent(percent);
		// The wide date range keeps each helper item current unless a test narrows it.
		item.setStartText("2020-01-01 00:00:00");
		item.setEndText("2099-12-31 23:59:59");
		return item;
	}

	private static AdGroup group(int index, int kind, int percent, AdItem... items) {
		AdGroup group = new AdGroup();
		group.setGroupIndex(index);
		group.setKind(kind);
		group.setPercent(percent);
		// With -1 here, only the daily case, which sets 2, is held back by a daily count.
		group.setMaxDailyShows(-1);
		for (AdItem item : items) {
			group.addItem(item);
		}
		return group;
	}

	@Test
	public void canShowFollowsKindCapDailyLimitAndInterval() {
		AdGroup fixed = group(1, AdGroup.OUT_PROGRAM, 0);
		fixed.setWeight(1);
		// An OUT_PROGRAM group may still show after five shows against a weight of 1, while the
		// ordinary group below, with weight 2, is refused after two shows.
		fixed.totalShown = 5;
		assertTrue(fixed.canShow());

		AdGroup capped = group(2, 0, 50);
		capped.setWeight(2);
		capped.totalShown = 2;
		assertFalse(capped.canShow());

		AdGroup daily = group(3, 0, 50);
		daily.setPeriodSeconds(7 * 86400);
		daily.setMaxDailyShows(2);
		daily.shownToday = 2;
		daily.lastShownTime = System.currentTimeMillis();
		assertFalse(daily.canShow());
		// Once lastShownTime is eight days back, past the seven-day period, canShow resets
		// shownToday to 0 and allows the show.
		daily.lastShownTime = System.currentTimeMillis() - 8 * 86400000L;
		assertTrue(daily.canShow());
		assertEquals(0, daily.shownToday);
		// A period under a day keeps the daily limit within the day.
		daily.setPeriodSeconds(3600);
		daily.shownToday = 2;
		daily.lastShownTime = System.currentTimeMillis();
		assertFalse(daily.canShow());

		AdGroup spaced = group(4, 0, 50);
		spaced.setPeriodSeconds(7 * 86400);
		spaced.setIntervalSeconds(60);
		// With a 60 s interval, a show 10 s ago is refused and one 61 s ago is allowed.
		spaced.lastShownTime = System.currentTimeMillis() - 10000;
		assertFalse(spaced.canShow());
		spaced.lastShownTime = System.currentTimeMillis() - 61000;
		assertTrue(spaced.canShow());
	}

	@Test
	public void recordShownWaitsForTheInterval() {
		AdGroup group = group(1, 0, 50);
		group.setIntervalSeconds(60);
		long recent = System.currentTimeMillis() - 10000;
		group.lastShownTime = recent;
		// recordShown leaves lastShownTime as it was while the interval has not passed, and sets
		// it to now once it has.
		group.recordShown();
		assertEquals(recent, group.lastShownTime);
		group.lastShownTime = recent - 60000;
		group.recordShown();
		assertTrue(group.lastShownTime >= System.currentTimeMillis() - 1000);
	}

	@Test
	public void groupPicksItemsByOffsetWithinTheirDates() {
		AdItem once = item(1, 1);
		AdItem thrice = item(2, 3);
		AdItem never = item(3, 0);
		AdItem expired = item(4, 2);
		expired.setEndText("2021-01-01 00:00:00");
		AdGroup group = group(1, 0, 100, once, thrice, never, expired);
		// The six-slot order is walked again and again, skipping the expired slots; a pass that
		// ends on one gives null.
		List<AdItem> picked = new ArrayList<>();
		// The slots are 1 + 3 + 0 + 2 = 6, so 300 calls cover 50 passes and thrice comes up
		// exactly three times as often as once.
		for (int call = 0; call < 300; call++) {
			picked.add(group.pickItem(-1));
		}
		assertFalse(picked.contains(never) || picked.contains(expired));
		assertEquals(Collections.frequency(picked, thrice), 3 * Collections.frequency(picked, once));

		AdItem only = item(5, 1);
		AdGroup single = group(2, 0, 100, only);
		// A group with one item returns it on every call.
		assertSame(only, single.pickItem(-1));
		assertSame(only, single.pickItem(-1));
		// An argument of 1 on a group whose only item has weight 0 gives null.
		assertNull(group(3, 0, 100, item(6, 0)).pickItem(1));
	}

	@Test
	public void planPicksGroupsByPercentAndSchedulesItems() {
		AdGroup small = group(1, 0, 30, item(11, 1));
		AdGroup large = group(2, 0, 70, item(21, 1));
		AdGroup fallback = group(9, AdGroup.OUT_PROGRAM, 0, item(91, 1));
		AdPlan plan = new AdPlan();
		plan.addGroup(small);
		plan.addGroup(large);
		plan.addGroup(fallback);
		int smallCount = 0;
		// Positions 0 to 99 split by percent: the 30 group takes 30 and the 70 group the rest, the
		// OUT_PROGRAM group takes none, and position 100 gives null.
		for (int position = 0; position < 100; position++) {
			AdGroup picked = plan.pickItem(position);
			if (picked == small) {
				smallCount++;
			} else {
				assertSame(large, picked);
			}
		}
		assertEquals(30, smallCount);
		assertNull(plan.pickItem(100));
		// The default item comes from the OUT_PROGRAM group.
		assertEquals(91, plan.findDefaultItem().getBannerId());

		AdPlan full = new AdPlan();
		full.addGroup(group(1, 0, 40, item(11, 1), item(12, 3)));
		AdGroup light = group(2, 0, 0, item(21, 1));
		light.setWeight(1);
		AdGroup heavy = group(3, 0, 0, item(31, 1));
		heavy.setWeight(3);
		full.addGroup(light);
		full.addGroup(heavy);
		// Entries are banner ids: the 40 percent group splits 40 by item weight 1:3 (10 for 11, 30
		// for 12), and the two zero-percent groups split the other 60 by group weight 1:3 (15 for
		// 21, 45 for 31).
		List<Object> schedule = new ArrayList<>(full.computeSchedule());
		assertEquals(10, Collections.frequency(schedule, 11));
		assertEquals(30, Collections.frequency(schedule, 12));
		assertEquals(15, Collections.frequency(schedule, 21));
		assertEquals(45, Collections.frequency(schedule, 31));

		// Groups or items that all have no weight get no entries.
		AdPlan unweighted = new AdPlan();
		unweighted.addGroup(group(1, 0, 0, item(11, 1)));
		unweighted.addGroup(group(2, 0, 0, item(21, 1)));
		// The 100 percent group's only item has weight 0, so it adds nothing either.
		unweighted.addGroup(group(3, 0, 100, item(31, 0)));
		assertTrue(unweighted.computeSchedule().isEmpty());
	}
}
