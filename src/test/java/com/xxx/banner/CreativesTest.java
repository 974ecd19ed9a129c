/*
 * Checks each creative kind of layout 1004 as BannerView shows it: video, image, rich text, GIF
 * and an HTML package loaded into an AdWebView. The static helpers shown and child, which
 * VideoTest reuses, reach the flipper's current BannerView and a view's first child of a given
 * class. page searches every flipped view for a RelativeLayout that has received its web view. The
 * tests cover caching by md5 under the layout id, a second banner that downloads nothing again,
 * the text tap as a banner click, link handling in the page and zip entry names.
 */
package com.xxx.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevik.main.AdTestBase;
import com.quabevik.main.QuabevikBannerAd;
import com.quabevik.main.QuabevikBrowser;
import com.xxx.resource.CacheStorage;
import com.xxx.util.ImageCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Every creative kind of layout 1004 shows in its BannerView. */
public class CreativesTest extends AdTestBase {

	static BannerView shown(QuabevikBannerAd ad) {
		// The banner's first child is cast to the AdViewFlipper, and its current view is the one
		// on screen.
		return (BannerView) ((AdViewFlipper) ad.getChildAt(0)).getCurrentView();
	}

	static <T extends View> T child(ViewGroup parent, Class<T> type) {
		// Only direct children are searched, the first match wins, and null is returned when none
		// matches.
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (type.isInstance(parent.getChildAt(i))) {
				return type.cast(parent.getChildAt(i));
			}
		}
		return null;
	}

	private AdWebView page(QuabevikBannerAd ad) {
		AdViewFlipper flipper = (AdViewFlipper) ad.getChildAt(0);
		// The null check lets page be polled before the banner has added its flipper; a
		// RelativeLayout with a child means its page has been attached.
		for (int i = 0; flipper != null && i < flipper.getChildCount(); i++) {
			RelativeLayout layout = child((BannerView) flipper.getChildAt(i), RelativeLayout.class);
			if (layout != null && layout.getChildCount() > 0) {
				return (AdWebView) layout.getChildAt(0);
			}
		}
		return null;
	}

	@Test
	public void aPackageThatFailsToDownloadStillGetsItsPage() throws Exception {
		String layout = server.layout("1004");
		// The URL field is set reflectively so the banner loads a layout whose package address
		// names a file the server lacks; a page must still be attached.
		ReflectionHelpers.setStaticField(QuabevikBannerAd.class, "URL", otherServer(false, layout.replace("/files/page.zip", "/files/missing.zip")) + "/layout?");
		QuabevikBannerAd ad = banner("1004");
		runUntil(() -> page(ad) != null);
	}

	@Test
	public void packageEntriesKeepTheirNames() throws Exception {
		File zip = new File(activity.getCacheDir(), "names.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// A non-ASCII entry name inside a folder checks that unzip keeps the name as written,
			// creates the file and returns that name.
			out.putNextEntry(new ZipEntry("page/首页.html"));
			out.write("<p>".getBytes());
		}
		File dir = new File(activity.getCacheDir(), "names");
		assertEquals("page/首页.html", ImageCache.unzip(zip, dir.getPath()));
		assertTrue(new File(dir, "page/首页.html").exists());
	}

	@Test
	public void everyKindShowsAndIsCached() throws Exception {
		QuabevikBannerAd ad = banner("1004");
		runUntil(() -> events.contains("ready") && page(ad) != null);
		BannerView view = shown(ad);
		// The first shown view holds the video creative as its first child.
		assertTrue(view.isVideo);
		assertTrue(view.getChildAt(0) instanceof VideoAdView);

		AsyncImageView image = child(view, AsyncImageView.class);
		runUntil(() -> image.getDrawable() != null);
		assertTrue(CacheStorage.getInstance().exists("1004", "banner2-md5"));

		TextView text = (TextView) child(view, RichTextLayout.class).getChildAt(0);
		assertEquals("Quabevik text link", text.getText().toString());
		// Bold is tested by masking the typeface style, so other style bits do not matter.
		assertEquals(Typeface.BOLD, text.getTypeface().getStyle() & Typeface.BOLD);
		assertTrue(text.getPaint().isUnderlineText());
		assertEquals(0xFFFFFFFF, text.getCurrentTextColor());
		assertEquals(28f, text.getTextSize(), 0.01f);

		// The GIF's bytes reach the decoder (Robolectric has no Movie decoder) and the cache.
		GifView gif = child(view, GifView.class);
		runUntil(() -> gif.stream != null);
		assertTrue(CacheStorage.getInstance().exists("1004", "anim-md5"));

		// The shown view and the next one, which load the package at once, each get one page.
		String index = CacheStorage.getInstance().getRootPath() + "/1004/page-md5/index.html";
		AdViewFlipper flipper = (AdViewFlipper) ad.getChildAt(0);
		// The next view is the sibling after the shown one; each must hold exactly one AdWebView
		// that loads the unzipped index.html under 1004 and page-md5.
		BannerView next = (BannerView) flipper.getChildAt(flipper.indexOfChild(view) + 1);
		for (BannerView each : new BannerView[] { view, next }) {
			RelativeLayout layout = child(each, RelativeLayout.class);
			runUntil(() -> layout.getChildCount() > 0);
			assertEquals(1, layout.getChildCount());
			assertEquals("file://" + index, shadowOf((AdWebView) layout.getChildAt(0)).getLastLoadedUrl());
		}
		assertTrue(new File(index).exists());

		// The request counts taken before a second banner must not grow, since the image and
		// package are found in the cache.
		int images = server.received("/files/banner2.png").size();
		int packages = server.received("/files/page.zip").size();
		QuabevikBannerAd again = banner("1004");
		runUntil(() -> page(again) != null);
		assertEquals(images, server.received("/files/banner2.png").size());
		assertEquals(packages, server.received("/files/page.zip").size());
	}

	@Test
	public void textTapIsABannerClickAndPageLinksFollowBlank() throws Exception {
		QuabevikBannerAd ad = banner("1004");
		runUntil(() -> events.contains("ready") && page(ad) != null);
		TextView text = (TextView) child(shown(ad), RichTextLayout.class).getChildAt(0);
		Spanned spanned = (Spanned) text.getText();
		// The first ClickableSpan is invoked directly; it must report the banner's click address
		// and start QuabevikBrowser.
		spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
		runUntil(() -> events.contains("click " + server.address() + "/click?b=41&os=0"));
		assertEquals(QuabevikBrowser.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		AdWebView web = page(ad);
		// In the package's page, an http link returns true and opens a browser activity with the
		// address in the URLADDRESS extra, while a tel: link becomes an ACTION_VIEW intent.
		assertTrue(web.delegateClient.shouldOverrideUrlLoading(web, "http://www.example.com/more"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://www.example.com/more", browser.getStringExtra("URLADDRESS"));
		web.delegateClient.shouldOverrideUrlLoading(web, "tel:123");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:123", dial.getDataString());

		// After loadPage with false, the same kind of http link loads inside the web view and
		// starts no activity.
		web.loadPage(activity, "file:///x/index.html", false);
		web.delegateClient.shouldOverrideUrlLoading(web, "http://www.example.com/in");
		assertEquals("http://www.example.com/in", shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
