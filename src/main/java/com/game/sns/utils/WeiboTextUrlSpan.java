/*
 * A URLSpan whose URL is the matched post text. A click is passed on to the default URL handling
 * only when that text starts with "http", and the span is drawn in the paint's link color without
 * an underline.
 */
package com.game.sns.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

/**
 * A link, #topic# or @name in post text. Only web links open (in the browser).
 */
public class WeiboTextUrlSpan extends URLSpan {

	public WeiboTextUrlSpan(String url) {
		super(url);
	}

	@Override
	public void onClick(View widget) {
		if (getURL().startsWith("http")) {
			super.onClick(widget);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(ds.linkColor);
		ds.setUnderlineText(false);
	}
}
