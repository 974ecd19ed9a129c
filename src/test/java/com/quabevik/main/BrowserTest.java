/*
 * Drives the in-app browser activity that QuabevikBannerAd.openWebView launches, building
 * QuabevikBrowser under Robolectric from the intent that call starts on the test activity. The
 * main test walks the toolbar in a fixed order, because each step relies on the WebView state the
 * previous one left: a link load, history pushed before onPageFinished, back and forward, reload,
 * the open-outside dialog and close. A second test builds the browser from an empty intent.
 */
package com.quabevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The in-app browser as QuabevikBannerAd.openWebView starts it. */
public class BrowserTest extends AdTestBase {

	/**
	 * getNextStartedActivity takes the next queued start from the test activity, so openWebView
	 * must be the only pending start when open runs, or the wrong intent would be built.
	 */
	private QuabevikBrowser open(String url) {
		QuabevikBannerAd.openWebView(activity, url);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(QuabevikBrowser.class, intent).setup().get();
	}

	@Test
	public void pageLoadsAndTheToolbarWorks() throws Exception {
		QuabevikBrowser browser = open("http://www.example.com/a");
		assertEquals("http://www.example.com/a", shadowOf(browser.webView).getLastLoadedUrl());
		// The toolbar is read as the first child of the WebView's parent, so this relies on the
		// browser placing the toolbar before the WebView in one container.
		ViewGroup toolbar = (ViewGroup) ((ViewGroup) browser.webView.getParent()).getChildAt(0);
		assertEquals(5, toolbar.getChildCount());
		for (int i = 0; i < 5; i++) {
			assertNotNull(((ImageView) toolbar.getChildAt(i)).getDrawable());
		}

		WebViewClient client = shadowOf(browser.webView).getWebViewClient();
		// Calling the client directly plays a link tap; the client must show the progress bar and
		// load the new address itself.
		client.shouldOverrideUrlLoading(browser.webView, "http://www.example.com/b");
		assertEquals(View.VISIBLE, browser.progressBar.getVisibility());
		assertEquals("http://www.example.com/b", shadowOf(browser.webView).getLastLoadedUrl());
		// The device's WebView keeps the page history.
		shadowOf(browser.webView).pushEntryToHistory("http://www.example.com/a");
		shadowOf(browser.webView).pushEntryToHistory("http://www.example.com/b");
		// The drawable kind is how the test reads each button's state: a state list for a
		// direction the WebView can move, a plain bitmap for one it cannot.
		client.onPageFinished(browser.webView, "http://www.example.com/b");
		assertEquals(View.GONE, browser.progressBar.getVisibility());
		assertTrue(browser.goBackButton.getDrawable() instanceof StateListDrawable);
		assertTrue(browser.goForwardButton.getDrawable() instanceof BitmapDrawable);

		browser.goBackButton.performClick();
		assertEquals(1, shadowOf(browser.webView).getGoBackInvocations());
		// onPageFinished is replayed for page a so the buttons are refreshed after going back.
		client.onPageFinished(browser.webView, "http://www.example.com/a");
		assertTrue(browser.goForwardButton.getDrawable() instanceof StateListDrawable);
		browser.goForwardButton.performClick();
		assertEquals(1, shadowOf(browser.webView).getGoForwardInvocations());

		// Toolbar positions 2, 3 and 4 are taken as reload, open outside and close; the test
		// depends on that order.
		toolbar.getChildAt(2).performClick();
		assertEquals(1, shadowOf(browser.webView).getReloadInvocations());
		assertEquals(View.VISIBLE, browser.progressBar.getVisibility());

		toolbar.getChildAt(3).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否使用浏览器打开?", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets any work the positive button posted run before the
		// ACTION_VIEW intent is read from the browser.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(browser.webView.getUrl(), view.getDataString());

		toolbar.getChildAt(4).performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void noAddressDoesNotCrash() {
		// An intent with no address must still build the WebView and load nothing.
		QuabevikBrowser browser = Robolectric.buildActivity(QuabevikBrowser.class, new Intent()).setup().get();
		assertNotNull(browser.webView);
		assertNull(shadowOf(browser.webView).getLastLoadedUrl());
	}
}
