/*
 * A vertical container that stacks a header, a scrollable content view made by the subclass, and a
 * footer. Both the header and footer start at zero height. When a drag passes the touch slop at
 * the content's top or bottom, the touch is taken from the children. The header or footer then
 * grows to half the finger distance. On release, a pull that reached mRefreshHeight locks into
 * refreshing and calls the listener; a shorter pull collapses. The owner must call
 * onRefreshComplete to collapse the header and footer and allow another pull.
 */
package com.game.sns.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.sns.R;

/**
 * 下拉刷新/上拉加载的容器：头部、可滚动的内容、底部从上到下排列。
 * 
 * Children declared in XML go into the refreshable view. Pulling past the header height and
 * letting go calls the listener; onRefreshComplete hides the header and footer again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	private static final int STATE_RESET = 0;
	private static final int STATE_PULL_DOWN = 1;
	private static final int STATE_PULL_UP = 2;
	private static final int STATE_REFRESHING = 3;

	/** Finger distance is divided by this to get the header height. */
	private static final int PULL_RATIO = 2;

	protected T mRefreshableView;
	private OnRefreshListener2<T> mOnRefreshListener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = false;

	private LinearLayout mHeaderView;
	private TextView mHeaderHint;
	private ProgressBar mHeaderProgress;
	private LinearLayout mFooterView;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	/**
	 * 60 dp in pixels: the header or footer height needed to trigger a refresh, and the height
	 * they hold while refreshing.
	 */
	private int mRefreshHeight;

	private int mState = STATE_RESET;
	private int touchSlop;
	/**
	 * The y where the gesture went down. Heights are measured from here, not from the previous
	 * move.
	 */
	private float mInitialY;
	private boolean isBeingDragged = false;
	// 自己的头部、内容、底部加好之后，XML里的子view都放进内容里
	private boolean isLayoutReady = false;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderView.addView(mHeaderProgress);
		mHeaderHint = new TextView(context);
		mHeaderHint.setPadding(10, 0, 0, 0);
		mHeaderView.addView(mHeaderHint);
		addView(mHeaderView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));

		// This runs inside the superclass constructor, so a subclass's own field initializers have
		// not run yet when createRefreshableView is called.
		mRefreshableView = createRefreshableView(context, attrs);
		// Weight 1 with 0 height lets the content fill whatever space the header and footer leave.
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

		mFooterView = new LinearLayout(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		mFooterView.addView(mFooterProgress);
		mFooterHint = new TextView(context);
		mFooterHint.setPadding(10, 0, 0, 0);
		mFooterView.addView(mFooterHint);
		addView(mFooterView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));

		// The three views above went through addView before this flag was set, so they stay direct
		// children. Children inflated from XML arrive later and go into the content view.
		isLayoutReady = true;
		updateHints();
	}

	/**
	 * 创建可滚动的内容view
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容已在顶部，可以下拉 */
	protected abstract boolean isReadyForPullStart();

	/** 内容已在底部，可以上拉 */
	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// The other addView overloads route into this one, so XML children are redirected here.
		// Content views that are not ViewGroups keep them as siblings instead.
		if (isLayoutReady && mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
	}

	/**
	 * 刷新结束，收起头部和底部；没在刷新时什么也不做
	 */
	public void onRefreshComplete() {
		// Calling this while idle does nothing.
		if (mState == STATE_RESET) {
			return;
		}
		mState = STATE_RESET;
		setHeight(mHeaderView, 0);
		setHeight(mFooterView, 0);
		updateHints();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			isBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isBeingDragged) {
				startDrag(ev.getY() - mInitialY);
			}
			break;
		}
		// Once a drag starts, true takes the rest of the gesture from the child views and sends it
		// to onTouchEvent.
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 没有子view接收时，自己接着收后面的事件
			mInitialY = ev.getY();
			isBeingDragged = false;
			// Claims the down only if some pull direction is enabled, so later moves reach this
			// view.
			return pullRefreshEnable || pullLoadEnable;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getY() - mInitialY;
			if (!isBeingDragged && !startDrag(deltaY)) {
				return false;
			}
			if (mState == STATE_PULL_DOWN) {
				// The height is half the total finger travel including the slop. A 140 px drag
				// makes the header 70 px, past a 60 px threshold at density 1.
				setHeight(mHeaderView, (int) (deltaY / PULL_RATIO));
			} else {
				// Upward drags give a negative delta, so it is negated to grow the footer.
				setHeight(mFooterView, (int) (-deltaY / PULL_RATIO));
			}
			updateHints();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!isBeingDragged) {
				return false;
			}
			isBeingDragged = false;
			onRelease();
			return true;
		}
		return false;
	}

	/**
	 * 超过移动阈值且内容在顶部（或底部）时开始拖动
	 */
	private boolean startDrag(float deltaY) {
		if (mState == STATE_REFRESHING || mOnRefreshListener == null) {
			return false;
		}
		// A downward drag needs pull-refresh enabled and content at its top. An upward drag needs
		// pull-load enabled and content at its bottom. Small moves inside the slop start nothing.
		if (deltaY > touchSlop && pullRefreshEnable && isReadyForPullStart()) {
			mState = STATE_PULL_DOWN;
			isBeingDragged = true;
		} else if (deltaY < -touchSlop && pullLoadEnable && isReadyForPullEnd()) {
			mState = STATE_PULL_UP;
			isBeingDragged = true;
		}
		return isBeingDragged;
	}

	private void onRelease() {
		View pulled = mState == STATE_PULL_DOWN ? mHeaderView : mFooterView;
		// A pull shorter than mRefreshHeight collapses without calling the listener.
		if (pulled.getLayoutParams().height < mRefreshHeight) {
			mState = STATE_RESET;
			setHeight(pulled, 0);
			updateHints();
			return;
		}
		boolean down = mState == STATE_PULL_DOWN;
		mState = STATE_REFRESHING;
		// The view snaps to exactly mRefreshHeight while refreshing, whatever the pull length.
		setHeight(pulled, mRefreshHeight);
		updateHints();
		if (down) {
			mOnRefreshListener.onPullDownToRefresh(this);
		} else {
			mOnRefreshListener.onPullUpToRefresh(this);
		}
	}

	private void updateHints() {
		boolean refreshing = mState == STATE_REFRESHING;
		mHeaderProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		mFooterProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		if (refreshing) {
			mHeaderHint.setText(R.string.pull_hint_loading);
			mFooterHint.setText(R.string.more_hint_loading);
		} else {
			// The hints read the current layout heights, so they switch to ready as soon as a pull
			// crosses the threshold.
			boolean headerReady = mHeaderView.getLayoutParams().height >= mRefreshHeight;
			boolean footerReady = mFooterView.getLayoutParams().height >= mRefreshHeight;
			mHeaderHint.setText(headerReady ? R.string.pull_hint_ready : R.string.pull_hint_normal);
			mFooterHint.setText(footerReady ? R.string.more_hint_ready : R.string.more_hint_pull);
		}
	}

	private void setHeight(View view, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Negative heights, from dragging back past the start point, are clamped to 0.
		lp.height = height < 0 ? 0 : height;
		view.setLayoutParams(lp);
	}

	public static interface OnRefreshListener2<V extends View> {

		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}
}
