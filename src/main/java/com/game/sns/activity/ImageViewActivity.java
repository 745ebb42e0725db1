/*
 * Shows a swipeable gallery of the image URLs in the intent extra "urls". It starts at the index
 * given in "position" and keeps a one-based page counter next to the total. Back closes the screen
 * with a zoom exit animation instead of the default transition.
 */
package com.game.sns.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.adapter.ImageViewerPagerAdapter;
import com.game.sns.concurrency.ImageDownloader;

import java.util.ArrayList;

public class ImageViewActivity extends BaseActivity {
	private ViewPager pager;
	private TextView position;
	private LinearLayout position_layout;

	private ImageViewerPagerAdapter mPagerAdapter;
	private ArrayList<String> urls = new ArrayList<String>();

	private ImageDownloader.ImageType mType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageviewer);
		position = (TextView) findViewById(R.id.position);
		position_layout = (LinearLayout) findViewById(R.id.position_layout);
		TextView sum = (TextView) findViewById(R.id.sum);
		urls = getIntent().getStringArrayListExtra("urls");
		mType = (ImageDownloader.ImageType) getIntent().getSerializableExtra("imagetype");
		mType = ImageDownloader.ImageType.PICTURE_MEDIUM;
		sum.setText(String.valueOf(urls.size()));
		// With a single image the counter is hidden, since there is nothing to page through.
		if (urls.size() == 1) {
			position_layout.setVisibility(View.GONE);
		}
		mPagerAdapter = new ImageViewerPagerAdapter(mType, urls, ImageViewActivity.this);

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(mPagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position1) {
				super.onPageSelected(position1);
				// ViewPager indices start at zero and the counter starts at 1, e.g. index 0 shows
				// "1".
				position.setText(String.valueOf(position1 + 1));
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
		// Keeps one page on each side of the current page loaded.
		pager.setOffscreenPageLimit(1);// 同时载入的图片数

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			defaultFinish();
			// Returning true consumes the back key, so the default handling does not also run and
			// replace this exit animation.
			overridePendingTransition(0, R.anim.zoom_exit);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
