/*
 * Keeps the browser's toolbar in step with page loads: loading a URL shows the progress bar, and a
 * finished page hides it and sets the back and forward buttons. A button with history gets a
 * two-state image pair, one without gets just the second image of that pair. URL loads are handed
 * to the web view's delegateClient when one is set.
 */
package com.quabevik.main;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xxx.resource.DeviceUtil;

final class BrowserWebViewClient extends WebViewClient {
	private QuabevikBrowser browser;

	BrowserWebViewClient(QuabevikBrowser quabevikBrowser) {
		this.browser = quabevikBrowser;
	}

	public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
		super.onPageStarted(webView, url, favicon);
	}

	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// A failed asset load is swallowed here, leaving any buttons not yet set with their old
		// images.
		try {
			this.browser.progressBar.setVisibility(View.GONE);
			if (!this.browser.webView.canGoBack()) {
				this.browser.goBackButton.setImageBitmap(DeviceUtil.loadAssetBitmap(
						this.browser, "quabevik_goback1.png"));
			} else {
				this.browser.goBackButton.setStateBitmaps(DeviceUtil.loadAssetBitmap(
						this.browser, "quabevik_goback.png"), DeviceUtil.loadAssetBitmap(this.browser,
						"quabevik_goback1.png"));
			}

			if (!this.browser.webView.canGoForward()) {
				this.browser.goForwardButton.setImageBitmap(DeviceUtil.loadAssetBitmap(
						this.browser, "quabevik_forward1.png"));
			} else {
				this.browser.goForwardButton.setStateBitmaps(DeviceUtil.loadAssetBitmap(
						this.browser, "quabevik_forward.png"), DeviceUtil.loadAssetBitmap(this.browser,
						"quabevik_forward1.png"));
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Returns true when a delegate loads the URL; without one the WebView loads it itself. The
	 * delegate's result is ignored.
	 */
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (this.browser.webView.delegateClient != null)
			this.browser.webView.delegateClient.shouldOverrideUrlLoading(view, url);
		// The bar is shown for both delegated loads and loads the WebView handles itself.
		this.browser.progressBar.setVisibility(View.VISIBLE);
		return this.browser.webView.delegateClient != null;
	}
}
