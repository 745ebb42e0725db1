/*
 * Shows a user's albums and, in a second instance of the same screen, the photos of one album.
 * With page 0 it fetches the album list once and puts the weibo album at index 0 when the reply
 * has one. A tap on an album starts this screen again with page 1 and the album's id, name and
 * type. With page 1 it appends photo paths page by page: the scroll listener and the isLoading
 * flag keep one request in flight, and totalPages from each reply stops further loads. A tapped
 * photo opens ImageViewActivity with every path loaded so far and the tapped index.
 */
package com.game.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.bean.AlbumsBean;
import com.game.sns.bean.AlbumsChildBean;
import com.game.sns.utils.ImageLoaderUtil;
import com.game.sns.volley.IResponseListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 相册: page 0 相册列表 (第一个为微博相册), page 1 某个相册的照片 (分页), 点击照片进入 ImageViewActivity
 */
public class AlbumsActivity extends BaseActivity {

	@ViewInject(id = R.id.gv_album)
	private GridView gv_album;

	/** 相册主人, 没有传 uid 时为自己 */
	private String userId;
	/**
	 * 0 shows the album list and any other value shows one album's photos; it is read once in
	 * onCreate and decides which adapter the grid gets.
	 */
	private int page;
	/** page 1: 相册id, 微博相册没有 */
	private String albumId;
	/** page 1: 0 相册, 1 微博相册 (AlbumsChildBean 的 obj) */
	private int albumType;

	/**
	 * Holds the weibo album first when hasWeibo is true, then the server's albums; the weibo entry
	 * uses the same item type as the others.
	 */
	private List<AlbumsBean.WeiboImage> listAlbum = new ArrayList<AlbumsBean.WeiboImage>();
	/** 微博相册的封面, 没有微博相册时为 null */
	private String weiboCover;
	/**
	 * True when the last reply carried a weibo album; AlbumAdapter then treats position 0 as that
	 * album.
	 */
	private boolean hasWeibo;
	private AlbumAdapter albumAdapter;

	/**
	 * Photo paths collected across pages in server order; the same list goes to ImageViewActivity,
	 * so its indices match grid positions.
	 */
	private ArrayList<String> listPhoto = new ArrayList<String>();
	private PhotoAdapter photoAdapter;
	/**
	 * The page last requested, starting at 1; it is raised before each follow-up request.
	 */
	private int pageNum = 1;
	/**
	 * Starts at 1, so nothing beyond the first page is requested until a reply says otherwise.
	 */
	private int totalPages = 1;
	/**
	 * Number of photos asked for per request.
	 */
	private int count = 20;
	/**
	 * Set in getPhotos and cleared only in onFinish, so onScroll, which fires repeatedly, does not
	 * start a second request while one is running.
	 */
	private boolean isLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_albums);
		FinalActivity.initInjectedView(this);
		mTitleBar.setLogo(R.drawable.selector_back_btn);
		page = getIntent().getIntExtra("page", 0);
		userId = getIntent().getStringExtra("uid");
		// Without a uid extra the screen shows the signed-in user's albums; uid is the base class
		// value turned into a String.
		if (userId == null) {
			userId = uid + "";
		}
		if (page == 0) {
			mTitleBar.setTitleText("相册");
			albumAdapter = new AlbumAdapter();
			gv_album.setAdapter(albumAdapter);
			getAlbums();
		} else {
			mTitleBar.setTitleText(getIntent().getStringExtra("name"));
			albumId = getIntent().getStringExtra("id");
			albumType = getIntent().getIntExtra("type", 0);
			// Photos use four columns; the album list keeps the layout's column count.
			gv_album.setNumColumns(4);
			photoAdapter = new PhotoAdapter();
			gv_album.setAdapter(photoAdapter);
			gv_album.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Reaching the last cell loads the next page while there is one.
					if (!isLoading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
							&& pageNum < totalPages) {
						// Example: with totalPages 3 and pageNum 1, reaching the end asks for page
						// 2, then page 3, and then stops because pageNum equals totalPages.
						pageNum++;
						getPhotos();
					}
				}
			});
			// The first page is requested here; the scroll listener only asks for the pages after
			// it.
			getPhotos();
		}
	}

	private void getAlbums() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("uid", userId);
		UIHelper.reqGetData(this, AlbumsBean.class, params, null, new IResponseListener() {

			@Override
			public void onSuccess(Object obj) {
				AlbumsBean bean = (AlbumsBean) obj;
				if (bean.status == 1 && bean.data != null) {
					// The list is rebuilt from scratch, so a repeated call does not duplicate
					// albums.
					listAlbum.clear();
					hasWeibo = bean.data.weibo != null;
					if (hasWeibo) {
						listAlbum.add(bean.data.weibo);
						weiboCover = bean.data.weibo.coverImagePath;
						// Without its own cover the weibo album shows its newest picture.
						if (weiboCover == null && bean.data.feedImages != null && bean.data.feedImages.size() > 0) {
							weiboCover = bean.data.feedImages.get(0).savepath;
						}
					}
					// The ordinary albums are three levels down, in data.data.data; if either
					// inner level is missing, only the weibo album is shown, if there is one.
					if (bean.data.data != null && bean.data.data.data != null) {
						listAlbum.addAll(bean.data.data.data);
					}
					albumAdapter.notifyDataSetChanged();
				} else {
					showToast(bean.info);
				}
			}

			@Override
			public void onReqStart() {
				showProgressDialog();
			}

			@Override
			public void onFinish() {
				removeProgressDialog();
			}

			@Override
			public void onFailure(Object obj) {
				showToast("获取相册失败");
			}
		});
	}

	private void getPhotos() {
		isLoading = true;
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("uid", userId);
		// Only ordinary albums send an id; the weibo album is looked up by uid alone.
		if (albumType == 0) {
			params.put("id", albumId);
		}
		params.put("page", pageNum + "");
		params.put("count", count + "");
		// obj 0 reads an album (Photo/album), 1 the weibo pictures (Photo/weiboalbum).
		UIHelper.reqGetData(this, AlbumsChildBean.class, params, albumType, new IResponseListener() {

			@Override
			public void onSuccess(Object obj) {
				AlbumsChildBean bean = (AlbumsChildBean) obj;
				if (bean.status == 1 && bean.data != null && bean.data.photos != null) {
					// A totalPages value that does not parse counts as the current page, so no
					// later page is asked for. Example: on page 2, an unparsable value sets
					// totalPages to 2 and onScroll stops loading.
					try {
						totalPages = Integer.parseInt(bean.data.photos.totalPages);
					} catch (NumberFormatException e) {
						totalPages = pageNum;
					}
					if (bean.data.photos.data != null) {
						for (AlbumsChildBean.AlbumsChildImage image : bean.data.photos.data) {
							// Paths are appended, so the photos of earlier pages stay in place.
							listPhoto.add(image.savepath);
						}
					}
					photoAdapter.notifyDataSetChanged();
				} else {
					showToast(bean.info);
				}
			}

			@Override
			public void onReqStart() {
				showProgressDialog();
			}

			@Override
			public void onFinish() {
				removeProgressDialog();
				// Cleared after success and failure alike, so the next scroll to the end can load
				// again.
				isLoading = false;
			}

			@Override
			public void onFailure(Object obj) {
				showToast("获取照片失败");
			}
		});
	}

	/**
	 * Keeps an album cell's views in the cell's tag, so recycled cells skip findViewById.
	 */
	private static class ViewHolder {
		ImageView img;
		TextView tv_name;
		TextView tv_count;
	}

	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listAlbum.size();
		}

		@Override
		public Object getItem(int position) {
			return listAlbum.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_album, null, false);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final AlbumsBean.WeiboImage album = listAlbum.get(position);
			// The weibo album is always first when there is one.
			final boolean isWeibo = hasWeibo && position == 0;
			final String name = isWeibo ? "微博相册" : album.name;
			ImageLoaderUtil.displayImage(isWeibo ? weiboCover : album.coverImagePath, holder.img);
			holder.tv_name.setText(name);
			// A missing photoCount shows as 0张.
			holder.tv_count.setText((album.photoCount == null ? "0" : album.photoCount) + "张");
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AlbumsActivity.this, AlbumsActivity.class);
					intent.putExtra("page", 1);
					intent.putExtra("uid", userId);
					// The weibo album has no id; with type 1 the next screen does not send one.
					intent.putExtra("id", album.id);
					intent.putExtra("name", name);
					// In the next screen, type decides whether getPhotos sends the id and is
					// passed as the request obj.
					intent.putExtra("type", isWeibo ? 1 : 0);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listPhoto.size();
		}

		@Override
		public Object getItem(int position) {
			return listPhoto.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated against the grid so the cell keeps the layout's fixed height.
				convertView = mInflater.inflate(R.layout.item_album_photo, parent, false);
			}
			ImageLoaderUtil.displayImage(listPhoto.get(position), (ImageView) convertView);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AlbumsActivity.this, ImageViewActivity.class);
					// The whole loaded list goes along, so the viewer can page through every photo
					// fetched so far, starting at this index.
					intent.putExtra("urls", listPhoto);
					intent.putExtra("position", position);
					startActivity(intent);
					// Only the enter animation is replaced; 0 keeps the default exit.
					overridePendingTransition(R.anim.zoom_enter, 0);
				}
			});
			return convertView;
		}
	}
}
