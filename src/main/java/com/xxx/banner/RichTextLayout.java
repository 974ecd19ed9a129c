/*
 * Builds a framed text link from a TextStyle: background, text colour, size, bold, italic and
 * underline are applied to a single TextView whose whole text is one LinkSpan. Clicks on the span
 * reach the ClickListener through clickHandler; onClick calls the listener directly without that
 * hop.
 */
package com.xxx.banner;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xxx.ads.TextStyle;

public final class RichTextLayout extends FrameLayout implements View.OnClickListener{

	/**
	 * Created at construction, so the click message is handled on the constructing thread's
	 * looper.
	 */
	Handler clickHandler = new ClickHandler(this);
	ClickListener listener;

	public RichTextLayout(Context context, TextStyle linkInfo) {
		super(context);
		this.setBackgroundColor(linkInfo.getColorValue());
		TextView textView = new TextView(context);
		SpannableString spannableString = new SpannableString(linkInfo.text);
		spannableString.setSpan(new LinkSpan(this, linkInfo), 0, linkInfo.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spannableString);
		// Zero is transparent, letting the layout's own background colour show through.
		textView.setBackgroundColor(0);
		textView.setTextColor(linkInfo.getTextColor());
		textView.setLinkTextColor(linkInfo.getTextColor());
		// A fontSize of zero or less keeps the TextView's default size.
		if(linkInfo.fontSize > 0) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, linkInfo.fontSize);
		}

		// bold non-zero selects bold (1), italic non-zero adds italic (2); both give
		// 3.
		int style = 0;
		if(linkInfo.bold != 0) {
			style = 1;
		}

		if(linkInfo.italic != 0) {
			style |= 2;
		}

		textView.setTypeface(Typeface.DEFAULT, style);
		// underline non-zero turns on underline, matching LinkSpan.updateDrawState.
		if(linkInfo.underline != 0) {
			textView.getPaint().setUnderlineText(true);
		}

		if(linkInfo.wrap != 0) {
			;
		}


		// The TextView takes no clicks or focus itself; LinkMovementMethod still routes touches on
		// the span to LinkSpan.onClick.
		textView.setFocusable(false);
		textView.setClickable(false);
		textView.setLongClickable(false);
		textView.setFocusableInTouchMode(false);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		this.addView(textView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.TOP));

	}

	public final void setClickListener(ClickListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(View view) {
		if(this.listener != null) {
			this.listener.onItemClicked(this);
		}

	}
}
