/*
 * Exercises QuabevikFullAd on layout 2001 through its listener: every ad made by fullAd records
 * its callbacks into the shared events list, and the tests wait on those strings. Readiness comes
 * before show, show places the banner view in root, and dismissal removes it. The label prefix
 * keeps two ads in one test apart when the group's spacing refuses the second. Other tests point
 * QuabevikBannerAd.URL at an altered layout or call the show overload that takes a start time and
 * a plan.
 */
package com.quabevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xxx.ads.AdGroup;
import com.xxx.ads.AdPlan;

import java.util.Collections;

import org.junit.Test;

/** The full-screen ad (layout 2001: 3 s, countdown, close button, 30 s between shows). */
public class FullAdTest extends AdTestBase {

	private QuabevikFullAd fullAd() {
		return fullAd("");
	}

	/** A full ad whose events are recorded behind the given label. */
	private QuabevikFullAd fullAd(String label) {
		// The label is prepended to each event, so label "first " turns ready 201 into "first
		// ready 201", the string the spacing test waits for.
		QuabevikFullAd ad = new QuabevikFullAd(activity, "2001");
		ad.setFullAdListener(new FullAdListener() {
			public void onShowFullAd() {
				events.add(label + "show");
			}

			public void onDismissFullAd() {
				events.add(label + "dismiss");
			}

			public boolean onClickFullAd(String url) {
				events.add(label + "click " + url);
				return true;
			}

			public void onReadyFullAd(int code) {
				events.add(label + "ready " + code);
			}

			public void onFailedFullAd(int code) {
				events.add(label + "failed " + code);
			}
		});
		return ad;
	}

	@Test
	public void readyShowCountdownAndDismissAfterItsSeconds() throws Exception {
		QuabevikFullAd ad = fullAd();
		runUntil(() -> events.contains("ready 201"));
		QuabevikBannerAd view = ad.mQuabevikBannerAd;
		assertTrue(ad.show(root));
		assertEquals(view, root.getChildAt(0));
		// The countdown view belongs to the banner view placed in root, so it is read from the
		// view captured before show; the first log line is then checked against a fixed prefix.
		runUntil(() -> events.contains("show") && "2s".equals(String.valueOf(view.countDownView.getText())));
		runUntil(() -> !server.logs.isEmpty());
		assertTrue(server.logs.get(0).startsWith("2001,1,51,1,"));

		// Dismissal here comes from the display time running out, not a tap, and must leave root
		// empty with ready reported exactly once.
		runUntil(() -> events.contains("dismiss"));
		assertEquals(0, root.getChildCount());
		assertEquals(1, Collections.frequency(events, "ready 201"));
	}

	@Test
	public void closeButtonDismissesAndTapIsAClick() throws Exception {
		QuabevikFullAd ad = fullAd();
		runUntil(() -> events.contains("ready 201"));
		ad.show(root);
		QuabevikBannerAd view = ad.mQuabevikBannerAd;
		// The banner view's first child takes the tap, and the listener receives the click address
		// with the server address in front.
		view.getChildAt(0).performClick();
		assertTrue(events.contains("click " + server.address() + "/click?b=51&os=0"));

		view.mCloseButton.performClick();
		assertTrue(events.contains("dismiss"));
		assertEquals(0, root.getChildCount());
	}

	@Test
	public void showsAreSpacedByTheGroupInterval() throws Exception {
		QuabevikFullAd nothing = fullAd("nothing ");
		// With nothing ready, show returns false at once and the failure arrives later as failed
		// 401.
		assertFalse(nothing.show(root));
		runUntil(() -> events.contains("nothing failed 401"));

		QuabevikFullAd first = fullAd("first ");
		runUntil(() -> events.contains("first ready 201"));
		assertTrue(first.show(root));
		// A second ad made while the first is shown falls inside the group's interval, so it fails
		// instead of becoming ready and cannot show.
		QuabevikFullAd second = fullAd("second ");
		runUntil(() -> events.contains("second failed 401"));
		assertFalse(events.contains("second ready 201"));
		assertFalse(second.show(root));
	}

	@Test
	public void aPlanThatCannotBeBuiltFails() throws Exception {
		String layout = server.layout("2001");
		// No item has a share of the schedule.
		QuabevikBannerAd.URL = otherServer(false, layout.replaceAll("\"percent\": 100(,\\s*\"idencode\")", "\"percent\": 0$1")) + "/layout?";
		fullAd();
		runUntil(() -> events.contains("failed 401"));
	}

	@Test
	public void aLoadPastItsTimeFails() throws Exception {
		QuabevikFullAd ad = fullAd();
		AdPlan plan = new AdPlan();
		plan.addGroup(new AdGroup());
		plan.setImageTimeout(3000);
		// With a 3000 ms image timeout, a start 7000 ms back is accepted and one 9000 ms back is
		// refused; the refusal reports failed 401 and adds nothing to root.
		assertTrue(ad.show(activity, System.currentTimeMillis() - 7000, plan, false));
		assertFalse(ad.show(activity, System.currentTimeMillis() - 9000, plan, false));
		runUntil(() -> events.contains("failed 401"));
		assertNull(root.getChildAt(0));
	}
}
