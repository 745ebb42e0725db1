package com.game.sns.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.game.sns.concurrency.ImageDownloader;

import java.util.ArrayList;

/**
 * 看大图：每个url一页，图片铺满屏幕
 */
public class ImageViewerPagerAdapter extends PagerAdapter {

	private ImageDownloader.ImageType type;
	private ArrayList<String> urls;
	private Context context;

	public ImageViewerPagerAdapter(ImageDownloader.ImageType type, ArrayList<String> urls, Context context) {
		this.type = type;
		this.urls = urls;
		this.context = context;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		ImageDownloader.downloadImage(iv, urls.get(position), false, type);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
