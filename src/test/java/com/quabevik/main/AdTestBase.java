package com.quabevik.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.FrameLayout;

import com.xxx.banner.BannerView;
import com.xxx.resource.CacheStorage;
import com.xxx.resource.NativeLogListener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import stubs.AdServerStub;
import stubs.Device;

/**
 * An app's Activity (720x1280 px) against the stand-in ad server, with the SDK's process-wide
 * state reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AdTestBase {
	protected AdServerStub server;
	private ActivityController<Activity> controller;
	protected Activity activity;
	protected FrameLayout root;
	/** The listener events, as "receive", "ready", "switch", "failed 401", "click <url>". */
	protected final List<String> events = Collections.synchronizedList(new ArrayList<>());
	/** What the banner listener's onClickAd answers. */
	protected boolean clickHandled;
	private NetworkInfo network;
	private final List<HttpServer> others = new ArrayList<>();

	@Before
	public void startApp() throws Exception {
		server = new AdServerStub(Paths.get("stubs", "data"));
		server.useAsProxy();
		// Static SDK state lives on across tests in one process, so it is reset here before each
		// test.
		QuabevikBannerAd.URL = "[DOMAIN]";
		// The stored-log send time starts at 0 in every test.
		ReflectionHelpers.setStaticField(QuabevikBannerAd.class, "readLogServerTime", 0L);
		ReflectionHelpers.setStaticField(NativeLogListener.class, "instance", null);
		((List<?>) ReflectionHelpers.getStaticField(BannerView.class, "pendingHtml5")).clear();
		QuabevikManager.setDebug(false);
		QuabevikManager.setPublishID("demo-publisher");
		Device.playAnyVideo();
		Device.connectWifi(RuntimeEnvironment.getApplication());
		controller = Robolectric.buildActivity(Activity.class).setup();
		activity = controller.get();
		root = new FrameLayout(activity);
		activity.setContentView(root);
		// Initialised again each time, because QuabevikManager.clear in stopApp leaves
		// CacheStorage.getInstance null.
		CacheStorage.init(activity.getApplicationContext());
	}

	@After
	public void stopApp() {
		// Released banners stop their rotators and layout loads, so none reaches into the next test.
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof QuabevikBannerAd) {
				((QuabevikBannerAd) root.getChildAt(i)).release();
			}
		}
		controller.pause().stop().destroy();
		// clear drops the SDK singletons (cache, image cache, tracking queue) before the next
		// test.
		QuabevikManager.clear();
		server.stop();
		for (HttpServer other : others) {
			other.stop(0);
		}
	}

	/** A banner of the given ad id, 720x110, with a recording listener, in the Activity's layout. */
	protected QuabevikBannerAd banner(String adId) {
		QuabevikBannerAd ad = new QuabevikBannerAd(activity, adId, 720, 110);
		ad.setAdListener(new AdListener() {
			public void onReceiveAd(QuabevikBannerAd ad) {
				events.add("receive");
			}

			public void onReadyAd(QuabevikBannerAd ad) {
				events.add("ready");
			}

			public boolean onClickAd(String url) {
				events.add("click " + url);
				return clickHandled;
			}

			public void onReceiveFailed(QuabevikBannerAd ad, int errorCode) {
				events.add("failed " + errorCode);
			}

			public void onSwitchAd(QuabevikBannerAd ad) {
				events.add("switch");
			}
		});
		root.addView(ad);
		return ad;
	}

	/**
	 * Another server on 127.0.0.1 that gives its answers in turn, the last from then on: null is a
	 * 404, and with cut each answer breaks off after its first half. Returns its address.
	 */
	protected String otherServer(boolean cut, String... answers) throws Exception {
		AtomicInteger count = new AtomicInteger();
		// Port 0 picks a free port, which is read back after start.
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", exchange -> {
			// Math.min repeats the last answer. With two answers, the third and every later
			// request get the second one.
			String answer = answers[Math.min(count.getAndIncrement(), answers.length - 1)];
			byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
			// Length -1 sends no body (the 404). Length 0 is chunked, so a cut answer has no
			// declared length to fall short of.
			exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : cut ? 0 : bytes.length);
			exchange.getResponseBody().write(bytes, 0, cut ? bytes.length / 2 : bytes.length);
			exchange.getResponseBody().flush();
			if (cut) {
				// Throwing from the handler drops the connection in the middle of the body.
				throw new IOException("cut off");
			}
			exchange.close();
		});
		other.start();
		others.add(other);
		return "http://127.0.0.1:" + other.getAddress().getPort();
	}

	/** Runs the main looper in step with real time until the condition holds, at most 15 s. */
	protected void runUntil(BooleanSupplier condition) throws InterruptedException {
		// 15 s of real time, not looper time.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				// The failure lists the events and requests seen so far.
				fail("timed out; events " + events + ", requests " + server.requests);
			}
			step();
		}
	}

	protected void runFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			step();
		}
	}

	private void step() throws InterruptedException {
		// Sleeping and idling the same 20 ms keeps the paused main looper in step with real time.
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Takes the device's network away, or gives it back. */
	protected void setOnline(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!online) {
			// The active network is saved on going offline so that going online restores it.
			// Calling setOnline(true) first sets it to null.
			network = manager.getActiveNetworkInfo();
		}
		shadowOf(manager).setActiveNetworkInfo(online ? network : null);
	}
}
