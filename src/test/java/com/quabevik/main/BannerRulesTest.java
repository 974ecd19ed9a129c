/*
 * Checks banner rules on plans built by hand. One test checks how often listenerSwitch raises
 * onSwitchAd for a given plan weight and group kind. Another checks how resetRealSize maps
 * creative boxes from the item's size to the banner's 720x110. A third checks that rotation
 * carries on past groups whose items are out of their dates. Plans go into a banner for 1002,
 * whose failure leaves it empty.
 */
package com.quabevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.xxx.ads.AdCreative;
import com.xxx.ads.AdGroup;
import com.xxx.ads.AdItem;
import com.xxx.ads.AdPlan;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The banner's onSwitchAd weight and its creative scaling. */
public class BannerRulesTest extends AdTestBase {

	/**
	 * A banner left with no ad by the 401 failure and with its events cleared, ready for plans set
	 * by hand.
	 */
	private QuabevikBannerAd emptyBanner() throws InterruptedException {
		QuabevikBannerAd ad = banner("1002");
		runUntil(() -> events.contains("failed 401"));
		events.clear();
		return ad;
	}

	private int switchesOf100(int weight, int kind) throws InterruptedException {
		QuabevikBannerAd ad = emptyBanner();
		ad.mAdbox = new AdPlan();
		ad.mAdbox.setTotalWeight(weight);
		AdGroup group = new AdGroup();
		group.setKind(kind);
		AdItem item = new AdItem();
		group.addItem(item);
		// A weight of w makes exactly w of the 100 calls switch, so the weight works as a count,
		// not as a chance.
		for (int i = 0; i < 100; i++) {
			ad.listenerSwitch(item, null);
		}
		return Collections.frequency(events, "switch");
	}

	@Test
	public void onSwitchAdFollowsThePlanWeight() throws Exception {
		assertEquals(30, switchesOf100(30, 0));
		assertEquals(100, switchesOf100(100, 0));
		assertEquals(0, switchesOf100(0, 0));
		// An OUT_PROGRAM group never switches, even at full weight.
		assertEquals(0, switchesOf100(100, AdGroup.OUT_PROGRAM));
	}

	@Test
	public void rotationGoesOnPastGroupsWithNoItem() throws Exception {
		String layout = server.layout("1003");
		// Served by a second server with its item's end date moved into the past, so the plan
		// arrives but nothing is shown.
		QuabevikBannerAd.URL = otherServer(false, layout.replace("2099-12-31", "2021-01-01")) + "/layout?";
		QuabevikBannerAd ad = banner("1003");
		runUntil(() -> events.contains("receive"));
		runFor(500);
		assertNull(ad.viewFlipper.getCurrentView());
		// Once the item is in its dates, the next try shows it.
		ad.mAdbox.getGroup(0).getItem(0).setEndText("2099-12-31 23:59:59");
		runUntil(() -> ad.viewFlipper.getCurrentView() != null);

		// A group whose items have all ended does not stop the others from showing.
		QuabevikBannerAd.URL = server.address() + "/layout?";
		QuabevikBannerAd two = banner("1001");
		runUntil(() -> two.viewFlipper != null && two.viewFlipper.getCurrentView() != null && two.mViewFlipperThread != null);
		for (Object item : two.mAdbox.getGroup(0).getItems()) {
			((AdItem) item).setEndText("2021-01-01 00:00:00");
		}
		// Each item found ends the count of failed groups.
		for (int i = 0; i < 400; i++) {
			// Each call returns null or an item of the second group, and every item found resets
			// failCount to 0.
			AdItem item = two.mViewFlipperThread.nextBanner();
			if (item != null) {
				assertSame(two.mAdbox.getGroup(1), item.getGroup());
				assertEquals(0, (int) ReflectionHelpers.getField(two.mViewFlipperThread, "failCount"));
			}
		}
	}

	/**
	 * A 720x110 plan with one 480x75 item holding one creative at left 10, top 5, right 240,
	 * bottom 60.
	 */
	private static AdPlan planWithCreative(int zoom) {
		AdPlan plan = new AdPlan();
		plan.setRight(720);
		plan.setBottom(110);
		plan.zoom = zoom;
		AdGroup group = new AdGroup();
		AdItem item = new AdItem();
		item.boxWidth = 480;
		item.boxHeight = 75;
		AdCreative creative = new AdCreative();
		creative.setLeft(10);
		creative.setTop(5);
		creative.setRight(240);
		creative.setBottom(60);
		item.addCreative(creative);
		group.addItem(item);
		plan.addGroup(group);
		return plan;
	}

	@Test
	public void creativesAreScaledFromTheItemSizeToTheBanner() throws Exception {
		QuabevikBannerAd ad = emptyBanner();
		AdPlan free = planWithCreative(0);
		ReflectionHelpers.callInstanceMethod(ad, "resetRealSize", ClassParameter.from(AdPlan.class, free));
		AdCreative scaled = free.getGroup(0).getItem(0).getCreative(0);
		// Zoom 0 scales each axis on its own, rounding down: x by 720/480, so 10 becomes 15 and
		// 240 becomes 360; y by 110/75, so 5 becomes 7 and 60 becomes 88.
		assertEquals(15, scaled.getLeft());
		assertEquals(7, scaled.getTop());
		assertEquals(360, scaled.getRight());
		assertEquals(88, scaled.getBottom());

		// Zoom 1 uses the width ratio of 1.5 for both axes, so a height of 60 becomes 90 and a top
		// of 5 becomes 7 before centring.
		AdPlan proportional = planWithCreative(1);
		ReflectionHelpers.callInstanceMethod(ad, "resetRealSize", ClassParameter.from(AdPlan.class, proportional));
		scaled = proportional.getGroup(0).getItem(0).getCreative(0);
		// Height 75 * 720 / 480 = 112; the 90 px high creative at top 7 is centred: 7 + (112 - 97) / 2.
		assertEquals(15, scaled.getLeft());
		assertEquals(360, scaled.getRight());
		assertEquals(90, scaled.getBottom());
		assertEquals(14, scaled.getTop());
	}
}
