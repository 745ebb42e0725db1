/*
 * An ExpandableListView that draws a pinned group header over its top edge. The header view is
 * never added as a child: onMeasure measures it, and updateHeader lays it out after every scroll
 * and layout pass. dispatchDraw paints it on top of the rows. The adapter fills the header's
 * content through HeaderAdapter for whichever group owns the first visible row.
 */
package com.game.sns.view.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组标题固定在顶部的ExpandableListView：当前分组的标题停在最上面，下一个分组上来时把它顶上去。
 * 标题的内容由adapter（实现HeaderAdapter）填写。
 */
public class CustomExpandableListView extends ExpandableListView {

	private View mHeaderView;
	private boolean mHeaderVisible = false;
	/**
	 * A copy of the adapter passed to setAdapter, kept so updateHeader can check for
	 * HeaderAdapter.
	 */
	private ExpandableListAdapter mAdapter;

	public CustomExpandableListView(Context context) {
		this(context, null);
	}

	public CustomExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				updateHeader();
			}
		});
	}

	/**
	 * 设置固定在顶部的分组标题
	 */
	public void setHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// Measured with the list's own specs so its size is known before updateHeader reads
			// it.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateHeader();
	}

	private void updateHeader() {
		// With no header, no adapter or no rows there is nothing to pin, and dispatchDraw skips
		// drawing.
		if (mHeaderView == null || mAdapter == null || getChildCount() == 0) {
			mHeaderVisible = false;
			return;
		}
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionGroup(packed);
		// A negative group means the first visible row belongs to no group, so the header is
		// hidden.
		if (group < 0) {
			mHeaderVisible = false;
			return;
		}
		if (mAdapter instanceof HeaderAdapter) {
			((HeaderAdapter) mAdapter).configureHeader(mHeaderView, group);
		}
		int height = mHeaderView.getMeasuredHeight();
		int width = mHeaderView.getMeasuredWidth();
		// 下一个分组的标题进入顶部区域时，把固定标题往上推
		int y = 0;
		View second = getChildAt(1);
		if (second != null) {
			long nextPacked = getExpandableListPosition(getFirstVisiblePosition() + 1);
			// Only a group row pushes the header up. Child rows scroll under it.
			if (getPackedPositionType(nextPacked) == PACKED_POSITION_TYPE_GROUP && second.getTop() < height) {
				// With a 40 px header and the next group's top at 25, y is -15, so the header ends
				// exactly where that group begins.
				y = second.getTop() - height;
			}
		}
		mHeaderView.layout(0, y, width, y + height);
		mHeaderVisible = true;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			// Drawn after the children so it covers the rows beneath it.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	/**
	 * 由adapter实现：把分组groupPosition的标题填进固定标题view
	 */
	public interface HeaderAdapter {
		void configureHeader(View header, int groupPosition);
	}
}
