/*
 * Clips an ImageView's drawing to a centered circle. The circle's diameter is the view's shorter
 * side, and because the image is center-cropped it fills that circle.
 */
package com.game.sns.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：只画出中间的圆
 */
public class CircularImage extends ImageView {

	/**
	 * Reused on every draw so no new Path is allocated per frame.
	 */
	private Path mPath = new Path();

	public CircularImage(Context context) {
		this(context, null);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// For a 200x120 view the radius is 60 and the center is (100, 60).
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		mPath.reset();
		mPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		// Saving and restoring the canvas keeps the clip from affecting anything drawn after this
		// view.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
