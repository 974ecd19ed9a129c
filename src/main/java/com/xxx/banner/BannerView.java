/*
 * Builds the view for one ad item. The constructor walks the item's creatives and adds one child
 * per kind: video, HTML5 package, rich text, GIF or image, each placed from the top-left corner by
 * margins. Children that load asynchronously call back into this view. The first such callback, or
 * the constructor when nothing loads, posts message 0 to the static handler, at most once per
 * view. HTML5 packages are unpacked through the shared ResourceManager, whose single callback is
 * shared out over a static queue of ViewRefreshers. Clicks and media events go on to the click
 * filter and the MediaCallback set after construction.
 */
package com.xxx.banner;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quabevik.main.MediaCallback;
import com.quabevik.main.QuabevikBannerAd;
import com.quabevik.main.QuabevikVideoController;
import com.xxx.ads.AdCreative;
import com.xxx.ads.AdItem;
import com.xxx.ads.ColorHolder;
import com.xxx.ads.LabelStyle;
import com.xxx.ads.Setting;
import com.xxx.ads.TextStyle;
import com.xxx.resource.CacheStorage;
import com.xxx.resource.DeviceUtil;
import com.xxx.resource.ResourceManager;
import com.xxx.resource.ResultCallback;

import java.io.File;
import java.util.ArrayList;

/**
 * The view of one AdItem: its creatives at their boxes over the item's colour. state is 0 while
 * the view is in the flipper and below 0 once it may be reused. Once its content has loaded it
 * sends an empty message to the static handler.
 */
public final class BannerView extends FrameLayout implements View.OnClickListener, ClickListener,
		BitmapListener, ResultCallback, MediaCallback {
	/**
	 * Shared by every BannerView and set through setFinishHandler; while it is null no ready
	 * message is sent.
	 */
	static Handler handler;
	/**
	 * ResourceManager holds one callback: the ViewRefreshers wait here in the order of their loads
	 * and each result it delivers goes to the oldest one.
	 */
	private static final ArrayList pendingHtml5 = new ArrayList();
	private static final ResultCallback HTML5_RESULTS = new ResultCallback() {
		@Override
		public void onResult(Object result) {
			// A result that arrives while the queue is empty is dropped.
			if (!pendingHtml5.isEmpty()) {
				((ViewRefresher) pendingHtml5.remove(0)).onResult(result);
			}
		}
	};

	/**
	 * Set once a video creative is added at child index 0, which getVideoController relies on.
	 */
	public boolean isVideo;
	public int state;
	private AdItem item;
	private BitmapListener bitmapListener;
	private UrlFilter clickListener;
	/**
	 * False until setClickListener turns it on; while false, onClick ignores every click.
	 */
	private boolean clickMode;
	private MediaCallback callback;
	private AsyncImageView cover;
	/**
	 * Makes sendReady post at most one message per view.
	 */
	private boolean ready;

	public BannerView(Context context, AdItem item, String adId) {
		this(context, item, adId, null);
	}

	/**
	 * A BitmapListener marks the full-screen ad, whose images and boxes are picked by orientation.
	 */
	public BannerView(Context context, AdItem item, String adId, BitmapListener listener) {
		super(context);
		this.item = item;
		this.bitmapListener = listener;
		setBackgroundColor(item.getColor());
		setOnClickListener(this);
		// Any orientation other than landscape, including an undefined one, counts as portrait.
		boolean portrait = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
		// Stays false only when no creative loads asynchronously, for example text only or no
		// creatives at all; the view then reports ready at the end of the constructor.
		boolean waiting = false;
		ArrayList creatives = item.getCreatives();
		for (int i = 0; creatives != null && i < creatives.size(); i++) {
			AdCreative creative = (AdCreative) creatives.get(i);
			ColorHolder spec = creative.getSpec();
			String src = creative.getSource();
			String md5 = creative.getMd5();
			int left = creative.getLeft();
			int top = creative.getTop();
			int width = creative.getRight();
			int height = creative.getBottom();
			// Only the full-screen ad, which has a listener, swaps in the source, md5 and box for
			// the orientation. A banner keeps the plain ones, using the creative's right and
			// bottom as width and height.
			if (listener != null && portrait) {
				src = creative.getVerticalSource();
				md5 = creative.getVerticalMd5();
				left = creative.getVerticalLeft();
				top = creative.getVerticalTop();
				width = creative.getVerticalWidth();
				height = creative.getVerticalHeight();
			} else if (listener != null) {
				src = creative.getHorizontalSource();
				md5 = creative.getHorizontalMd5();
				left = creative.getHorizontalLeft();
				top = creative.getHorizontalTop();
				width = creative.getHorizontalWidth();
				height = creative.getHorizontalHeight();
			}
			// Each child is placed by margins from the top-left corner, so creatives can overlap
			// in the order they are added.
			LayoutParams params = new LayoutParams(width, height, Gravity.LEFT | Gravity.TOP);
			params.leftMargin = left;
			params.topMargin = top;
			if (spec instanceof LabelStyle) {
				VideoAdView video = new VideoAdView(context, adId, (LabelStyle) spec);
				video.setCallback(this);
				video.setOnClickListener(this);
				// Inserted at index 0, below the other creatives.
				addView(video, 0, params);
				isVideo = true;
				waiting = true;
			} else if (spec instanceof Setting) {
				Setting setting = (Setting) spec;
				RelativeLayout layout = new RelativeLayout(context);
				addView(layout, params);
				String url = "file://" + CacheStorage.getInstance().getRootPath() + File.separator + adId
						+ File.separator + setting.md5 + File.separator + "index.html";
				// The refresher is queued before loadAsync starts, so that the result finds it;
				// the queue order must match the load order.
				pendingHtml5.add(new ViewRefresher(this, creative, i, setting, url, layout));
				// Replaces whatever callback the shared manager held; every HTML5 creative
				// installs this same one.
				ResourceManager.getInstance().setCallback(HTML5_RESULTS);
				ResourceManager.getInstance().loadAsync(setting.packageUrl, adId, setting.md5);
				waiting = true;
			} else if (spec instanceof TextStyle) {
				RichTextLayout text = new RichTextLayout(context, (TextStyle) spec);
				text.setClickListener(this);
				addView(text, params);
			} else if (src != null && src.toLowerCase().endsWith(".gif")) {
				GifView gif = new GifView(context, adId, src, md5, false);
				gif.offsetX = left;
				gif.offsetY = top;
				gif.frameWidth = width;
				gif.frameHeight = height;
				gif.callback = this;
				addView(gif, params);
				waiting = true;
			} else if (src != null) {
				AsyncImageView image = new AsyncImageView(context, adId);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setListener(this);
				addView(image, params);
				// The listener is set before the load starts, so the result reaches
				// onBitmapLoaded.
				image.loadImage(src, md5);
				waiting = true;
			}
		}
		// The cover image stays over the video until it is ready.
		if (isVideo && item.imageUrl != null && item.imageUrl.length() > 0) {
			cover = new AsyncImageView(context, adId);
			addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// The cover gets no listener, so its load never counts toward ready; it is cached
			// under the md5 of its URL.
			cover.loadImage(item.imageUrl, DeviceUtil.md5(item.imageUrl));
		}
		if (!waiting) {
			sendReady();
		}
	}

	/**
	 * Puts an AdWebView with the unpacked HTML5 page into the creative's layout.
	 */
	static void showHtml5(BannerView owner, AdCreative creative, int index, Setting setting, String url,
			RelativeLayout layout) {
		AdWebView webView = new AdWebView(owner.getContext());
		webView.setBackgroundColor(setting.getColorValue());
		webView.loadPage(owner.getContext(), url, setting.blank);
		layout.addView(webView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public static void setFinishHandler(Handler finishHandler) {
		handler = finishHandler;
	}

	private void sendReady() {
		// With no handler, ready stays false, so a later load can still send the message once a
		// handler is set.
		if (!ready && handler != null) {
			ready = true;
			handler.sendEmptyMessage(0);
		}
	}

	public final void setBannerAd(QuabevikBannerAd bannerAd) {
		setCallback(bannerAd);
	}

	public final void setClickListener(UrlFilter listener, boolean mode) {
		this.clickListener = listener;
		this.clickMode = mode;
	}

	public final void setCallback(MediaCallback callback) {
		this.callback = callback;
	}

	public final AdItem getItem() {
		return item;
	}

	public final String getClickUrl() {
		// The first creative's click URL stands for the whole view; the result is null when there
		// is no first creative.
		AdCreative creative = item.getCreative(0);
		return creative == null ? null : creative.getClickUrl();
	}

	public final QuabevikVideoController getVideoController() {
		return isVideo ? (QuabevikVideoController) getChildAt(0) : null;
	}

	/**
	 * With clicks on (the plan's mode), the URL goes to the listener; when the listener leaves it,
	 * the SDK opens it in QuabevikBrowser.
	 */
	@Override
	public final void onClick(View view) {
		if (!clickMode) {
			return;
		}
		String url = getClickUrl();
		// A null listener counts as not accepting the URL.
		if (clickListener == null || !clickListener.accept(url)) {
			QuabevikBannerAd.openWebView(getContext(), url);
		}
	}

	@Override
	public final void onItemClicked(RichTextLayout owner) {
		// A rich-text click takes the same path as a click on the view.
		onClick(owner);
	}

	@Override
	public final void onBitmapLoaded(Bitmap bitmap) {
		if (bitmapListener != null) {
			bitmapListener.onBitmapLoaded(bitmap);
		}
		// The full-screen listener gets the bitmap first; any loaded bitmap then counts toward
		// ready.
		sendReady();
	}

	@Override
	public final void onResult(Object result) {
		// The result is not inspected; any result only marks the view ready.
		sendReady();
	}

	@Override
	public final void onPrepared() {
		// The cover is hidden rather than removed, and readiness is signalled before the outer
		// callback hears of the prepared video.
		if (cover != null) {
			cover.setVisibility(View.INVISIBLE);
		}
		sendReady();
		if (callback != null) {
			callback.onPrepared();
		}
	}

	@Override
	public final void onCompletion() {
		if (callback != null) {
			callback.onCompletion();
		}
	}

	@Override
	public final void onLoadFail() {
		// A load failure is only forwarded and never marks the view ready.
		if (callback != null) {
			callback.onLoadFail();
		}
	}
}
