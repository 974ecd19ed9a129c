/*
 * Checks how LayoutLoader turns layout JSON from the test server, or the copy it cached earlier,
 * into an AdPlan. The load helper builds a loader for an id and address, sets a 720x1280 screen
 * and waits for the callback. The tests read back plan settings, items, tracking macros and each
 * creative's spec for box and full layouts. They also cover the offline path with the stored
 * solution log, and layouts that are altered, cut off or fail on the first try.
 */
package com.xxx.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quabevik.main.AdTestBase;
import com.xxx.ads.AdCreative;
import com.xxx.ads.AdGroup;
import com.xxx.ads.AdItem;
import com.xxx.ads.AdPlan;
import com.xxx.ads.LabelStyle;
import com.xxx.ads.Setting;
import com.xxx.ads.TextStyle;
import com.xxx.resource.CacheStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/** How LayoutLoader turns the stand-in's layouts, or their cached copies, into an AdPlan. */
public class LayoutLoaderTest extends AdTestBase {

	private AdPlan load(String id) throws InterruptedException {
		return load(id, server.address() + "/layout?c=" + id);
	}

	private AdPlan load(String id, String url) throws InterruptedException {
		// Wrapping the plan in an array lets a null plan end the wait, which the unknown-id case
		// needs.
		AtomicReference<AdPlan[]> result = new AtomicReference<>();
		LayoutLoader loader = new LayoutLoader(activity, id, url, plan -> result.set(new AdPlan[] { plan }));
		// Set right after construction; the sizes below come out at this width, such as the 720
		// box width and the plan's right edge of 720.
		loader.screenWidth = 720;
		loader.screenHeight = 1280;
		runUntil(() -> result.get() != null);
		return result.get()[0];
	}

	@Test
	public void boxLayoutGivesGroupsItemsAndCreatives() throws Exception {
		AdPlan plan = load("1001");
		assertEquals(0, plan.getState());
		assertEquals(server.address() + "/log?", plan.logUrl);
		assertEquals(3000, plan.getImageTimeout());
		assertEquals(3, plan.getCooldown());
		assertEquals(100, plan.getTotalWeight());
		assertTrue(plan.isClickMode());
		assertEquals(0, plan.closeButtonDelay);
		assertEquals(0xFF000000, plan.getColor());
		assertEquals(720, plan.getRight());
		assertEquals(2, plan.getGroups().size());

		AdItem item = plan.getGroup(0).getItem(0);
		assertEquals(11, item.getBannerId());
		assertEquals(3, item.getInterval());
		assertEquals(100, item.getPercent());
		assertEquals(720, item.boxWidth);
		assertEquals(110, item.boxHeight);
		assertEquals(110, item.getBottom());
		assertEquals(5, item.getAnimDirection());
		assertEquals(2, item.getAnimType());
		assertEquals(server.address() + "/track?b=11&os=0", item.getTrack());
		assertEquals(2, item.getTracks().length);
		// Content goes through both macro steps; with no IMEI its macro stays.
		item.setTrack(" http://t/?k=__AKEY__&os=__OS__&i=__IMEI__ ", activity);
		// __AKEY__ becomes the package name, __OS__ becomes 0, and the surrounding spaces are
		// trimmed.
		assertEquals("http://t/?k=" + activity.getPackageName() + "&os=0&i=__IMEI__", item.getTrack());
		AdCreative image = item.getCreative(0);
		assertEquals(720, image.getRight());
		assertEquals(110, image.getBottom());
		assertEquals(server.address() + "/files/banner1.png", image.getSource());
		assertEquals("banner1-md5", image.getMd5());
		assertEquals(server.address() + "/click?b=11&os=0", image.getClickUrl());

		// The text creative is the second creative of the first group's second item, and its spec
		// is a TextStyle.
		TextStyle text = (TextStyle) ((AdCreative) plan.getGroup(0).getItem(1).getCreatives().get(1)).getSpec();
		assertEquals("Quabevik text link", text.text);
		assertEquals(14, text.fontSize);
		assertEquals(1, text.bold);
		assertEquals(1, text.underline);
		assertEquals(0xFFFFFFFF, text.getTextColor());

		AdGroup second = plan.getGroup(1);
		Setting html5 = (Setting) second.getItem(1).getCreative(0).getSpec();
		assertEquals("page-md5", html5.md5);
		assertEquals(server.address() + "/files/page.zip", html5.packageUrl);
		assertTrue(html5.blank);
		LabelStyle video = (LabelStyle) second.getItem(2).getCreative(0).getSpec();
		assertEquals(server.address() + "/files/clip.mp4", video.videoUrl);
		assertEquals("clip-md5", video.md5);
		assertEquals(3, video.download);
		assertEquals(1, video.loop);
		assertEquals(0, video.volume);
		assertEquals(1, video.countdown);
		assertEquals(0xFFFFFF00, video.getTimeColor());
	}

	@Test
	public void fullLayoutGivesTheFullScreenBoxes() throws Exception {
		AdPlan plan = load("2001");
		assertEquals(1, plan.getState());
		AdGroup group = plan.getGroup(0);
		assertEquals(30, group.getIntervalSeconds());
		AdItem item = group.getItem(0);
		// The full creative carries separate portrait and landscape sources and md5s, with the
		// portrait box filling the whole 720x1280 screen.
		assertEquals(1, item.countdown);
		AdCreative creative = item.getCreative(0);
		assertEquals(720, creative.getVerticalWidth());
		assertEquals(1280, creative.getVerticalHeight());
		assertEquals(server.address() + "/files/full_v.png", creative.getVerticalSource());
		assertEquals("full-v-md5", creative.getVerticalMd5());
		assertEquals(server.address() + "/files/full_h.png", creative.getHorizontalSource());
		assertEquals("full-h-md5", creative.getHorizontalMd5());
	}

	@Test
	public void offlineLoadsTheCachedCopyAndTheSolutionLog() throws Exception {
		load("1003");
		// The log under solutionlog_1 holds totalShown;shownToday;lastShownTime, and the offline
		// load restores these three counters into the group.
		CacheStorage.getInstance().writeString("1003", "solutionlog_1", "5;2;12345");
		// With the device offline and the server stopped, the layout cached by the earlier load
		// must be used.
		setOnline(false);
		server.stop();
		AdPlan plan = load("1003");
		AdGroup group = plan.getGroup(0);
		assertEquals(31, group.getItem(0).getBannerId());
		assertEquals(5, group.totalShown);
		assertEquals(2, group.shownToday);
		assertEquals(12345L, group.lastShownTime);

		// An id never loaded before has no cached copy, so the callback receives null.
		assertNull(load("1999"));
	}

	@Test
	public void failedCutOrPartialLayoutsStillLoad() throws Exception {
		String layout = server.layout("1003");
		// An item without the design width keeps the screen height.
		AdPlan plan = load("1003", otherServer(false, layout.replace("\"w\": 720,", "")));
		assertEquals(1280, plan.getGroup(0).getItem(0).getBottom());

		// A layout cut off midway leaves the cached copy, which is served instead.
		load("1003");
		assertEquals(31, load("1003", otherServer(true, layout)).getGroup(0).getItem(0).getBannerId());

		// A first load that fails is tried again ten seconds later.
		List<AdPlan> plans = Collections.synchronizedList(new ArrayList<>());
		// The loader is built directly, with no screen size set, and plans collects both answers:
		// null from the failed first try, then a plan from the retry.
		new LayoutLoader(activity, "1005", otherServer(false, null, layout), plans::add);
		runUntil(() -> plans.size() == 2);
		assertNull(plans.get(0));
		assertNotNull(plans.get(1));
	}
}
