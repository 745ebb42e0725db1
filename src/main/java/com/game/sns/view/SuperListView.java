/*
 * A ListView with a pull-down refresh header and an optional tap-or-scroll load-more footer. Touch
 * moves at the top of the list grow the header through setVisibleHeight. Lifting the finger past
 * the header height calls refresh(), which notifies OnRefreshListener. The owner must call
 * finishRefresh and finishLoadMore when its work ends. Refresh and load-more never start at the
 * same time, because loadMore refuses while mRefreshState is refreshing.
 */
package com.game.sns.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.sns.R;

/**
 * 下拉刷新、加载更多的ListView
 * 
 * The pull header is always row 0, so adapter index = list position - 1. The load-more footer is
 * only added once an OnLoadMoreListener is set.
 */
public class SuperListView extends ListView {

	/**
	 * NORMAL means the header is collapsed or pulled short, READY means the finger is past the
	 * threshold, and REFRESHING means the listener is running.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	/** Finger distance is divided by this to get the header height. */
	private static final int PULL_RATIO = 2;

	private OnRefreshListener mOnRefreshListener;
	private OnLoadMoreListener mOnLoadMoreListener;
	private OnScrollListener mOnScrollListener;

	private LinearLayout mHeaderView;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private int mHeaderHeight;
	/**
	 * The header's current height in pixels, always 0 or more, and mirrored into its layout
	 * params.
	 */
	private int mVisibleHeight = 0;
	private int mRefreshState = STATE_NORMAL;
	/**
	 * Text resource shown in the header while refreshing; setRes_loading swaps it.
	 */
	private int res_loading = R.string.pull_hint_loading;

	private LinearLayout mFooterView;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean isLoadingMore = false;
	private boolean isLoadFull = false;
	// 聊天界面到第一页后不再下拉
	private boolean nomoreLoad = false;

	/**
	 * -1 means no touch position has been recorded since the last up or cancel.
	 */
	private float mLastY = -1;
	private boolean isPulling = false;

	public SuperListView(Context context) {
		this(context, null);
	}

	public SuperListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 50 dp in pixels: at density 2 the header must be pulled to 100 px before release
		// refreshes.
		mHeaderHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		initHeader(context);
		// The internal listener is installed with super, because the overridden
		// setOnScrollListener only stores the caller's listener for forwarding.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滑到底部停下时自动加载更多
				if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
					loadMore();
				}
				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	private void initHeader(Context context) {
		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.CENTER);
		// The header starts 0 px tall and is made visible only by changing this height.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderView.addView(mHeaderProgress);
		mHeaderHint = new TextView(context);
		mHeaderHint.setPadding(10, 0, 0, 0);
		mHeaderHint.setText(R.string.pull_hint_normal);
		mHeaderView.addView(mHeaderHint);
		// Added as not selectable so it cannot be clicked or focused as a list item.
		addHeaderView(mHeaderView, null, false);
	}

	private void initFooter(Context context) {
		mFooterView = new LinearLayout(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setMinimumHeight(mHeaderHeight);
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		mFooterView.addView(mFooterProgress);
		mFooterHint = new TextView(context);
		mFooterHint.setPadding(10, 0, 0, 0);
		mFooterHint.setText(R.string.more_hint_normal);
		mFooterView.addView(mFooterHint);
		// 点击底部加载更多（自己处理点击，不走列表的item点击）
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		updateFooter();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// 内部的滚动监听先处理，再转给外部
		mOnScrollListener = l;
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		mOnRefreshListener = l;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener l) {
		mOnLoadMoreListener = l;
		// The footer is created once, the first time a listener is set; later calls only replace
		// the listener.
		if (mFooterView == null) {
			initFooter(getContext());
		}
	}

	/**
	 * 开始刷新：显示头部并回调onRefresh
	 */
	public void refresh() {
		// A second refresh while one is running is ignored, and so is refresh without a listener.
		if (mRefreshState == STATE_REFRESHING || mOnRefreshListener == null) {
			return;
		}
		mRefreshState = STATE_REFRESHING;
		setVisibleHeight(mHeaderHeight);
		updateHeader();
		mOnRefreshListener.onRefresh();
	}

	public void finishRefresh() {
		// Returns early when nothing is showing, which avoids a needless layout pass.
		if (mRefreshState == STATE_NORMAL && mVisibleHeight == 0) {
			return;
		}
		mRefreshState = STATE_NORMAL;
		setVisibleHeight(0);
		updateHeader();
	}

	private void loadMore() {
		// Refused while a refresh runs, while a load is already in progress, or once everything is
		// loaded.
		if (mOnLoadMoreListener == null || isLoadingMore || isLoadFull || mRefreshState == STATE_REFRESHING) {
			return;
		}
		isLoadingMore = true;
		updateFooter();
		mOnLoadMoreListener.onLoadMore();
	}

	public void finishLoadMore() {
		isLoadingMore = false;
		updateFooter();
	}

	/**
	 * true：已全部加载，隐藏加载更多
	 */
	public void setIsLoadFull(boolean isLoadFull) {
		this.isLoadFull = isLoadFull;
		updateFooter();
	}

	/**
	 * true：不再下拉加载
	 */
	public void setNomoreLoad(boolean nomoreLoad) {
		this.nomoreLoad = nomoreLoad;
	}

	/**
	 * 刷新时头部显示的文字
	 */
	public void setRes_loading(int res_loading) {
		this.res_loading = res_loading;
		updateHeader();
	}

	private void updateHeader() {
		mHeaderProgress.setVisibility(mRefreshState == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		if (mRefreshState == STATE_REFRESHING) {
			mHeaderHint.setText(res_loading);
		} else if (mRefreshState == STATE_READY) {
			mHeaderHint.setText(R.string.pull_hint_ready);
		} else {
			mHeaderHint.setText(R.string.pull_hint_normal);
		}
	}

	private void updateFooter() {
		if (mFooterView == null) {
			return;
		}
		// 全部加载完后底部不再显示
		int visibility = isLoadFull ? View.GONE : View.VISIBLE;
		mFooterHint.setVisibility(visibility);
		// The spinner shows only while loading and only if not yet full; once full, both the hint
		// and the spinner are gone and the minimum height drops to 0.
		mFooterProgress.setVisibility(isLoadingMore && !isLoadFull ? View.VISIBLE : View.GONE);
		mFooterView.setMinimumHeight(isLoadFull ? 0 : mHeaderHeight);
		mFooterHint.setText(isLoadingMore ? R.string.more_hint_loading : R.string.more_hint_normal);
	}

	private void setVisibleHeight(int height) {
		// Negative heights from pulling back up are clamped to 0.
		mVisibleHeight = height < 0 ? 0 : height;
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
		lp.height = mVisibleHeight;
		mHeaderView.setLayoutParams(lp);
	}

	private boolean canPull() {
		// Pulling only starts when the header row, position 0, is the first visible row and no
		// refresh is running.
		return mOnRefreshListener != null && !nomoreLoad && mRefreshState != STATE_REFRESHING
				&& getFirstVisiblePosition() == 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 行自己处理按下时，只有这里能看到按下的位置
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getY();
			isPulling = false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			isPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// If no down was recorded, the first move gives a delta of 0 instead of a jump from
			// -1.
			if (mLastY == -1) {
				mLastY = ev.getY();
			}
			float deltaY = ev.getY() - mLastY;
			mLastY = ev.getY();
			// Once pulling, upward moves also shrink the header. Before that, only a downward move
			// can start a pull.
			if (canPull() && (isPulling || deltaY > 0)) {
				if (!isPulling) {
					isPulling = true;
					// 开始下拉：取消列表的按下状态，免得变成点击或长按
					cancelListTouch(ev);
				}
				// Deltas are per move, so the height adds up. A total finger travel of 120 px
				// makes the header 60 px tall.
				setVisibleHeight(mVisibleHeight + (int) (deltaY / PULL_RATIO));
				mRefreshState = mVisibleHeight >= mHeaderHeight ? STATE_READY : STATE_NORMAL;
				updateHeader();
				// Keeps the list pinned to its top while the header grows.
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (isPulling) {
				isPulling = false;
				// Going through refresh() sets REFRESHING, snaps the header to full height and
				// calls the listener. A short pull just collapses the header.
				if (mRefreshState == STATE_READY) {
					mRefreshState = STATE_NORMAL;
					refresh();
				} else {
					setVisibleHeight(0);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void cancelListTouch(MotionEvent ev) {
		// A copy of the current event is turned into a cancel, fed to ListView and then recycled,
		// so the pressed row is released.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
