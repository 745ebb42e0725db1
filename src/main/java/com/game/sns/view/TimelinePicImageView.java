/*
 * An ImageView for a single timeline picture. Its bounds follow the image's aspect ratio, capped
 * at 150 dp on each side, and the image is aligned to the top-left.
 */
package com.game.sns.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 微博列表里的单张图片：按比例缩放，最大150dp见方
 */
public class TimelinePicImageView extends ImageView {

	public TimelinePicImageView(Context context) {
		this(context, null);
	}

	public TimelinePicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// At density 2 the cap is 300 px. The max width and height only take effect because
		// adjustViewBounds is on.
		int max = (int) (150 * context.getResources().getDisplayMetrics().density);
		setAdjustViewBounds(true);
		setMaxWidth(max);
		setMaxHeight(max);
		setScaleType(ScaleType.FIT_START);
	}
}
