/*
 * Runs a background thread that measures how much of the banner is on screen, pauses or restarts a
 * shown video by that share, and counts down the current view's display time, sleeping 200 ms per
 * pass. When the time runs out it hands work to two handlers built in the constructor:
 * RotateHandler gets a new item when the flipper has no current view, and ViewFlipHandler gets the
 * current view so it can add the next one and flip. nextBanner walks the plan's groups in order,
 * and addBannerView, called from those handlers, reuses or creates a view per item. stop, a GONE
 * window or any exception ends the loop.
 */
package com.quabevik.main;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.xxx.ads.AdGroup;
import com.xxx.ads.AdItem;
import com.xxx.ads.AdCreative;
import com.xxx.ads.AdPlan;
import com.xxx.ads.LabelStyle;
import com.xxx.banner.BannerView;
import com.xxx.banner.VideoAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

final class BannerRotator implements Runnable {
	final QuabevikBannerAd banner;
	/**
	 * Refilled by getLocalVisibleRect on every pass of run.
	 */
	private Rect visibleRect;

	/**
	 * Milliseconds left before the next rotation; it starts at 0, so the first pass that sees the
	 * banner shown rotates at once.
	 */
	private long remainingMs;
	/**
	 * True once run has paused the current video for low visibility, so the pause happens once and
	 * a restart only follows a pause.
	 */
	private boolean paused;
	private Thread thread;
	private boolean running = false;


	/**
	 * Position in the plan's order that nextBanner looks at next; it moves forward after each pick
	 * and goes back to 0 when pickItem returns null or the end of the order is passed.
	 */
	private int index;
	/**
	 * Groups in a row that gave no item; nextBanner returns null once this reaches the order size.
	 */
	private int failCount;
	private ArrayList failedGroupIndexList; // 记录取不到横幅的组的索引
	AdPlan bannerPool;
	private Handler rotateHandler;
	private Handler flipHandler;

	/**
	 * Replaces the banner's view map with an empty one and starts the polling thread before
	 * returning, so run can begin before the caller continues.
	 */
	public BannerRotator(QuabevikBannerAd banner, AdPlan bannerPools) {
		this.banner = banner;
		this.running = false;

		this.visibleRect = new Rect();
		this.failCount = 0;
		this.failedGroupIndexList = new ArrayList();
		// Both handlers are created here, so they run on the looper of the thread that constructs
		// the rotator, not on the rotator's own thread.
		this.rotateHandler = new RotateHandler(this);
		this.flipHandler = new ViewFlipHandler(this);

		this.bannerPool = bannerPools;
		this.banner.bannerViewHash = new HashMap();
		this.running = true;
		this.thread = new Thread(this);
		this.thread.start();
	}

	public final void stop() {
		this.running = false;
		this.thread.interrupt();
	}

	/**
	 * Returns the next item and sets the banner's curBannerCount to the size of its group. When
	 * pickItem gives null, index goes back to 0 and the plan's default item is returned with a
	 * count of 1. Otherwise groups that cannot show are skipped; if the end of the order comes
	 * first, the default item is used. A null item records the group as failed and recurses; e.g.
	 * with three groups, the third failure in a row resets failCount and returns null.
	 */
	final AdItem nextBanner() {
		// 按顺序轮换查找可以展示的组，并从组内取出横幅

		AdGroup group = this.bannerPool.pickItem(index);
		if (group == null) {
			index = 0;
			AdItem defaultItem = this.bannerPool.findDefaultItem();
			this.banner.curBannerCount = 1;
			return defaultItem;
		}

		// 查找可以展示的组
		while (!group.canShow()) {
			index++;
			if (index >= this.bannerPool.getOrder().size()) {
				index = 0;
				break;
			}
			group = this.bannerPool.pickItem(index);

		}
		AdItem item = null;
		if (group.canShow()) {
			item = group.pickItem(-1);
			// recordShown runs before the item is checked, so a group that yields no item is still
			// counted as shown.
			group.recordShown();
		} else
			item = this.bannerPool.findDefaultItem();

		// index moves past the chosen group whether or not it gave an item, so the next call
		// starts at the following group.
		index++;
		if (item == null) {
			this.failedGroupIndexList.add(Integer.valueOf(group
					.getGroupIndex()));
			this.failCount++;

			int size = this.bannerPool.getOrder().size();
			if (index >= size) {
				// 重置index防止越界
				index = 0;
			}

			if (this.failCount >= size) {
				this.failCount = 0;

				return null;
			}

			// Tries the next group, which sets curBannerCount for the group it shows.
			return nextBanner();
		}

		// A successful pick clears the failure streak.
		this.failCount = 0;
		int num = group.getItems().size();
		this.banner.curBannerCount = num;
		return item;
	}

	public final void run() {
		while (this.running) {
			try {
				if (this.banner.getWindowVisibility() != View.GONE) {
					int percents = 100;
					this.banner.getLocalVisibleRect(this.visibleRect);
					// A rect clipped at the left or top gives a visible share per axis; e.g. top
					// 50 on a 200 px tall banner gives (200 - 50) * 100 / 200 = 75.
					if((this.visibleRect.left != 0 || this.visibleRect.top != 0)){
						int heightPercent = 0;
						int widthPercent = 0;
						int yHeight = this.banner.getHeight();
						int xWidth = this.banner.getWidth();
						if ((this.visibleRect.top > 0)) {
							heightPercent = (yHeight - this.visibleRect.top) * 100
									/ yHeight;
						} else if ((this.visibleRect.bottom > 0)
								&& (this.visibleRect.bottom < yHeight)) {
							heightPercent = this.visibleRect.bottom * 100 / yHeight;
						}
						if ((this.visibleRect.left > 0)) {
							widthPercent = (xWidth - this.visibleRect.left) * 100
									/ xWidth;
						} else if ((this.visibleRect.right > 0)
								&& (this.visibleRect.right < xWidth)) {
							widthPercent = this.visibleRect.right * 100 / xWidth;
						}
						// An axis with no clipping counts as 100%, e.g. heightPercent 75 and
						// widthPercent 0 gives 75 * 100 / 100 = 75.
						if (heightPercent > 0 && widthPercent == 0) {
							widthPercent = 100;
						}
						if (heightPercent == 0 && widthPercent > 0) {
							heightPercent = 100;
						}
						percents = (heightPercent * widthPercent) / 100;
					}

					// A rect with left, top and bottom all 0 counts as not visible at all.
					if(visibleRect.left==0&&visibleRect.top==0
							&&visibleRect.left==0&&visibleRect.bottom==0){
						percents=0;
					}
					// canPV is set true once the visible share exceeds the ad box ratio; this loop
					// never clears it.
					if (this.banner.mAdbox.getRatio() < percents) {
						this.banner.canPV = true;
					}

					BannerView adViewGroup = null;
					VideoAdView videoView = null;
					if (this.banner.viewFlipper != null) {
						adViewGroup = (BannerView) this.banner.viewFlipper.getCurrentView();
						if ((adViewGroup != null) && (adViewGroup.isVideo)) {
							videoView = (VideoAdView) adViewGroup.getChildAt(0);
							if (videoView != null) {
								// Below 5 percent a playing video is paused and replay is called
								// once; above 5 percent after such a pause it restarts; exactly 5
								// changes nothing.
								if (percents < 5) {
									if (!this.paused) {
										videoView.pauseVideo();
										videoView.replay();
										this.paused = true;
									}
								} else if ((percents > 5) && (this.paused)) {
									videoView.restartVideo();
									this.paused = false;
								}
							}
						}
					}
					// remainingMs keeps dropping while the banner is hidden, so rotation happens
					// on the first pass after it is shown again.
					if (this.banner.isShown()) {
						if (this.remainingMs <= 0L) {
							View view = this.banner.viewFlipper
									.getCurrentView();
							// No current view means the flipper is empty, so the item goes to
							// RotateHandler, which adds the first view and may queue a second.
							if (view == null) {
								AdItem item = nextBanner();
								Message message = new Message();
								message.obj = item;
								this.rotateHandler
										.sendMessage(message);
								// getPosX() is used as seconds to show; the flip branch falls back
								// to 5000 ms when it is zero or negative, and so does a missing item.
								this.remainingMs = item == null ? 5000L : (item.getInterval() * 1000);
							} else {
								// Otherwise the current view goes to ViewFlipHandler, which picks
								// and adds the next view itself; the wait is the current item's
								// interval.
								BannerView adView = (BannerView) view;
								AdItem item = adView.getItem();
								long time = item
										.getInterval() * 1000;
								if (time <= 0L) {
									time = 5000L;
								}
								Message message = new Message();
								message.obj = view;
								this.flipHandler
										.sendMessage(message);
								this.remainingMs = time;
							}
						}
					}
					Thread.sleep(200L);
					this.remainingMs -= 200L;
					continue;
				}
				// Once the window is GONE the thread ends; nothing in this class starts it again.
				this.running = false;
			} catch (Exception e) {
				// The InterruptedException that stop causes during sleep ends the loop here too.
				this.running = false;
			}
		}
	}

	// 取出或创建横幅对应的视图，已在使用中的视图用copy副本代替，新视图加入viewFlipper后返回
	static BannerView addBannerView(BannerRotator rotator, AdItem item) {
		// Returns null for a null item and when all three keyed views are in use, meaning state 0
		// or above.
		if (item != null) {
			// Only the first video item gets the loading image as its cover.
			for (Iterator creatives = item.getCreatives()
					.iterator(); !rotator.banner.isFirstVideoOrHtml5 && creatives.hasNext();) {
				AdCreative creative = (AdCreative) creatives
						.next();
				if ((creative.getSpec() instanceof LabelStyle)) {
					item.imageUrl =
							rotator.banner.mLoading;
					rotator.banner.isFirstVideoOrHtml5 = true;
					break;
				}
			}
			// Each item has up to three views, keyed bannerId, bannerId+"copy" and "copy"+bannerId;
			// a view is reused when its state is below 0, otherwise the next key is tried.
			BannerView adViewGroup =
					(BannerView) rotator.banner.bannerViewHash
							.get(item.getBannerId() + "");
			// The finish handler is set on the BannerView class on every call, before any view is
			// created.
			BannerView.setFinishHandler(rotator.banner.mFinishHandler);
			boolean flag = false;
			if (adViewGroup == null) {
				adViewGroup =
						new BannerView(rotator.banner.mContext, item,
								rotator.banner.mCID);
				// Each new view gets the banner's click listener and the plan's click mode.
				adViewGroup.setClickListener(rotator.banner.bannerOnClickListener,
						rotator.bannerPool.isClickMode());
				rotator.banner.bannerViewHash.put(item.getBannerId() + "",
						adViewGroup);
				flag = true;
			} else if (adViewGroup.state < 0) {
				flag = true;
			} else {
				adViewGroup =
						(BannerView) rotator.banner.bannerViewHash
								.get(item.getBannerId() + "copy");
				if (adViewGroup == null) {
					adViewGroup =
							new BannerView(rotator.banner.mContext,
									item, rotator.banner.mCID);
					adViewGroup.setClickListener(
							rotator.banner.bannerOnClickListener,
							rotator.bannerPool.isClickMode());
					rotator.banner.bannerViewHash.put(item.getBannerId()
							+ "copy", adViewGroup);
					flag = true;
				} else if (adViewGroup.state < 0) {
					flag = true;
				} else {
					adViewGroup =
							(BannerView) rotator.banner.bannerViewHash
									.get("copy" + item.getBannerId());
					if (adViewGroup == null) {
						adViewGroup =
								new BannerView(
										rotator.banner.mContext,
										item,
										rotator.banner.mCID);
						adViewGroup.setClickListener(
								rotator.banner.bannerOnClickListener,
								rotator.bannerPool.isClickMode());
						rotator.banner.bannerViewHash.put("copy"
								+ item.getBannerId(), adViewGroup);
						flag = true;
					} else if (adViewGroup.state < 0) {
						flag = true;
					}
				}
			}
			// setBannerAd runs even when no view is free and null is returned.
			adViewGroup.setBannerAd(rotator.banner);
			if (flag) {
				// State 0 marks the view as in use; ViewFlipHandler sets -1 when it removes a
				// view, which lets this method reuse it.
				adViewGroup.state = 0;
				// Appended without an index: an explicit index moves ViewAnimator's displayed child
				// past the views that are really shown.
				rotator.banner.viewFlipper.addView(adViewGroup);
				// Counters rise only when a view is actually appended: the item's sequence, the
				// group's daily and total shows, then solutionLog records the group.
				adViewGroup.getItem().sequence += 1;
				AdGroup adGroup =
						adViewGroup.getItem().getGroup();
				adGroup.shownToday += 1;
				adGroup.totalShown += 1;
				rotator.banner.solutionLog(adGroup);
				return adViewGroup;
			}
			return null;
		}
		return null;
	}
  
	
}
