/*
 * Callback that AsyncImageView.setImageBitmap invokes with each bitmap it has set.
 */
package com.xxx.banner;

import android.graphics.Bitmap;

public interface BitmapListener {
	void onBitmapLoaded(Bitmap bitmap);
}
