/*
 * An ImageView for a detail picture whose bounds follow the image's aspect ratio, with the image
 * drawn from the top-left.
 */
package com.game.sns.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 微博详情里的单张图片，由WeiboDetailPictureReadTask填充
 */
public class WeiboDetailPicView extends ImageView {

	public WeiboDetailPicView(Context context) {
		this(context, null);
	}

	public WeiboDetailPicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdjustViewBounds(true);
		setScaleType(ScaleType.FIT_START);
	}
}
