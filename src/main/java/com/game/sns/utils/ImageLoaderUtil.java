/*
 * Shows images through the shared ImageLoader singleton. displayImage uses the loader's default
 * options. displayImageRound uses one lazily built option set that caches in memory and on disk
 * and rounds the corners by ROUND_RADIUS pixels.
 */
package com.game.sns.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Static entry to Universal-Image-Loader for plain and rounded pictures.
 */
public class ImageLoaderUtil {

	// 圆角半径(px)
	private static final int ROUND_RADIUS = 10;

	/**
	 * Built on the first rounded display and shared by every later one, so all rounded images use
	 * the same radius and caching.
	 */
	private static DisplayImageOptions mRoundOptions;

	// GameApplication sets up the loader, with memory and disk caching by default
	public static void displayImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}

	public static void displayImageRound(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, getRoundOptions());
	}

	private static DisplayImageOptions getRoundOptions() {
		if (mRoundOptions == null) {
			mRoundOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true)
					.displayer(new RoundedBitmapDisplayer(ROUND_RADIUS)).build();
		}
		return mRoundOptions;
	}
}
