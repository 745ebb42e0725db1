package com.game.sns.concurrency;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.game.sns.view.WeiboDetailPicView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 在后台读取微博详情的单张图片，读完显示到view上
 */
public class WeiboDetailPictureReadTask extends AsyncTask<Void, Void, Bitmap> {

	private String url;
	private WeiboDetailPicView view;

	/**
	 * type只有PICTURE_MEDIUM，图片按原样显示
	 */
	public WeiboDetailPictureReadTask(String url, ImageDownloader.ImageType type, WeiboDetailPicView view) {
		this.url = url;
		this.view = view;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return ImageLoader.getInstance().loadImageSync(url);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// 读取失败时不改动view
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		}
	}
}
