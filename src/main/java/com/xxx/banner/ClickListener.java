/*
 * Receives the RichTextLayout whose text link was clicked or whose onClick ran.
 */
package com.xxx.banner;

public interface ClickListener {
	void onItemClicked(RichTextLayout owner);
}
