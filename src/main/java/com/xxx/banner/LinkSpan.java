/*
 * Clickable span covering a RichTextLayout's text; its click is posted as an empty message to the
 * layout's clickHandler rather than calling the listener directly.
 */
package com.xxx.banner;

import android.os.Message;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.xxx.ads.TextStyle;

final class LinkSpan extends ClickableSpan {
	private RichTextLayout owner;
	private TextStyle linkInfo;

	LinkSpan(RichTextLayout owner, TextStyle linkInfo) {
		this.owner = owner;
		this.linkInfo = linkInfo;
	}

	public final void updateDrawState(TextPaint paramTextPaint) {
		// Clears the default link underline unless underline asks for it.
		if(this.linkInfo.underline == 0) {
			paramTextPaint.setUnderlineText(false);
		}

	}

	public final void onClick(View view) {
		// Posting means the listener runs after the current touch event is handled.
		Message msg = new Message();
		this.owner.clickHandler.sendMessage(msg);
	}
}
