/*
 * Turns any message into a call to the owning layout's click listener, when one is set.
 */
package com.xxx.banner;

import android.os.Handler;
import android.os.Message;

final class ClickHandler extends Handler {
	private RichTextLayout owner;

	ClickHandler(RichTextLayout owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		if(this.owner.listener != null) {
			this.owner.listener.onItemClicked(this.owner);
		}

	}
}
