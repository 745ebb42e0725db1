/*
 * Supplies a ScrollView as the pullable content. Pulling down is allowed at scroll offset 0, and
 * pulling up is allowed once the bottom of the first child is in view.
 */
package com.game.sns.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可下拉刷新的ScrollView，XML里的子view放在里面的ScrollView中
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new ScrollView(context);
		// The child is stretched to at least the ScrollView's height, so short content still fills
		// the area.
		scrollView.setFillViewport(true);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		View child = mRefreshableView.getChildAt(0);
		if (child == null) {
			// With no child there is nothing to scroll, so it counts as at the bottom.
			return true;
		}
		// A 1500 px child in an 800 px view is at the bottom once scrollY reaches 700.
		return mRefreshableView.getScrollY() + mRefreshableView.getHeight() >= child.getHeight();
	}
}
