/*
 * Applies what AsyncImageView's handler receives: a Bitmap goes to setImageBitmap, and anything
 * else must be a Bitmap array holding the normal image at index 0 and the pressed one at index 1.
 */
package com.xxx.banner;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;

final class ImageHandler extends Handler {
	private AsyncImageView owner;

	ImageHandler(AsyncImageView owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Null or other types fail at the cast or the index, so senders must keep to these two
		// shapes.
		if (!(msg.obj instanceof Bitmap)) {
			Bitmap[] bitmaps = (Bitmap[]) msg.obj;
			BitmapDrawable normal = new BitmapDrawable(this.owner.getResources(), bitmaps[0]);
			BitmapDrawable pressed = new BitmapDrawable(this.owner.getResources(), bitmaps[1]);
			StateListDrawable states;
			(states = new StateListDrawable()).addState(AsyncImageView.STATE_ENABLED, normal);
			states.addState(AsyncImageView.STATE_PRESSED_ENABLED, pressed);
			this.owner.setImageDrawable(states);
		} else {
			this.owner.setImageBitmap((Bitmap) msg.obj);
		}

	}
}
