/*
 * Shows a paged list of feed posts in a pull-to-refresh list, chosen by a page type taken from the
 * fragment arguments. It lets the user like, favourite, comment on, repost and open posts or their
 * pictures. On first view creation it shows rows cached in a local FinalDb table for that page
 * type and user, then asks the list to refresh. A refresh replaces the adapter contents and
 * rewrites the cache on a background thread, which reassigns weiboDaoList. Like and favourite
 * replies change the adapter item in place and write the row at the same index in weiboDaoList
 * back, so both lists must keep one order.
 */
package com.game.sns.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sns.BaseFragment;
import com.game.sns.GameApplication;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.activity.FriendInfoActivity;
import com.game.sns.activity.ImageViewActivity;
import com.game.sns.activity.WeiboDetailActivity;
import com.game.sns.activity.WriteCommentActivity;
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

public class WeiboListMeFragment extends BaseFragment {

	@ViewInject(id = R.id.listview)
	private SuperListView listview;

	private WeiboListAdapter adapter;

	/**
	 * Last scroll state reported by OnListScrollListener, read by isListViewFling.
	 */
	private int mListScrollState;

	@ViewInject(id = R.id.tv_tip)
	private TextView tv_tip;
	/**
	 * Feed type, overwritten from the "page" argument in initView: 4 sends t=feed, 5 sends
	 * t=comment, and only 3 opens the detail screen from a repost tap.
	 */
	private int page = 3;
	/**
	 * Next server page to request; getData sends it and then increments it.
	 */
	private int pageNum = 1;
	/**
	 * Page size sent to the server; the "fully loaded" checks compare against a literal 10 rather
	 * than this field.
	 */
	private int count = 10;
	private FinalDb db;
	/**
	 * Volatile because the refresh thread reassigns it while the UI thread reads it in click and
	 * reply callbacks.
	 */
	private volatile List<WeiboDao> weiboDaoList;
	private Gson gson;
	/**
	 * When empty, the cache is read and rewritten; when set, it is sent as the uid parameter and
	 * caching is skipped.
	 */
	private String fromUid;
	private boolean hide_flag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in mView, so inflation, injection and initView run only on the
		// first call; later calls reuse the same view and its state.
		if (mView == null) {
			mView = mInflater.inflate(R.layout.fragment_weibo, null);
			// Fills the @ViewInject fields from mView; this must happen before initView touches
			// listview.
			FinalActivity.initInjectedView(this, mView);
			initView();
		} else {
			// A reused view may still belong to the old container, and Android refuses to add a
			// view that has a parent, so it is detached first.
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		}

		return mView;
	}

	public void hideTitle() {
		RelativeLayout rl_title = (RelativeLayout) mView.findViewById(R.id.rl_title);
		rl_title.setVisibility(View.GONE);
	}

	private void initView() {
		db = FinalDb.create(act);
		gson = new Gson();
		// Bundle.getInt returns 0 when the key is missing, which matches none of the page types
		// handled here.
		page = getArguments().getInt("page");
		
		if (getArguments().getBoolean("hideTitle")) {
			hideTitle();
		}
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
		adapter = new WeiboListAdapter(act,2);
		// The adapter gets this fragment, so it can reach isListViewFling.
		adapter.setmFragment(this);
		adapter.setOnPictureClickListener(new OnPictureClickListener());
		adapter.setOnMultiPictureClickListener(new OnMultiPictureClickListener());
		adapter.setOnAvatarClickListener(new WeiboListAdapter.OnAvatarClickListener() {
			
			@Override
			public void onAvatarClick(int position) {
				Intent i = new Intent(act,FriendInfoActivity.class);
				i.putExtra("uid", adapter.getItem(position).uid);
				startActivity(i);
			}
		});
		adapter.setOnZanClickListener(new WeiboListAdapter.OnZanClickListener() {
			
			@Override
			public void OnZanClick(int position) {
				// The server flag decides the toggle: "1" means already liked, so a tap unlikes;
				// any other value, including null, likes.
				if ("1".equals(adapter.getItem(position).is_digg)) {
					delDigg(position);
				}else{
					addDigg(position);
				}
			}
		});
		adapter.setOnShoucangClickListener(new WeiboListAdapter.OnShoucangClickListener() {
			
			@Override
			public void OnShoucangClick(int position) {
				// A missing iscoll counts as not favourited, which is why doFavorite creates one.
				if (adapter.getItem(position).iscoll != null && "1".equals(adapter.getItem(position).iscoll.colled)) {
					doUnFavorite(position);
				}else{
					doFavorite(position);
				}
			}
		});
		adapter.setOnPinglunClickListener(new WeiboListAdapter.OnPinglunClickListener() {
			
			@Override
			public void OnPinglunClick(int position) {
				Intent i = new Intent(act,WriteCommentActivity.class);
				i.putExtra("weiboListItem", adapter.getItem(position));
				startActivity(i);
			}
		});
		adapter.setOnZhuanfaClickListener(new WeiboListAdapter.OnZhuanfaClickListener() {
			
			@Override
			public void OnZhuanfaClick(int position) {
				Intent i = new Intent(act, WriteCommentActivity.class);
				i.putExtra("weiboListItem", adapter.getItem(position));
				i.putExtra("isZhuanfa", true);
				startActivity(i);
			}
		});
		adapter.setOnZhuanfaDataClickListener(new WeiboListAdapter.OnZhuanfaDataClickListener() {
			
			@Override
			public void OnZhuanfaDataClick(int position) {
				// Only page type 3 reacts to taps on reposted content; other types ignore them.
				if (page == 3) {
					Intent intent = new Intent(act, WeiboDetailActivity.class);
						if (weiboDaoList != null && weiboDaoList.size() > 0) {
							// position is already an adapter index, the same for the cached row.
							if (weiboDaoList.size() > position) {
								intent.putExtra("dao", (Serializable) weiboDaoList.get(position));
							}
						}
					intent.putExtra("weiboListItem", adapter.getItem(position));
					intent.putExtra("position", position);
					intent.putExtra("isComment", true);
					// Request code 2 has no case in onActivityResult, so the result is not acted
					// on.
					startActivityForResult(intent, 2);
				}
			}
		});
		listview.setAdapter(adapter);
		listview.setOnScrollListener(new OnListScrollListener());
		
			if (StringUtils.isEmpty(fromUid)) {
				// Cached rows are matched on page type and uid and added in stored order, the
				// order the refresh thread saved them.
				weiboDaoList = db.findAllByWhere(WeiboDao.class, "type="+page+" and uid="+uid);
				if (weiboDaoList!=null&&weiboDaoList.size()>0) {
					for (WeiboDao weiboDao : weiboDaoList) {
						WeiboListItem weiboListItem = gson.fromJson(weiboDao.getJson(), WeiboListItem.class);
						adapter.add(weiboListItem);
					}
					// Ten cached rows count as a full page; fewer, such as 7, marks the list as
					// fully loaded.
					if (weiboDaoList.size()<10) {
						listview.setIsLoadFull(true);
					}else{
						listview.setIsLoadFull(false);
					}
					adapter.notifyDataSetChanged();
				}
			}

			listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Intent intent = new Intent(act, WeiboDetailActivity.class);
						// Click positions are one ahead of adapter indices here: a tap at list
						// position 3 opens adapter item 2 and cache row 2.
						if (weiboDaoList != null && weiboDaoList.size() > arg2-1) {
								intent.putExtra("dao", (Serializable) weiboDaoList.get(arg2-1));
						}
						WeiboListItem weiboListItem = adapter.getItem(arg2-1);
						// Posts whose source_type equals that label open the detail screen in
						// comment mode.
						if ("评论".equals(weiboListItem.source_type)) {
							intent.putExtra("isComment", true);
						}
					intent.putExtra("weiboListItem", weiboListItem);
					intent.putExtra("position", arg2 -1);
					startActivityForResult(intent, 2);
				}
			});
			
			
			
		// Runs last, after the listeners and any cached rows are in place.
		listview.refresh();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
				default:
					break;
			}
		}
	}
	
	
	
	
	/**
	 * 列表是否正在快速滑动
	 * */
	public boolean isListViewFling() {
		return (mListScrollState == OnScrollListener.SCROLL_STATE_FLING);
	}

	/**
	 * 获取网络数据
	 */
	private void getData(final boolean isRefresh) {
		// A refresh restarts at page one; load-more keeps counting from where the last request
		// left off.
		if (isRefresh) {
			pageNum = 1;
		}
		Map<String, String> params = new LinkedHashMap<String, String>();
		// Post-increment sends the current page and then advances it, even if the request fails:
		// after a refresh sends 1, the next load-more sends 2.
		params.put("page", pageNum++ + "");
		params.put("count", count + "");
		// Page type 3 sends no t parameter.
		if (page == 4) {
			params.put("t", "feed");
		}else if (page == 5) {
			params.put("t", "comment");
		}
		if (!StringUtils.isEmpty(fromUid)) {
			params.put("uid", fromUid);
		}
		UIHelper.reqStringData(act, WeiboBean.class ,params, 3, new IResponseListener() {
			
			@Override
			public void onSuccess(Object object) {
				String str = (String) object;
				// Turns that exact text into null, so the key reaches Gson as null instead of the
				// boolean false; other spacing is left as it is.
				str = str.replace("\"source_user_info\": false,", "\"source_user_info\": null,");
				WeiboBean weiboBean = GameApplication.getInstance().getGson().fromJson(str, WeiboBean.class);
				final List<WeiboListItem> list = weiboBean.data.weibolist;
				// An empty or null page changes nothing: on refresh the old items stay, and the
				// load-full flag keeps its last value.
				if(list!=null&&list.size()>0){
					if (isRefresh) {
						// A page smaller than ten, such as 4 items, marks the end of the feed.
						if (list.size()<10) {
							listview.setIsLoadFull(true);
						}else{
							listview.setIsLoadFull(false);
						}
						// The old items are cleared first, so a refresh replaces the list rather
						// than stacking on it, and the cache below saves the new rows.
						adapter.clear();
						adapter.addAllFirst(list);
						if (StringUtils.isEmpty(fromUid)) {
							// Rewrites the cache for this page type and user on a background
							// thread, from the new page (the adapter's list may change meanwhile).
							// It then reloads weiboDaoList so the cached row indices follow the
							// saved order.
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									db.deleteByWhere(WeiboDao.class, "type="+page+" and uid="+uid);
									for (WeiboListItem weiboListItem : list) {
										WeiboDao weiboDao = new WeiboDao();
										weiboDao.setJson(gson.toJson(weiboListItem));
										weiboDao.setType(page);
										weiboDao.setUid(uid);
										db.save(weiboDao);
									}
									weiboDaoList = db.findAllByWhere(WeiboDao.class, "type="+page+" and uid="+uid);
								}
							}).start();
						}
					}else{
						if (list.size()<10) {
							listview.setIsLoadFull(true);
						}else{
							listview.setIsLoadFull(false);
						}
						// Load-more appends the new page after the items already shown.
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
				// Both indicators are stopped, whichever kind of load started this request.
				listview.finishRefresh();
				listview.finishLoadMore();
			}
			
			@Override
			public void onFailure(Object error) {
			
			}
		});
		
		
		
	}
	
	
	
	
	
	
	/**
	 * 赞
	 */
	protected void addDigg(final int position) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// The position is read again in the reply, so the item updated is whatever sits at that
		// index when the reply arrives.
		params.put("feed_id", adapter.getItem(position).feed_id);
		UIHelper.reqGetData(act, AddDiggBean.class, params , null, new IResponseListener() {
			
			@Override
			public void onSuccess(Object object) {
				AddDiggBean addDiggBean = (AddDiggBean) object;
				// Only status 1 changes local state; any other reply leaves the item as it is.
				if (addDiggBean.status == 1) {
					act.showToast("点赞成功");
					WeiboListItem weiboListItem = adapter.getItem(position);
					weiboListItem.is_digg = "1";
					// digg_count is a string: "5" becomes "6"; a non-numeric value makes parseInt
					// throw NumberFormatException.
					weiboListItem.digg_count = (Integer.parseInt(weiboListItem.digg_count)+1) + "";
					adapter.notifyDataSetChanged();
					
					// The cached row at the same index gets the item's new JSON, which relies on
					// the cache and the adapter sharing one order.
					if (weiboDaoList != null && weiboDaoList.size() > position) {
						weiboDaoList.get(position).setJson(gson.toJson(weiboListItem));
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
	/**
	 * 取消赞
	 */
	protected void delDigg(final int position) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("feed_id", adapter.getItem(position).feed_id);
		UIHelper.reqGetData(act, DelDiggBean.class, params , null, new IResponseListener() {
			
			@Override
			public void onSuccess(Object object) {
				DelDiggBean delDiggBean = (DelDiggBean) object;
				if (delDiggBean.status == 1) {
					act.showToast("取消点赞");
					WeiboListItem weiboListItem = adapter.getItem(position);
					weiboListItem.is_digg = "0";
					// Mirrors addDigg: "6" becomes "5".
					weiboListItem.digg_count = (Integer.parseInt(weiboListItem.digg_count)-1) + "";
					adapter.notifyDataSetChanged();
					
					if (weiboDaoList != null && weiboDaoList.size() > position) {
						weiboDaoList.get(position).setJson(gson.toJson(weiboListItem));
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
		UIHelper.reqGetData(act, DoFavoriteBean.class, params , null, new IResponseListener() {
			
			@Override
			public void onSuccess(Object object) {
				DoFavoriteBean doFavoriteBean = (DoFavoriteBean) object;
				if (doFavoriteBean.status == 1) {
					act.showToast("收藏成功");
					WeiboListItem weiboListItem = adapter.getItem(position);
					if (weiboListItem.iscoll == null) {// 没有收藏信息的微博在此补上
						weiboListItem.iscoll = new IsCollItem();
					}
					// Only the flag changes; the item is then re-serialised whole into the cache
					// row below.
					weiboListItem.iscoll.colled = "1";
					adapter.notifyDataSetChanged();
					if (weiboDaoList != null && weiboDaoList.size() > position) {
						weiboDaoList.get(position).setJson(gson.toJson(weiboListItem));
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
		UIHelper.reqGetData(act, DoUnFavoriteBean.class, params , null, new IResponseListener() {
			
			@Override
			public void onSuccess(Object object) {
				DoUnFavoriteBean unfavoriteBean = (DoUnFavoriteBean) object;
				if (unfavoriteBean.status == 1) {
					act.showToast("取消收藏成功");
					WeiboListItem weiboListItem = adapter.getItem(position);
					// iscoll is not null on this path, because the favourite listener calls
					// doUnFavorite only when iscoll.colled is "1".
					weiboListItem.iscoll.colled = "0";
					adapter.notifyDataSetChanged();
					if (weiboDaoList != null && weiboDaoList.size() > position) {
						weiboDaoList.get(position).setJson(gson.toJson(weiboListItem));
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

	private class OnListScrollListener implements OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Stored before the image loader is paused or resumed, so isListViewFling reflects the
			// new state.
			mListScrollState = scrollState;
			switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// Image reads are paused during a fling and resumed at rest, and the redraw
					// lets rows passed during the fling request their images again.
					adapter.notifyDataSetChanged();
					ImageDownloader.setPauseImageReadTask(false);
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					ImageDownloader.setPauseImageReadTask(true);
					break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
		}

	}

	protected class OnPictureClickListener implements WeiboListAdapter.OnPictureClickListener {

		@Override
		public void onPictureClick(int position) {
			WeiboListItem status = adapter.getItem(position);
			String url = null;
			if (status.attach != null) {
				// Only the first attachment is used, at the middle size when present and at the
				// full URL otherwise.
				url = status.attach.get(0).attach_middle;
				if (url == null) {
					url = status.attach.get(0).attach_url;
				}
			}
			// For a repost, the reposted post's first picture replaces the one chosen above.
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
			Intent intent = new Intent(act, ImageViewActivity.class);
			intent.putStringArrayListExtra("urls", urls);
			startDefaultActivity(intent);
			// Uses zoom_enter for the new screen and no exit animation.
			act.overridePendingTransition(R.anim.zoom_enter, 0);
		}
	}
	
	protected class OnMultiPictureClickListener implements WeiboListAdapter.OnMultiPictureClickListener {
		
		@Override
		public void onMultiPictureClick(int position, int picIndex) {
			WeiboListItem status = adapter.getItem(position);
			// The post's own picture URLs come first, then the reposted post's, and picIndex is
			// passed as the start position in that combined list.
			ArrayList<String> urls = new ArrayList<String>();
			if (status.attach != null) {
				for (AttachItem item : status.attach) {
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
			Intent intent = new Intent(act, ImageViewActivity.class);
			intent.putStringArrayListExtra("urls", urls);
			intent.putExtra("position", picIndex);
			startDefaultActivity(intent);
			act.overridePendingTransition(R.anim.zoom_enter, 0);
		}
	}
}
