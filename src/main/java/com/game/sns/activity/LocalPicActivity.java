/*
 * Lets the user pick up to nine photos from a list of local file paths passed in the intent, shown
 * as a square grid with four columns. Paths already chosen arrive under "listSelectPath", and that
 * list is edited in place as cells are tapped. The title-bar confirm button puts the list back on
 * the launching intent and returns it with RESULT_OK. Tapping a cell toggles its path in the
 * selection and shows or hides the check mark, with a scale animation when it appears.
 */
package com.game.sns.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.utils.MyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @Description: 本地某个文件夹下照片选择页面
 * 
 */
public class LocalPicActivity extends BaseActivity {
	/** 显示图片grid列表 */
	@ViewInject(id = R.id.gv_pic)
	private GridView gv_pic;
	/** 图片所在的路径列表 */
	private List<String> listPath = new ArrayList<String>();
	/** 选择图片所在的路径列表 */
	private ArrayList<String> listSelectPath = new ArrayList<String>();
	/**
	 * Side length in pixels of each square grid cell; it is computed in initView before the
	 * adapter is set.
	 */
	private int width;
	/** 点中图标 */
	private Animation mLitteAnimation;
	DisplayImageOptions mDefaultOptions2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_weibo_pic_select);
		FinalActivity.initInjectedView(this);
		// Thumbnails are cached in memory and on disk, subsampled by an integer factor and decoded
		// as RGB_565, which uses two bytes per pixel instead of four.
		mDefaultOptions2 = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
		initView();
	}

	private void initView() {
		listSelectPath = getIntent().getStringArrayListExtra("listSelectPath");
		listPath = getIntent().getStringArrayListExtra("listPath");
		mTitleBar.setTitleText(getIntent().getStringExtra("name"));
		// The listener reads the field when tapped, so it returns the list created below if the
		// intent carried none.
		mTitleBar.addRightButtonView(R.drawable.selector_top_btn, "确定").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				intent.putStringArrayListExtra("listSelectPath", listSelectPath);
				setResult(RESULT_OK, intent);
				defaultFinish();
			}
		});
		// A missing selection list starts empty, so contains, add and size in the adapter never
		// run on null.
		if (listSelectPath == null) {
			listSelectPath = new ArrayList<String>();
		}
		DisplayMetrics dm = MyUtils.getScreenSize(this);
		int space = MyUtils.dip2px(this, 2);
		// Screen width minus the spacing, split into four columns; e.g. a 1080 px screen with a
		// space of 6 px gives (1080 - 48) / 4.0 = 258 px.
		width = (int) ((dm.widthPixels - space * 4 * 2) / 4.0);
		mLitteAnimation = AnimationUtils.loadAnimation(this, R.anim.scale);
		GridAdapter adapter = new GridAdapter();
		gv_pic.setAdapter(adapter);
	}

	private static class ViewHolder {
		public ImageView img;
		public ImageView img_select;
	}

	private class GridAdapter extends BaseAdapter {
		AbsListView.LayoutParams param = null;
		FrameLayout.LayoutParams param2 = null;

		@Override
		public int getCount() {
			return listPath.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_pic_select, null, false);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.img_select = (ImageView) convertView.findViewById(R.id.img_select);
				// Each new cell is forced to width by width so the grid shows squares; recycled
				// cells keep these params.
				param = new AbsListView.LayoutParams(width, width);
				param2 = new FrameLayout.LayoutParams(width, width);
				convertView.setLayoutParams(param);
				holder.img.setLayoutParams(param2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			mImageLoader.displayImage("file://" + listPath.get(position), holder.img, mDefaultOptions2);
			// The mark is set on every bind because a recycled cell may still carry the state of
			// another photo.
			if (!listSelectPath.contains(listPath.get(position))) {
				holder.img_select.setVisibility(View.GONE);
			} else {
				holder.img_select.setVisibility(View.VISIBLE);
			}

			final ViewHolder holder1 = holder;
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listSelectPath.contains(listPath.get(position))) {
						listSelectPath.remove(listPath.get(position));
						holder1.img_select.setVisibility(View.GONE);
					} else {
						// This check runs only when adding: a size above 8 means nine are already
						// chosen, so a tenth tap is refused with a toast.
						if (listSelectPath.size() > 8) {
							showToast("最多选择9张照片");
							return;
						}
						listSelectPath.add(listPath.get(position));
						holder1.img_select.setVisibility(View.VISIBLE);
						holder1.img_select.startAnimation(mLitteAnimation);
					}
				}

			});
			return convertView;
		}
	}

}
