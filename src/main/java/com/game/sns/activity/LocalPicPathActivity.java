/*
 * Groups every image in the device's media store by its parent folder and lists the folders,
 * newest first, each with a cover and a count. initData fills listFolder and mapPath once,
 * synchronously in onCreate, before the adapter is attached. Tapping a folder starts
 * LocalPicActivity with that folder's paths and the current selection. When that screen returns
 * RESULT_OK, the selection it returns is passed straight back to this screen's caller and this
 * screen closes.
 */
package com.game.sns.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.view.MyListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @Description: 本地图片文件夹列表, 进入文件夹后在 LocalPicActivity 中选择照片
 * 
 */
public class LocalPicPathActivity extends BaseActivity {

	@ViewInject(id = R.id.listview)
	private MyListView listview;

	/** 图片文件夹路径列表, 按最新图片排序 */
	private List<String> listFolder = new ArrayList<String>();
	/** 文件夹路径 -> 其中的图片路径 */
	private Map<String, ArrayList<String>> mapPath = new HashMap<String, ArrayList<String>>();
	/** 已选择的图片路径 */
	private ArrayList<String> listSelectPath;
	private ListAdapter adapter;
	/**
	 * Loads covers with sampled scaling and RGB_565 and caches them in memory and on disk, which
	 * keeps many folder thumbnails light.
	 */
	DisplayImageOptions mDefaultOptions2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_list);
		FinalActivity.initInjectedView(this);
		mTitleBar.setLogo(R.drawable.selector_back_btn);
		mTitleBar.setTitleText("选择相册");
		mDefaultOptions2 = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
		// A caller that sends no selection gets an empty list, so LocalPicActivity always receives
		// a non-null list.
		listSelectPath = getIntent().getStringArrayListExtra("listSelectPath");
		if (listSelectPath == null) {
			listSelectPath = new ArrayList<String>();
		}
		initData();
		adapter = new ListAdapter();
		listview.setAdapter(adapter);
	}

	/**
	 * 读取媒体库中的图片, 按所在文件夹分组
	 */
	private void initData() {
		// Sorting by DATE_MODIFIED descending makes the first path added to each folder its newest
		// picture, and orders listFolder by each folder's newest picture.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			// Rows without a path are skipped, so they are not grouped under a null folder.
			if (path == null) {
				continue;
			}
			String folder = new File(path).getParent();
			ArrayList<String> list = mapPath.get(folder);
			// The first time a folder is seen it is both mapped and appended to listFolder, so the
			// two stay in step and no folder appears twice.
			if (list == null) {
				list = new ArrayList<String>();
				mapPath.put(folder, list);
				listFolder.add(folder);
			}
			list.add(path);
		}
		cursor.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The folder screen's selection replaces the caller's; Back there keeps this list open.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Intent intent = getIntent();
			intent.putStringArrayListExtra("listSelectPath", data.getStringArrayListExtra("listSelectPath"));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private static class ViewHolder {
		ImageView img;
		TextView tv_name;
		TextView tv_count;
	}

	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listFolder.size();
		}

		@Override
		public Object getItem(int position) {
			return listFolder.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_pic_folder, null, false);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String folder = listFolder.get(position);
			// Never empty: a folder is only mapped when it gets its first path, so get(0) below
			// always exists.
			final ArrayList<String> listPath = mapPath.get(folder);
			// The newest picture of the folder is its cover.
			mImageLoader.displayImage("file://" + listPath.get(0), holder.img, mDefaultOptions2);
			// Only the last path segment is shown; for example, /sdcard/DCIM/Camera shows Camera.
			holder.tv_name.setText(new File(folder).getName());
			holder.tv_count.setText(listPath.size() + "张");
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LocalPicPathActivity.this, LocalPicActivity.class);
					intent.putStringArrayListExtra("listPath", listPath);
					intent.putStringArrayListExtra("listSelectPath", listSelectPath);
					intent.putExtra("name", new File(folder).getName());
					// Request code 1 is the code onActivityResult checks for.
					startActivityForResult(intent, 1);
				}
			});
			return convertView;
		}
	}
}
