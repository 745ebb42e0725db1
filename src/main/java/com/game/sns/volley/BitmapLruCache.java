/*
 * Opens ImageShowerActivity from the given Context to show one picture, handing its address over
 * as the "imageUrl" string extra.
 */
package com.game.sns.volley;

import android.content.Context;
import android.content.Intent;

import com.game.sns.activity.ImageShowerActivity;

/**
 * 大图显示
 */
public class BitmapLruCache {

	/**
	 * 打开看大图的界面，图片地址放在"imageUrl"里
	 */
	public static void bigPic(Context context, String imageUrl) {
		Intent intent = new Intent(context, ImageShowerActivity.class);
		intent.putExtra("imageUrl", imageUrl);
		context.startActivity(intent);
	}
}
