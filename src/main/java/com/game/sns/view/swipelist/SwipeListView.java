/*
 * A SuperListView whose rows can be dragged sideways to slide their front view aside. At most one
 * row is open at a time, tracked by openedPosition. The touch handlers decide between a swipe and
 * normal list scrolling. Once a drag is more horizontal than vertical and past the slop, the list
 * gets a cancel and the front follows the finger. On release, the front either opens or returns to
 * 0. The adapter must call recycle from getView so reused rows show the right offset.
 */
package com.game.sns.view.swipelist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

import com.game.sns.R;
import com.game.sns.view.SuperListView;

/**
 * 可以左右滑动的列表：横向滑动一行时，行里id为front的前景跟着手指移开，露出下面的按钮。
 * 
 * Only the reveal action exists. Listener positions are list positions (header included).
 */
public class SwipeListView extends SuperListView {

	public static final int SWIPE_MODE_NONE = 0;
	public static final int SWIPE_MODE_BOTH = 1;
	public static final int SWIPE_MODE_RIGHT = 2;
	public static final int SWIPE_MODE_LEFT = 3;

	public static final int SWIPE_ACTION_REVEAL = 0;

	private BaseSwipeListViewListener swipeListViewListener;
	private int swipeMode = SWIPE_MODE_BOTH;
	/**
	 * Pixels of the front view left showing when a row is open.
	 */
	private float offsetLeft = 0;
	/**
	 * 0 moves the front at once; any larger value animates over that many milliseconds.
	 */
	private long animationTime = 0;

	private int touchSlop;
	private float downX;
	private float downY;
	/**
	 * List position, including headers, of the row under the last down, or INVALID_POSITION.
	 */
	private int downPosition = INVALID_POSITION;
	private View downFront;
	private boolean isSwiping = false;

	// 当前打开的行（列表位置），-1表示没有
	private int openedPosition = -1;
	private boolean openedToRight = false;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener swipeListViewListener) {
		this.swipeListViewListener = swipeListViewListener;
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	/**
	 * 只有SWIPE_ACTION_REVEAL（露出后面的按钮）
	 */
	public void setSwipeActionLeft(int swipeActionLeft) {
	}

	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	/**
	 * 长按不会打开行，只有滑动打开
	 */
	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// 数据变了就把打开的行关上，免得别的数据显示成打开状态
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// Only the state is cleared here. The next recycle call for each row then puts its
				// front back to 0.
				openedPosition = -1;
			}

			@Override
			public void onInvalidated() {
				openedPosition = -1;
			}
		});
	}

	/**
	 * adapter的getView里调用：复位前景，设置前景的点击
	 */
	public void recycle(View convertView, int position) {
		final View front = convertView.findViewById(R.id.front);
		// Adapter indexes are shifted by the header count to match the list positions used for
		// openedPosition.
		final int listPosition = position + getHeaderViewsCount();
		// Rows are reused, so every bind must set the offset; otherwise a recycled view could keep
		// another row's open offset.
		front.setTranslationX(listPosition == openedPosition ? openX(front, openedToRight) : 0);
		front.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping an open row closes it instead of reporting a click.
				if (listPosition == openedPosition) {
					closeOpened(front);
				} else if (swipeListViewListener != null) {
					swipeListViewListener.onClickFrontView(listPosition);
				}
			}
		});
	}

	/**
	 * 通知某行已打开
	 */
	public void onOpened(int position, boolean toRight) {
		if (swipeListViewListener != null) {
			swipeListViewListener.onOpened(position, toRight);
		}
	}

	private void onClosed(int position, boolean fromRight) {
		if (swipeListViewListener != null) {
			swipeListViewListener.onClosed(position, fromRight);
		}
	}

	private float openX(View front, boolean toRight) {
		// With a 720 px front and offsetLeft 200, an open row sits at 520 px, or -520 when opened
		// to the left.
		float distance = front.getWidth() - offsetLeft;
		return toRight ? distance : -distance;
	}

	private void moveFront(View front, float x) {
		if (animationTime > 0) {
			front.animate().translationX(x).setDuration(animationTime);
		} else {
			front.setTranslationX(x);
		}
	}

	private void closeOpened(View front) {
		int position = openedPosition;
		// Cleared before the callback so the listener sees no open row. A null front, for a row
		// scrolled off screen, only updates the state.
		openedPosition = -1;
		if (front != null) {
			moveFront(front, 0);
		}
		onClosed(position, openedToRight);
	}

	private View frontAt(int position) {
		// Visible children are indexed from the first visible position; off-screen rows give null.
		View row = getChildAt(position - getFirstVisiblePosition());
		return row == null ? null : row.findViewById(R.id.front);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			isSwiping = false;
			downPosition = pointToPosition((int) downX, (int) downY);
			// Header rows, and misses that give INVALID_POSITION, get no front, so they cannot be
			// swiped.
			downFront = downPosition >= getHeaderViewsCount() ? frontAt(downPosition) : null;
			// 按到别的行时先关上打开的行
			if (openedPosition != -1 && openedPosition != downPosition) {
				closeOpened(frontAt(openedPosition));
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes this gesture away from the row's own views once it becomes a
			// swipe.
			if (isSwiping || startSwipe(ev)) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If the swipe starts here rather than in the intercept, ListView is sent a cancel so it
		// drops its pressed or scroll state.
		if (!isSwiping && ev.getAction() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
			// 列表自己不再处理这次触摸
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!isSwiping) {
			return super.onTouchEvent(ev);
		}
		// A row that is already open is dragged from its open offset, not from 0.
		float start = downPosition == openedPosition ? openX(downFront, openedToRight) : 0;
		float x = start + ev.getX() - downX;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			downFront.setTranslationX(clamp(x, downFront));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isSwiping = false;
			x = clamp(x, downFront);
			// 滑过前景宽度的三分之一就打开，否则复位
			if (Math.abs(x) > downFront.getWidth() / 3) {
				openedPosition = downPosition;
				openedToRight = x > 0;
				moveFront(downFront, openX(downFront, openedToRight));
				onOpened(downPosition, openedToRight);
			} else if (downPosition == openedPosition) {
				closeOpened(downFront);
			} else {
				moveFront(downFront, 0);
			}
			break;
		}
		return true;
	}

	private boolean startSwipe(MotionEvent ev) {
		if (downFront == null || swipeMode == SWIPE_MODE_NONE) {
			return false;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		// The move must pass the touch slop and be more horizontal than vertical, so vertical
		// scrolling is left to the list.
		if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			isSwiping = true;
		}
		return isSwiping;
	}

	/** 按滑动模式限制前景能去的位置 */
	private float clamp(float x, View front) {
		float max = front.getWidth() - offsetLeft;
		float min = -max;
		// In LEFT mode the front can only go negative, and in RIGHT mode only positive. BOTH
		// allows either way, up to the open distance.
		if (swipeMode == SWIPE_MODE_LEFT) {
			max = 0;
		} else if (swipeMode == SWIPE_MODE_RIGHT) {
			min = 0;
		}
		return Math.max(min, Math.min(max, x));
	}
}
