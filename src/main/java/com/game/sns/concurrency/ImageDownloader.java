package com.game.sns.concurrency;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.game.sns.bean.AttachItem;
import com.game.sns.bean.WeiboListItem;
import com.game.sns.utils.ImageLoaderUtil;
import com.game.sns.view.TimelinePicImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

/**
 * 微博头像和图片的加载（经universal-image-loader）。
 * 列表快速滑动时不发起网络读取，只显示内存里已有的图；停下后列表刷新，各行再来读取。
 */
public class ImageDownloader {

	public enum ImageType {
		AVATAR_MEDIUM, PICTURE_MEDIUM
	}

	private static volatile boolean pauseImageReadTask = false;

	/**
	 * true：列表在快速滑动，暂停读取
	 */
	public static void setPauseImageReadTask(boolean pause) {
		pauseImageReadTask = pause;
	}

	public static void downloadImage(ImageView view, String url, boolean isFling, ImageType type) {
		display(view, url, isFling, type);
	}

	/**
	 * 微博作者的头像
	 */
	public static void downloadAvatar(ImageView view, WeiboListItem item, boolean isFling, ImageType type) {
		display(view, item.avatar_middle, isFling, type);
	}

	/**
	 * 九宫格中第index格的图片
	 */
	public static void downloadMultiPicture(ImageView view, AttachItem item, boolean isFling, ImageType type, int index) {
		display(view, pictureUrl(item), isFling, type);
	}

	public static void downloadTimelinePicture(TimelinePicImageView view, AttachItem item, boolean isFling, ImageType type) {
		display(view, pictureUrl(item), isFling, type);
	}

	/**
	 * 优先用中图，没有时用原图
	 */
	private static String pictureUrl(AttachItem item) {
		return item.attach_middle == null ? item.attach_url : item.attach_middle;
	}

	private static void display(ImageView view, String url, boolean isFling, ImageType type) {
		if (isFling || pauseImageReadTask) {
			Bitmap bitmap = null;
			ImageLoader imageLoader = ImageLoader.getInstance();
			// 这个view之前的读取不再需要
			imageLoader.cancelDisplayTask(view);
			if (url != null) {
				List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(url, imageLoader.getMemoryCache());
				if (!cached.isEmpty()) {
					bitmap = cached.get(0);
				}
			}
			view.setImageBitmap(bitmap);
			return;
		}
		// 头像圆角，图片原样
		if (type == ImageType.AVATAR_MEDIUM) {
			ImageLoaderUtil.displayImageRound(url, view);
		} else {
			ImageLoaderUtil.displayImage(url, view);
		}
	}
}
