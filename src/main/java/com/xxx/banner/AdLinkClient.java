package com.xxx.banner;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quabevik.main.QuabevikBannerAd;

/**
 * Routes the links of an AdWebView: http(s) in the view or, for a blank page, in QuabevikBrowser;
 * any other scheme through ACTION_VIEW.
 */
final class AdLinkClient extends WebViewClient {
	private AdWebView owner;

	AdLinkClient(AdWebView owner) {
		this.owner = owner;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			if (owner.blank) {
				QuabevikBannerAd.openWebView(owner.getContext(), url);
			} else {
				view.loadUrl(url);
			}
		} else {
			try {
				// If no Activity takes the URI, the exception is swallowed and the click opens
				// nothing.
				owner.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Exception e) {
			}
		}
		// Always true: every URL is handled above, and http(s) pages load only through the
		// explicit loadUrl.
		return true;
	}
}
