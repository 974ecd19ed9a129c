/*
 * Shows how an app uses the ad SDK. It takes the publisher id from the intent, then adds a 720x110
 * banner for ad id 1001 to a FrameLayout root and starts a full-screen ad for id 2001. Every
 * listener callback prints its event, and the full-screen listener shows the ad in root from
 * onReadyFullAd, so the ad appears only once it has loaded.
 */
package com.quabevik.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.quabevik.main.AdListener;
import com.quabevik.main.FullAdListener;
import com.quabevik.main.QuabevikBannerAd;
import com.quabevik.main.QuabevikFullAd;
import com.quabevik.main.QuabevikManager;

/**
 * What an app does with the SDK: a banner in its layout and a full-screen ad shown once ready.
 * The publisher id comes from the "pid" extra.
 */
public class ExampleActivity extends Activity {
	private QuabevikFullAd fullAd;
	private FrameLayout root;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = new FrameLayout(this);
		setContentView(root);
		// Set before any ad is built, because the banner's domain lookup sends this id.
		QuabevikManager.setPublishID(getIntent().getStringExtra("pid"));

		QuabevikBannerAd banner = new QuabevikBannerAd(this, "1001", 720, 110);
		banner.setAdListener(new AdListener() {
			public void onReceiveAd(QuabevikBannerAd ad) {
				System.out.println("banner: onReceiveAd");
			}

			public void onReadyAd(QuabevikBannerAd ad) {
				System.out.println("banner: onReadyAd");
			}

			public boolean onClickAd(String url) {
				System.out.println("banner: onClickAd " + url);
				// False leaves the click to the SDK, which then opens the URL in QuabevikBrowser;
				// true stops that.
				return false;
			}

			public void onReceiveFailed(QuabevikBannerAd ad, int errorCode) {
				System.out.println("banner: onReceiveFailed " + errorCode);
			}

			public void onSwitchAd(QuabevikBannerAd ad) {
				System.out.println("banner: onSwitchAd");
			}
		});
		root.addView(banner);

		fullAd = new QuabevikFullAd(this, "2001");
		fullAd.setFullAdListener(new FullAdListener() {
			public void onShowFullAd() {
				System.out.println("full: onShowFullAd");
			}

			public void onDismissFullAd() {
				System.out.println("full: onDismissFullAd");
			}

			public boolean onClickFullAd(String url) {
				System.out.println("full: onClickFullAd " + url);
				return false;
			}

			public void onReadyFullAd(int code) {
				System.out.println("full: onReadyFullAd(" + code + ")");
				// fullAd is a field so this callback can reach it.
				fullAd.show(root);
			}

			public void onFailedFullAd(int code) {
				System.out.println("full: onFailedFullAd(" + code + ")");
			}
		});
	}
}
