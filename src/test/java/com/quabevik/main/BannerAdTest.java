/*
 * Drives whole banners through AdTestBase against the test server and checks what reaches the
 * server, the listener and CacheStorage. The areas covered are the domain lookup and its cache,
 * rotation, failure codes, offline fallback, clicks, the close button, exposure logs and tracking,
 * and cache cleaning. Each test creates banners in the activity, then runs the main looper until
 * events or server requests show the expected state before asserting. Several tests change static
 * SDK state in the middle (URL, publisher id, readLogServerTime) because that state carries over
 * from one banner to the next.
 */
package com.quabevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.xxx.ads.AdPlan;
import com.xxx.banner.BannerView;
import com.xxx.resource.CacheStorage;
import com.xxx.resource.NativeLogListener;
import com.xxx.resource.TrackingQueue;
import com.xxx.util.ImageCache;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The banner as an app uses it, against the stand-in. */
public class BannerAdTest extends AdTestBase {

	@Test
	public void bannerLoadsThroughTheDomainLookupAndRotates() throws Exception {
		QuabevikBannerAd ad = banner("1001");
		runUntil(() -> events.contains("ready") && events.contains("switch"));
		assertEquals("receive", events.get(0));
		// Exactly one lookup is made, and it carries the publisher id set in startApp.
		assertEquals(Arrays.asList("/domain.php?id=demo-publisher"), server.received("/domain.php"));
		assertTrue(server.received("/layout").get(0).contains("c=1001"));
		// The lookup's answer is cached under the publisher id as the base address for layout
		// requests.
		assertEquals(server.address() + "/layout?", CacheStorage.getInstance().readString("publicid", "demo-publisher"));

		// Captured first so that the next wait sees the flipper move on to another view, entering
		// with a slide.
		View first = ad.viewFlipper.getCurrentView();
		runUntil(() -> ad.viewFlipper.getCurrentView() != first);
		assertTrue(ad.viewFlipper.getInAnimation() instanceof TranslateAnimation);

		banner("1003");
		runUntil(() -> server.received("/layout").size() == 2);
		// The second banner reuses the resolved domain: its layout request arrives without another
		// lookup.
		assertEquals(1, server.received("/domain.php").size());

		// A domain cached under the publisher id serves when the lookup itself fails.
		CacheStorage.getInstance().writeString("publicid", "cached-publisher", server.address() + "/layout?");
		QuabevikManager.setPublishID("cached-publisher");
		// URL is set back as in startApp, so this banner looks its domain up again and reaches the
		// layout through the cached entry.
		QuabevikBannerAd.URL = "[DOMAIN]";
		banner("1003");
		runUntil(() -> server.received("/layout").size() == 3);
	}

	@Test
	public void failuresAreReportedWithTheirCodes() throws Exception {
		banner("1002");
		runUntil(() -> events.contains("failed 401"));
		// 1002 fails with no receive event before the failure.
		assertFalse(events.contains("receive"));

		events.clear();
		QuabevikBannerAd.URL = "[DOMAIN]";
		QuabevikManager.setPublishID("nobody");
		banner("1003");
		runUntil(() -> events.contains("failed 501"));

		// A domain lookup answered with no JSON is a failure too.
		events.clear();
		QuabevikBannerAd.URL = "[DOMAIN]";
		QuabevikManager.setPublishID("new-publisher");
		// The proxy port now points at a server that answers every request with plain text.
		System.setProperty("http.proxyPort", String.valueOf(URI.create(otherServer(false, "not json")).getPort()));
		banner("1003");
		runUntil(() -> events.contains("failed 501"));

		events.clear();
		QuabevikBannerAd.URL = server.address() + "/layout?";
		setOnline(false);
		server.stop();
		banner("1003");
		runUntil(() -> events.size() == 2);
		// With a fixed layout address, no network and the server stopped, both codes arrive, 501
		// first and then 401.
		assertEquals(Arrays.asList("failed 501", "failed 401"), events);
	}

	@Test
	public void offlineBannerShowsTheCachedLayout() throws Exception {
		banner("1003");
		runUntil(() -> events.contains("ready"));
		events.clear();
		setOnline(false);
		server.stop();
		// The first banner stored the layout for 1003; this one, offline with the server stopped,
		// receives from that stored layout instead of failing.
		banner("1003");
		runUntil(() -> events.contains("receive"));
		assertFalse(events.contains("failed 501"));
	}

	@Test
	public void clickGoesToTheListenerThenToTheBrowser() throws Exception {
		QuabevikBannerAd ad = banner("1003");
		runUntil(() -> events.contains("ready"));
		String url = server.address() + "/click?b=31&os=0";
		assertEquals(url, ad.onClickCurrentAd());

		// With clickHandled false, the listener hears the click and QuabevikBrowser is started
		// with the URL in the URLADDRESS extra.
		ad.viewFlipper.getCurrentView().performClick();
		assertTrue(events.contains("click " + url));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(QuabevikBrowser.class.getName(), started.getComponent().getClassName());
		assertEquals(url, started.getStringExtra("URLADDRESS"));

		// Once onClickAd returns true, no activity is started.
		clickHandled = true;
		ad.viewFlipper.getCurrentView().performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void closeButtonShowsAfterItsSecondsAndHidesTheBanner() throws Exception {
		QuabevikBannerAd ad = banner("1003");
		Bitmap custom = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// Set before the ad arrives; the button is still absent at receive and appears only after
		// the plan's delay, using this bitmap.
		ad.setCloseButton(custom);
		runUntil(() -> events.contains("receive"));
		assertNull(ad.mCloseButton);
		runUntil(() -> ad.mCloseButton != null);
		assertEquals(40, ad.mCloseButton.getLayoutParams().width);
		assertSame(custom, ((BitmapDrawable) ad.mCloseButton.getDrawable()).getBitmap());

		ad.mCloseButton.performClick();
		// Clicking it hides the whole banner with GONE.
		assertEquals(View.GONE, ad.getVisibility());
	}

	@Test
	public void closeButtonSizeFollowsThePlan() throws Exception {
		QuabevikBannerAd ad = banner("1001");
		runUntil(() -> events.contains("receive"));
		// closebtn 0 adds it at once; closebtnsize 0 means 30 dp (60 px here).
		assertNotNull(ad.mCloseButton);
		assertEquals(60, ad.mCloseButton.getLayoutParams().width);
		assertNotNull(((BitmapDrawable) ad.mCloseButton.getDrawable()).getBitmap());

		ad.removeView(ad.mCloseButton);
		ad.mCloseButton = null;
		ad.mAdbox.closeButtonSize = -1;
		ad.addCloseButton();
		// A closeButtonSize of -1 makes addCloseButton add nothing.
		assertNull(ad.mCloseButton);
	}

	@Test
	public void exposureIsLoggedAndTracked() throws Exception {
		banner("1003");
		// The wait needs at least one exposure log line and exactly two tracking hits.
		runUntil(() -> !server.logs.isEmpty() && server.received("/track").size() == 2);
		String line = server.logs.get(0);
		// The line begins with fields taken from the layout and carries _os and the package name
		// as _pn.
		assertTrue(line, line.startsWith("1003,1,31,1,"));
		assertTrue(line, line.contains("_os=0") && line.contains("_pn=com.quabevik.main"));
		// Both tracking URLs are sent, in this order.
		assertEquals(Arrays.asList("/track?b=31&n=1&os=0", "/track?b=31&n=2&term=robolectric"), server.received("/track"));
	}

	@Test
	public void offlineExposureIsKeptUntilTheServerAnswersOk() throws Exception {
		QuabevikBannerAd online = banner("1003");
		runUntil(() -> !server.logs.isEmpty());
		online.release();
		setOnline(false);
		QuabevikBannerAd offline = banner("1003");
		runUntil(() -> CacheStorage.getInstance().readString("serverlog", "log").length() > 0);
		offline.release();
		// Offline, the exposure goes to serverlog/log instead, one newline-ended line per
		// exposure.
		assertEquals("1003,1,31,1\n", CacheStorage.getInstance().readString("serverlog", "log"));

		setOnline(true);
		server.logAnswer = "NO";
		server.logs.clear();
		// Zeroed as in startApp, so the new banner sends the stored log again.
		ReflectionHelpers.setStaticField(QuabevikBannerAd.class, "readLogServerTime", 0L);
		QuabevikBannerAd ad = banner("1003");
		runUntil(() -> server.logs.contains("1003,1,31,1"));
		// Gives the NO answer time to be handled; the stored file must still exist after it.
		runFor(300);
		assertTrue(CacheStorage.getInstance().exists("serverlog", "log"));

		server.logAnswer = "OK";
		// Sent directly with the answer now OK, which deletes the stored file.
		new LogSendTask(ad, 1).execute();
		runUntil(() -> !CacheStorage.getInstance().exists("serverlog", "log"));
	}

	@Test
	public void storedLogListenerUrlsAreSent() throws Exception {
		// Each line of the stored file is one URL; the file is deleted once they are sent.
		CacheStorage.getInstance().writeString("loglistener", "1700000000000",
				server.address() + "/track?l=1\n" + server.address() + "/track?l=2\n");
		// Creating the instance sends the stored URLs; startApp cleared any earlier instance.
		NativeLogListener.getInstance();
		runUntil(() -> !CacheStorage.getInstance().exists("loglistener", "1700000000000"));
		assertEquals(Arrays.asList("/track?l=1", "/track?l=2"), server.received("/track"));
	}

	@Test
	public void trackingQueueKeepsTheOrder() throws Exception {
		// Three URLs enqueued in one list arrive in that order.
		TrackingQueue.getInstance().enqueue(new java.util.ArrayList<>(Arrays.asList(
				server.address() + "/track?q=1", server.address() + "/track?q=2", server.address() + "/track?q=3")));
		runUntil(() -> server.received("/track").size() == 3);
		assertEquals(Arrays.asList("/track?q=1", "/track?q=2", "/track?q=3"), server.received("/track"));
	}

	@Test
	public void cacheCleaningDeletesOldAdFilesAtMostWeekly() throws Exception {
		QuabevikBannerAd ad = banner("1002");
		runUntil(() -> events.contains("failed 401"));
		ad.mAdbox = new AdPlan();
		// Files last modified four days ago are past the three-day dropCache. Only the old ad
		// image goes; solutionlog_ files, layout.json, the publicid entry and new files stay.
		ad.mAdbox.dropCache = 3;
		CacheStorage cache = CacheStorage.getInstance();
		long old = System.currentTimeMillis() - 4 * 86400000L;
		File oldImage = oldFile(cache, "1003", "old-md5", old);
		File newImage = oldFile(cache, "1003", "new-md5", System.currentTimeMillis());
		File solutionLog = oldFile(cache, "1003", "solutionlog_1", old);
		File layout = oldFile(cache, "1003", "layout.json", old);
		File sysdata = oldFile(cache, "publicid", "demo-publisher", old);

		new CacheCleanTask(ad).doInBackground();
		assertFalse(oldImage.exists());
		assertTrue(newImage.exists() && solutionLog.exists() && layout.exists() && sysdata.exists());
		// The time of the cleaning is kept in sysdata/delrescachelast.
		assertTrue(cache.readString("sysdata", "delrescachelast").length() > 0);

		File another = oldFile(cache, "1003", "another-md5", old);
		// A second run right after returns an empty string and leaves even an old file in place.
		assertEquals("", new CacheCleanTask(ad).doInBackground());
		assertTrue(another.exists());
	}

	/**
	 * Writes a one-character file under dir, sets its modification time to the given value and
	 * returns the file on disk.
	 */
	private static File oldFile(CacheStorage cache, String dir, String name, long modified) {
		cache.writeString(dir, name, "x");
		File file = new File(cache.getRootDir(), dir + File.separator + name);
		file.setLastModified(modified);
		return file;
	}

	@Test
	public void debugWritesLogFilesAndClearReleases() throws Exception {
		QuabevikManager.setDebug(true);
		banner("1003");
		runUntil(() -> events.contains("receive"));
		// The log goes to external storage when it is mounted, otherwise to the app's files
		// directory, under quabevik/log/ followed by the ad id.
		File base = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				? Environment.getExternalStorageDirectory() : activity.getFilesDir();
		File log = new File(base, "quabevik/log/1003");
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("onReceiveAd"));
		assertEquals("1.4.2.5", QuabevikManager.getVersion());

		ImageCache images = ImageCache.getInstance();
		TrackingQueue queue = TrackingQueue.getInstance();
		// clear drops the cache storage and makes the image cache and tracking queue new objects
		// on their next use.
		QuabevikManager.clear();
		assertNull(CacheStorage.getInstance());
		assertNotSame(images, ImageCache.getInstance());
		assertNotSame(queue, TrackingQueue.getInstance());
	}
}
