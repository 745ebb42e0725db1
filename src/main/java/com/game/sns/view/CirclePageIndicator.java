/*
 * Draws one dot per ViewPager page, centered in a row, with the current page's dot in the fill
 * paint. setViewPager makes this view the pager's page-change listener: onPageSelected moves the
 * filled dot, and every callback is passed on to the listener given by setOnPageChangeListener.
 * The page count is read from the pager's adapter at measure and draw time; with no pager or
 * adapter nothing is drawn.
 */
package com.game.sns.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager下面的圆点，当前页的点是实心的。
 * setViewPager之后由它接收翻页回调，再转给setOnPageChangeListener设置的监听。
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private float mRadius;
	private Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 3dp in pixels, for example 6 at density 2.
		mRadius = 3 * context.getResources().getDisplayMetrics().density;
		mPaintPage.setColor(0xFFCCCCCC);
		mPaintFill.setColor(0xFF666666);
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This replaces any listener set directly on the pager, so other code has to register
		// through setOnPageChangeListener.
		mViewPager.setOnPageChangeListener(this);
		// Reads the pager's current page so the right dot is filled before any scrolling.
		mCurrentPage = mViewPager.getCurrentItem();
		// The width depends on the page count, so layout is requested again along with the redraw.
		requestLayout();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private int getPageCount() {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 每个点占3个半径的宽度
		int count = getPageCount();
		// With 4 pages at radius 6 and no padding the size is 4 * 18 + 1 = 73 wide and 19 high;
		// resolveSize then lets the parent's spec limit it.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 3 * mRadius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 3 * mRadius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		// Dots are spaced one step apart from the center of the first slot: width 100, 4 pages and
		// step 18 give (100 - 72) / 2 + 9 = 23.
		float step = 3 * mRadius;
		// 居中画
		float left = (getWidth() - count * step) / 2f + step / 2f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only a selection change redraws; scroll offsets are passed on but never drawn.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
