package com.xxx.banner;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView for ad pages. Its delegateClient loads http(s) links in the view, or in QuabevikBrowser
 * when the page was loaded as blank, and hands other schemes to the system.
 */
public final class AdWebView extends WebView {
	/**
	 * Made per view, so each client reads the blank flag of its own view.
	 */
	public WebViewClient delegateClient = new AdLinkClient(this);
	boolean blank;

	public AdWebView(Context context) {
		super(context);
		// JavaScript is on because the pages are the unpacked HTML5 packages.
		getSettings().setJavaScriptEnabled(true);
	}

	public final void loadPage(Context context, String url, boolean blank) {
		// blank is set before the load so the client sees it for every link of this page.
		this.blank = blank;
		setWebViewClient(delegateClient);
		loadUrl(url);
	}
}
