/*
 * For the positive dialog button (-1), opens the browser's current URL in another app through a
 * VIEW intent; other buttons do nothing.
 */
package com.quabevik.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class ExternalOpenListener implements DialogInterface.OnClickListener {
	private QuabevikBrowser browser;

	ExternalOpenListener(QuabevikBrowser quabevikBrowser) {
		this.browser = quabevikBrowser;
	}

	public final void onClick(DialogInterface dialog, int which) {
		Uri uri;
		switch (which) {
		case -1:
			try {
				uri = Uri.parse(this.browser.currentUrl);
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				this.browser.startActivity(intent);
			} catch (Exception e) {
				// Failures, such as no app able to handle the intent, are dropped.
				e.getMessage();
			}
		}
	}
}
