package com.quabevik.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubs.AdServerStub;
import stubs.Device;

/**
 * The host's part of the example: starts the stand-in ad server, points the proxy at it, launches
 * ExampleActivity visible under Robolectric and runs the main looper for some seconds of real
 * time. stubs.Device stands in for the device's
 * network and video decoder.
 * System properties: example.pid (publisher id, demo-publisher), example.seconds (15).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExampleApp {

	@Test
	public void run() throws Exception {
		AdServerStub server = new AdServerStub(Paths.get("stubs", "data"));
		server.useAsProxy();
		Device.playAnyVideo();
		Device.connectWifi(RuntimeEnvironment.getApplication());
		Intent intent = new Intent().putExtra("pid", System.getProperty("example.pid", "demo-publisher"));
		ActivityController<ExampleActivity> controller =
				Robolectric.buildActivity(ExampleActivity.class, intent).setup().visible();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Runs for example.seconds of real time, 15 by default.
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("example.seconds", 15);
		while (System.currentTimeMillis() < end) {
			// Sleeping and idling the same 50 ms keeps looper time in step with real time, so work
			// posted by background loads runs when it is due.
			Thread.sleep(50);
			looper.idleFor(Duration.ofMillis(50));
		}
		controller.pause().stop().destroy();
		server.stop();
	}
}
