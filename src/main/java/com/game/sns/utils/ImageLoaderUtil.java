package com.game.sns.utils;

import android.widget.ImageView;

import com.game.sns.GameApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Static entry to Universal-Image-Loader for plain and rounded pictures.
 */
public class ImageLoaderUtil {

	// 圆角半径(px)
	private static final int ROUND_RADIUS = 10;

	private static DisplayImageOptions mOptions;
	private static DisplayImageOptions mRoundOptions;

	public static void displayImage(String url, ImageView imageView) {
		getImageLoader().displayImage(url, imageView, getOptions());
	}

	public static void displayImageRound(String url, ImageView imageView) {
		getImageLoader().displayImage(url, imageView, getRoundOptions());
	}

	/**
	 * The loader is set up on first use if the application has not done it yet.
	 */
	private static ImageLoader getImageLoader() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(GameApplication.getInstance()));
		}
		return imageLoader;
	}

	private static DisplayImageOptions getOptions() {
		if (mOptions == null) {
			mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).build();
		}
		return mOptions;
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
