/*
 * An EditText that shows a clear icon on its right only while it has focus and holds text. Text
 * changes, focus changes and construction all call updateDeleteIcon, which shows or hides the
 * icon. The touch handler empties the text when a finger is lifted over the icon, and that text
 * change hides the icon again through the watcher.
 */
package com.game.sns.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有内容且获得焦点时右边显示删除图标，点它清空内容
 */
public class DeleteEditText extends EditText {

	private Drawable mDeleteDrawable;

	public DeleteEditText(Context context) {
		this(context, null);
	}

	public DeleteEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public DeleteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDeleteDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// The icon is a square a little larger than the text: with 30 px text it is 40x40 px.
		int size = (int) getTextSize() + 10;
		mDeleteDrawable.setBounds(0, 0, size, size);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateDeleteIcon();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The watcher does not fire for the initial text, so the icon state is set once here.
		updateDeleteIcon();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateDeleteIcon();
	}

	private void updateDeleteIcon() {
		// The left, top and bottom compound drawables are kept, so only the right slot is ever
		// replaced.
		Drawable right = isFocused() && length() > 0 ? mDeleteDrawable : null;
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 松手的位置落在删除图标上就清空
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()
				&& event.getX() <= getWidth() - getPaddingRight()) {
			setText("");
		}
		// The event still goes to EditText, so normal cursor and focus handling continue after
		// clearing.
		return super.onTouchEvent(event);
	}
}
