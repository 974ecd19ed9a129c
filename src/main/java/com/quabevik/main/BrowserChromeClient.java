/*
 * Hides the browser's progress bar when page loading reaches 100 percent.
 */
package com.quabevik.main;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class BrowserChromeClient extends WebChromeClient {
	private QuabevikBrowser browser;

	BrowserChromeClient(QuabevikBrowser quabevikBrowser) {
		this.browser = quabevikBrowser;
	}

	public final void onConsoleMessage(String message, int lineNumber,
			String sourceID) {
		super.onConsoleMessage(message, lineNumber, sourceID);

	}

	public final void onProgressChanged(WebView webView, int progress) {
		// Lower progress leaves the bar as it is; BrowserWebViewClient shows it again when a new
		// URL loads.
		if (progress == 100) {
			this.browser.progressBar.setVisibility(View.GONE);
		}
	}

}
