/*
 * Shows one of several weibo lists, chosen by the "page" extra (1 to 4), in a pull-to-refresh list
 * backed by a local FinalDb cache. Without a "uid" extra, cached rows for this page type and user
 * appear first. Network pages then replace the adapter contents on refresh or extend them on
 * load-more, and a refresh also rewrites the cache on a background thread. Like, favorite,
 * comment, repost, avatar and picture taps either open another screen or call the server. When the
 * server answers with status 1, the handler patches the adapter item and the cached row at the
 * same index. Results from WeiboDetailActivity return through onActivityResult and replace the
 * matching item.
 */
package com.game.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.adapter.WeiboListAdapter;
import com.game.sns.bean.AddDiggBean;
import com.game.sns.bean.AttachItem;
import com.game.sns.bean.DelDiggBean;
import com.game.sns.bean.DoFavoriteBean;
import com.game.sns.bean.DoUnFavoriteBean;
import com.game.sns.bean.IsCollItem;
import com.game.sns.bean.WeiboBean;
import com.game.sns.bean.WeiboListItem;
import com.game.sns.concurrency.ImageDownloader;
import com.game.sns.dao.WeiboDao;
import com.game.sns.utils.StringUtils;
import com.game.sns.view.SuperListView;
import com.game.sns.volley.IResponseListener;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class WeiboListActivity extends BaseActivity {
	@ViewInject(id = R.id.listview)
	private SuperListView listview;
	@ViewInject(id = R.id.rl_title)
	RelativeLayout rl_title;
	private WeiboListAdapter adapter;
	/**
	 * List type taken from the intent. It is also the cache's type column and is passed to
	 * reqGetData to pick the request.
	 */
	private int page = 1;
	private FinalDb db;
	/**
	 * Cached rows in the order they were saved, indexed like the adapter. Volatile because the
	 * refresh thread replaces it while UI-thread handlers read it.
	 */
	private volatile List<WeiboDao> weiboDaoList;
	private Gson gson;
	private int mListScrollState;
	/**
	 * Next server page to request. A refresh resets it to 1, and it is bumped each time a request
	 * is built.
	 */
	private int pageNum = 1;
	/**
	 * Page size sent to the server; the load-full checks compare against the literal 10, not this
	 * field.
	 */
	private int count = 10;
	@ViewInject(id = R.id.tv_tip)
	private TextView tv_tip;
	/**
	 * When non-empty, the list shows this user's entries and the local cache is neither read nor
	 * written.
	 */
	private String fromUid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar is set up before the content view. Views are injected only after
		// setAbContentView, because AFinal resolves @ViewInject ids from the current content.
		initTitleBar();
		setAbContentView(R.layout.fragment_weibo);
		FinalActivity.initInjectedView(this);
		fromUid = getIntent().getStringExtra("uid");
		db = FinalDb.create(this);
		gson = new Gson();
		// initView needs the injected views and fromUid, db and gson, so it must run last.
		initView();
	}

	private void initView() {
		page = getIntent().getIntExtra("page", 1);
		// Picks the title text from page; any other page value leaves the title unchanged.
		if (page == 1) {
			mTitleBar.setTitleText("我的收藏");
		} else if (page == 2) {
			mTitleBar.setTitleText("我的记录");
		} else if (page == 3) {
			mTitleBar.setTitleText("@我的");
		} else if (page == 4) {
			mTitleBar.setTitleText("评论");
		}

		rl_title.setVisibility(View.GONE);
		mTitleBar.setLogo(R.drawable.selector_back_btn);
		listview.setOnRefreshListener(new SuperListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getData(true);
			}
		});
		listview.setOnLoadMoreListener(new SuperListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				getData(false);
			}
		});
		adapter = new WeiboListAdapter(this, 1);
		adapter.setmActivity(this);
		adapter.setOnPictureClickListener(new OnPictureClickListener());
		adapter.setOnMultiPictureClickListener(new OnMultiPictureClickListener());
		adapter.setOnAvatarClickListener(new WeiboListAdapter.OnAvatarClickListener() {

			@Override
			public void onAvatarClick(int position) {
				Intent intent = new Intent(WeiboListActivity.this, FriendInfoActivity.class);
				intent.putExtra("uid", adapter.getItem(position).uid);
				startActivity(intent);
			}
		});

		adapter.setOnZanClickListener(new WeiboListAdapter.OnZanClickListener() {

			@Override
			public void OnZanClick(int position) {
				// is_digg "1" means the item is already liked, so the tap removes the like.
				if ("1".equals(adapter.getItem(position).is_digg)) {
					delDigg(position);
				} else {
					addDigg(position);
				}
			}
		});
		adapter.setOnShoucangClickListener(new WeiboListAdapter.OnShoucangClickListener() {

			@Override
			public void OnShoucangClick(int position) {
				// A null iscoll counts as not favorited, so only an item with colled "1" reaches
				// doUnFavorite.
				if (adapter.getItem(position).iscoll != null && "1".equals(adapter.getItem(position).iscoll.colled)) {
					doUnFavorite(position);
				} else {
					doFavorite(position);
				}
			}
		});
		adapter.setOnPinglunClickListener(new WeiboListAdapter.OnPinglunClickListener() {

			@Override
			public void OnPinglunClick(int position) {
				Intent intent = new Intent(WeiboListActivity.this,
						WriteCommentActivity.class);
				intent.putExtra("weiboListItem", adapter.getItem(position));
				startActivity(intent);
			}
		});

		adapter.setOnZhuanfaClickListener(new WeiboListAdapter.OnZhuanfaClickListener() {

			@Override
			public void OnZhuanfaClick(int position) {
				Intent intent = new Intent(WeiboListActivity.this,
						WriteCommentActivity.class);
				intent.putExtra("weiboListItem", adapter.getItem(position));
				intent.putExtra("isZhuanfa", true);
				startActivity(intent);
			}
		});
		listview.setAdapter(adapter);
		listview.setOnScrollListener(new OnListScrollListener());
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(WeiboListActivity.this,
						WeiboDetailActivity.class);
				// arg2 is shifted by one to get the adapter index, so list row 1 maps to adapter
				// item 0. The cached row is attached only when the cache has that index.
				if (weiboDaoList!=null&&weiboDaoList.size() > arg2 - 1) {
					intent.putExtra("dao", (Serializable) weiboDaoList
							.get(arg2 - 1));
				}
				intent.putExtra("weiboListItem", adapter.getItem(arg2 - 1));
				intent.putExtra("position", arg2 - 1);
				// Request code 2 is what onActivityResult matches to write the edited item back.
				startActivityForResult(intent, 2);
			}
		});
		
		// Cached rows are shown only for the user's own lists; a foreign uid skips the cache
		// entirely.
		if (StringUtils.isEmpty(fromUid)) {
			weiboDaoList = db.findAllByWhere(WeiboDao.class, "type=" + page
					+ " and uid=" + uid);
			if (weiboDaoList != null && weiboDaoList.size() > 0) {
				for (WeiboDao item : weiboDaoList) {
					WeiboListItem data = gson.fromJson(item.getJson(),
							WeiboListItem.class);
					adapter.add(data);
				}
				// Fewer than 10 cached rows means no further pages are expected, e.g. 7 rows mark
				// the list full and 10 do not.
				if (weiboDaoList.size() < 10) {
					listview.setIsLoadFull(true);
				} else {
					listview.setIsLoadFull(false);
				}
				adapter.notifyDataSetChanged();
			}
		}
		// Cached rows, if any, are already in the adapter before the refresh is requested.
		listview.refresh();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {

			case 2:
				// Missing "position" falls back to 0, so the first item would be replaced.
				int position = data.getIntExtra("position", 0);
				WeiboListItem weiboListItem = (WeiboListItem) data
						.getSerializableExtra("weiboListItem");
				if (weiboListItem != null) {
					adapter.setItem(position, weiboListItem);
				}
				break;
			}
		}
	}

	private class OnListScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Recorded so isListViewFling can report the latest state.
			mListScrollState = scrollState;
			switch (scrollState) {
			// On idle, image reads resume and the list is redrawn so rows skipped during a fling
			// get their images. A fling pauses reads; touch scrolling changes neither.
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				adapter.notifyDataSetChanged();
				ImageDownloader.setPauseImageReadTask(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				ImageDownloader.setPauseImageReadTask(true);
				break;
			}
		}
	}

	public boolean isListViewFling() {
		return mListScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING;
	}

	private void getData(final boolean isRefresh) {
		if (isRefresh) {
			// A refresh restarts at page 1; load-more continues from the stored pageNum.
			pageNum = 1;
		}
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// For page 2 the logged-in user's uid is sent. A non-empty fromUid below replaces that
		// value under the same key.
		if (page==2) {
			params.put("uid", getMyApplication().getUserBean().data.profile.uid + "");
		}
		// Post-increment sends the current page and then advances, e.g. a refresh sends "1" and
		// the next load-more sends "2".
		params.put("page", pageNum++ + "");
		params.put("count", count + "");
		if (!StringUtils.isEmpty(fromUid)) {
			params.put("uid", fromUid);
		}
		UIHelper.reqGetData(this, WeiboBean.class, params, page,
				new IResponseListener() {
					@Override
					public void onSuccess(Object response) {
						WeiboBean data = (WeiboBean) response;
						final List<WeiboListItem> list = data.data.weibolist;
						// An empty or null list changes nothing, and the load-full flag keeps its
						// previous value.
						if (list != null && list.size() > 0) {
							if (isRefresh) {
								// A short page means the end is reached, e.g. 4 items mark the
								// list full and 10 leave load-more enabled.
								if (list.size() < 10) {
									listview.setIsLoadFull(true);
								} else {
									listview.setIsLoadFull(false);
								}

								// The old contents are dropped before the new first page goes in,
								// so a refresh never duplicates items.
								adapter.clear();
								adapter.addAllFirst(list);

								if (StringUtils.isEmpty(fromUid)) {
									// Replace the cached rows for this page type in the background, from
									// the new page (the adapter's list may change meanwhile)
									new Thread(new Runnable() {

										@Override
										public void run() {
											db.deleteByWhere(WeiboDao.class,
													"type=" + page + " and uid="
															+ uid);
											// Each item is stored as its Gson JSON, tagged with
											// page type and uid, in server order.
											for (WeiboListItem item : list) {

												WeiboDao dao = new WeiboDao();
												dao.setJson(gson.toJson(item));
												dao.setType(page);
												dao.setUid(uid);
												db.save(dao);

											}

											// Reloading after the saves gives rows with database
											// ids, in the same order as the adapter's new first
											// page, so the like and favorite handlers can update
											// them by index.
											weiboDaoList = db
													.findAllByWhere(
															WeiboDao.class,
															"type=" + page
																	+ " and uid="
																	+ uid);
										}
									}).start();
								}
							} else {
								if (list.size() < 10) {
									listview.setIsLoadFull(true);
								} else {
									listview.setIsLoadFull(false);
								}
								// Load-more appends below the existing items and leaves the cache
								// as it is.
								adapter.addAll(list);
							}
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onReqStart() {
					}

					@Override
					public void onFinish() {
						// Both indicators are closed on every finish, whichever one started the
						// request.
						listview.finishRefresh();
						listview.finishLoadMore();
					}

					@Override
					public void onFailure(Object error) {
					}
				});
	}

	protected void addDigg(final int position) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("feed_id", adapter.getItem(position).feed_id);
		UIHelper.reqGetData(this, AddDiggBean.class, params, null,
				new IResponseListener() {

					@Override
					public void onSuccess(Object response) {
						AddDiggBean bean = (AddDiggBean) response;
						// Only status 1 changes local state; other statuses and failures leave the
						// item as it was.
						if (bean.status == 1) {
							showToast("点赞成功");
							WeiboListItem item = adapter.getItem(position);
							item.is_digg = "1";
							// The count string is parsed and incremented, e.g. "5" becomes "6".
							item.digg_count = (Integer.parseInt(item.digg_count) + 1)
									+ "";
							adapter.notifyDataSetChanged();
							// The cached row is rewritten only when the cache has a row at this
							// index, so foreign-user lists and pages beyond the cache update the
							// adapter alone.
							if (weiboDaoList != null && position < weiboDaoList.size()) {
								weiboDaoList.get(position).setJson(
										gson.toJson(item));
								db.update(weiboDaoList.get(position));
							}
						}
					}

					@Override
					public void onReqStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(Object error) {
					}
				});

	}

	protected void delDigg(final int position) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("feed_id", adapter.getItem(position).feed_id);
		UIHelper.reqGetData(this, DelDiggBean.class, params, null,
				new IResponseListener() {

					@Override
					public void onSuccess(Object response) {
						DelDiggBean bean = (DelDiggBean) response;
						if (bean.status == 1) {
							showToast("取消点赞");
							WeiboListItem item = adapter.getItem(position);
							item.is_digg = "0";
							// Mirrors addDigg with the count lowered by one, e.g. "6" becomes "5".
							item.digg_count = (Integer.parseInt(item.digg_count) - 1)
									+ "";
							adapter.notifyDataSetChanged();
							if (weiboDaoList != null && position < weiboDaoList.size()) {
								weiboDaoList.get(position).setJson(
										gson.toJson(item));
								db.update(weiboDaoList.get(position));
							}
						}
					}

					@Override
					public void onReqStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(Object error) {
					}
				});

	}

	protected void doFavorite(final int position) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("feed_id", adapter.getItem(position).feed_id);
		UIHelper.reqGetData(this, DoFavoriteBean.class, params, null,
				new IResponseListener() {

					@Override
					public void onSuccess(Object response) {
						DoFavoriteBean bean = (DoFavoriteBean) response;
						if (bean.status == 1) {
							showToast("收藏成功");
							WeiboListItem item = adapter.getItem(position);
							if (item.iscoll == null) {// 没有收藏信息的微博在此补上
								item.iscoll = new IsCollItem();
							}
							// Marks the item favorited and then persists it to the cache row at
							// the same index, as in addDigg.
							item.iscoll.colled = "1";
							adapter.notifyDataSetChanged();
							if (weiboDaoList != null && position < weiboDaoList.size()) {
								weiboDaoList.get(position).setJson(
										gson.toJson(item));
								db.update(weiboDaoList.get(position));
							}
						}
					}

					@Override
					public void onReqStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(Object error) {
					}
				});

	}

	protected void doUnFavorite(final int position) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("feed_id", adapter.getItem(position).feed_id);
		UIHelper.reqGetData(this, DoUnFavoriteBean.class, params, null,
				new IResponseListener() {

					@Override
					public void onSuccess(Object response) {
						DoUnFavoriteBean bean = (DoUnFavoriteBean) response;
						if (bean.status == 1) {
							showToast("取消收藏成功");
							WeiboListItem item = adapter.getItem(position);
							// iscoll is non-null here because the click handler routes only items
							// with iscoll.colled "1" to this method.
							item.iscoll.colled = "0";
							adapter.notifyDataSetChanged();
							if (weiboDaoList != null && position < weiboDaoList.size()) {
								weiboDaoList.get(position).setJson(
										gson.toJson(item));
								db.update(weiboDaoList.get(position));
							}
						}
					}

					@Override
					public void onReqStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(Object error) {
					}
				});

	}

	protected class OnMultiPictureClickListener implements
			WeiboListAdapter.OnMultiPictureClickListener {
		@Override
		public void onMultiPictureClick(int position, int picIndex) {
			WeiboListItem status = adapter.getItem(position);
			// Collects every image of the post and then every image of the reposted post, in that
			// order. A post with 2 own and 3 reposted images yields 5 URLs.
			ArrayList<String> urls = new ArrayList<String>();
			if (status.attach != null) {
				for (AttachItem item : status.attach) {
					// The middle-size image is preferred, with the full attachment URL as
					// fallback.
					String url = item.attach_middle;
					if (url == null) {
						url = item.attach_url;
					}
					urls.add(url);
				}
			}
			if ("1".equals(status.is_repost)) {
				if (status.transpond_data != null) {
					for (AttachItem item : status.transpond_data.attach) {
						String url = item.attach_middle;
						if (url == null) {
							url = item.attach_url;
						}
						urls.add(url);
					}
				}
			}
			Intent intent = new Intent(WeiboListActivity.this,
					ImageViewActivity.class);
			intent.putStringArrayListExtra("urls", urls);
			// picIndex is passed on unchanged as the viewer's starting position in the combined
			// list.
			intent.putExtra("position", picIndex);
			startDefaultActivity(intent);
			overridePendingTransition(R.anim.zoom_enter, 0);
		}
	}

	protected class OnPictureClickListener implements WeiboListAdapter.OnPictureClickListener {

		@Override
		public void onPictureClick(int position) {
			WeiboListItem status = adapter.getItem(position);
			String url = null;
			if (status.attach != null) {
				// Only the first attachment is used, again preferring the middle size.
				url = status.attach.get(0).attach_middle;
				if (url == null) {
					url = status.attach.get(0).attach_url;
				}
			}
			// For a repost with transpond data, the reposted post's first image replaces the
			// post's own.
			if ("1".equals(status.is_repost)) {
				if (status.transpond_data != null) {
					url = status.transpond_data.attach.get(0).attach_middle;
					if (url == null) {
						url = status.transpond_data.attach.get(0).attach_url;
					}
				}
			}
			ArrayList<String> urls = new ArrayList<String>();
			urls.add(url);
			Intent intent = new Intent(WeiboListActivity.this,
					ImageViewActivity.class);
			intent.putStringArrayListExtra("urls", urls);
			startDefaultActivity(intent);
			overridePendingTransition(R.anim.zoom_enter, 0);
		}
	}
}
