/*
 * An ImageView whose bounds follow the drawable's aspect ratio, with the image fitted and centered
 * inside those bounds.
 */
package com.game.sns.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 聊天图片：按图片的宽高比缩放显示
 */
public class ScaleImageView extends ImageView {

	public ScaleImageView(Context context) {
		this(context, null);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 按图片比例调整view的边界
		setAdjustViewBounds(true);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
