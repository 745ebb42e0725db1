/*
 * Callbacks for SwipeListView that do nothing by default, so a listener overrides only the ones it
 * needs.
 */
package com.game.sns.view.swipelist;

/**
 * SwipeListView的回调，默认都不做事。position是列表位置（含头部，比adapter下标大1）
 */
public class BaseSwipeListViewListener {

	public void onOpened(int position, boolean toRight) {
	}

	public void onClosed(int position, boolean fromRight) {
	}

	public void onClickFrontView(int position) {
	}

	public void onDismiss(int[] reverseSortedPositions) {
	}
}
