/*
 * Handles touches on ClickableSpans in a TextView. A short tap runs the span's onClick; a press
 * held for the system long-press timeout calls the view's performLongClick instead. On DOWN over a
 * link, onTouchEvent posts a delayed main-thread callback, and if that callback fires first it
 * sets mLongClicked so the later UP does not also click. The callback and the flag live in the
 * shared instance, so only one pending press is tracked at a time.
 */
package com.game.sns.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Callers feed it the touch events of their own listener: UP on a link clicks it, and holding
 * the link long turns the touch into a long click of the text view instead.
 */
public class LongClickableLinkMovementMethod extends LinkMovementMethod {

	private static LongClickableLinkMovementMethod sInstance;

	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mLongClickCallback;
	private boolean mLongClicked;

	public static LongClickableLinkMovementMethod getInstance() {
		if (sInstance == null) {
			sInstance = new LongClickableLinkMovementMethod();
		}
		return sInstance;
	}

	@Override
	public boolean onTouchEvent(final TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getActionMasked();
		// Only DOWN and UP are handled; MOVE and CANCEL return false and leave the pending
		// callback in place, so the caller can use removeLongClickCallback to drop it.
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
			return false;
		}
		ClickableSpan link = findLink(widget, buffer, event);
		if (link == null) {
			return false;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			// Drops any earlier pending callback so that each new press starts its own timeout.
			removeLongClickCallback();
			mLongClicked = false;
			mLongClickCallback = new Runnable() {
				@Override
				public void run() {
					mLongClicked = true;
					widget.performLongClick();
				}
			};
			mHandler.postDelayed(mLongClickCallback, ViewConfiguration.getLongPressTimeout());
		} else if (!mLongClicked) {
			// An UP that comes after the long click already fired is consumed without clicking the
			// link.
			link.onClick(widget);
		}
		return true;
	}

	public void removeLongClickCallback() {
		if (mLongClickCallback != null) {
			mHandler.removeCallbacks(mLongClickCallback);
			mLongClickCallback = null;
		}
	}

	private ClickableSpan findLink(TextView widget, Spannable buffer, MotionEvent event) {
		Layout layout = widget.getLayout();
		if (layout == null) {
			return null;
		}
		// Converts view coordinates to layout coordinates by removing the padding and adding the
		// scroll, before mapping them to a line and a character offset.
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		int line = layout.getLineForVertical(y);
		int offset = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
		// Where several spans cover the offset, the first one returned is used.
		return links.length == 0 ? null : links[0];
	}
}
