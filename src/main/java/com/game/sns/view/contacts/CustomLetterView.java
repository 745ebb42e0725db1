/*
 * A vertical strip of index letters that reports which letter is touched. The view height is split
 * evenly among the letters. onTouchEvent turns the touch's y into a letter index, calls the
 * listener only when the index changes, and bolds that letter until the finger lifts.
 */
package com.game.sns.view.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 联系人右侧的字母索引，触摸时回调所按字母在列表中的下标
 */
public class CustomLetterView extends View {

	private ArrayList<String> letters = new ArrayList<String>();
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index of the letter under the finger, or -1 when not touching.
	 */
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomLetterView(Context context) {
		this(context, null);
	}

	public CustomLetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * 设置要显示的字母，字号按屏幕密度
	 */
	public void setList(ArrayList<String> letters, DisplayMetrics dm) {
		this.letters = letters;
		paint.setTextSize(12 * dm.scaledDensity);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = letters.size();
		if (size == 0) {
			return;
		}
		// With a height of 520 and 26 letters, each letter gets a 20 px slot.
		float singleHeight = (float) getHeight() / size;
		for (int i = 0; i < size; i++) {
			paint.setFakeBoldText(i == choose);
			// Subtracting the average of ascent and descent moves the baseline so each glyph is
			// vertically centered in its slot.
			float y = singleHeight * i + singleHeight / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(letters.get(i), getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int size = letters.size();
		if (size == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// 按下的位置换算成字母下标
			int index = (int) (event.getY() / getHeight() * size);
			// Touches above or below the strip give out-of-range indexes and are ignored. Repeats
			// of the same index do not call the listener again.
			if (index >= 0 && index < size && index != choose) {
				choose = index;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(index);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			invalidate();
			break;
		}
		// Returns true for every action so the strip keeps getting the rest of the gesture.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(int groupPosition);
	}
}
