/*
 * Shows a feed of posts in a pull-to-refresh list and pages it through UIHelper.reqGetData. A
 * refresh sends the head item's feed_id as firstId and a load-more sends the tail item's feed_id
 * as lastId. Two tab buttons switch the feed type between 5 and 0, clear the adapter and reload.
 * Items are also stored as JSON in WeiboDao rows (type 0, current uid) through FinalDb.
 * weiboDaoList mirrors those rows by index, so a change to adapter item i (like, favourite,
 * comment or repost count) is written to row i. Background threads rebuild the rows from a
 * snapshot of the adapter list and then reassign the volatile weiboDaoList, so the UI thread can
 * see it as null or shorter than the adapter, and every index use checks the size first.
 */
package com.game.sns.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sns.BaseFragment;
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
import com.game.sns.bean.FollowState;
import com.game.sns.bean.IsCollItem;
import com.game.sns.bean.WeiboBean;
import com.game.sns.bean.WeiboListItem;
import com.game.sns.concurrency.ImageDownloader;
import com.game.sns.dao.WeiboDao;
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

public class WeiboFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * Created in initView and used for every cache read, write and delete; it stays null until the
	 * view is first built.
	 */
	private FinalDb db;
	@ViewInject(id = R.id.listview)
	private SuperListView listview;
	@ViewInject(id = R.id.tv_tip)
	private TextView tv_tip;
	/**
	 * Rows of the cache in the order the database returns them, read by adapter index. It stays
	 * null until a background reload finishes, and it is reassigned from other threads, hence
	 * volatile.
	 */
	private volatile List<WeiboDao> weiboDaoList;
	private WeiboListAdapter adapter;
	/**
	 * Last state passed to onScrollStateChanged; isListViewFling compares it with the fling
	 * constant.
	 */
	private int mListScrollState;
	private Gson gson;
	private Button btn_dynamic;
	private Button btn_attention;
	private ImageView send_weibo;
	
	/**
	 * Request codes checked in onActivityResult; the detail screen opened from forwarded content
	 * uses 3, which the switch there does not match, so that result is dropped.
	 */
	private static final int REQUEST_ZHUANFA=0;
	private static final int REQUEST_PINGLUN=1;
	private static final int REQUEST_UPDATE=2;
	/**
	 * Feed type sent with each list request: 5 for the dynamic tab (the start value) and 0 for the
	 * attention tab. Cached rows are saved with type 0 whichever tab is showing.
	 */
	private int type=5;
	private Handler handler;
	/**
	 * Set by OnListScrollListener: true when the list comes to rest, false while touch-scrolling
	 * or flinging.
	 */
	protected boolean IDLE = true;
	/**
	 * feed_id of the head item at the last refresh, or null after a tab switch or before any items
	 * exist; while it is null, no new-post tip is shown.
	 */
	private String firstId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and injected only once. On later calls it is detached from its old
		// parent if it still has one, because a view can have only one parent before it is
		// returned again.
		if(mView == null){
			mView = mInflater.inflate(R.layout.fragment_weibo,null);
			// Injection has to run before initView, because initView and the callbacks it
			// registers use the injected listview and tv_tip.
			FinalActivity.initInjectedView(this, mView);//自动注入View
			initView();
		}else if(mView.getParent() != null){
			((ViewGroup) mView.getParent()).removeView(mView);
		}
		
		return mView;
	}

	/**
	 * Wires the tab and send buttons and the list listeners, builds the adapter, then creates db,
	 * gson and handler before the first load. The adapter must exist before getData, which reads
	 * its count, and db and gson must exist before any response is handled.
	 */
	private void initView() {
		send_weibo = (ImageView) mView.findViewById(R.id.send_weibo);
		
		btn_dynamic = (Button) mView.findViewById(R.id.btn_dynamic);
		btn_attention = (Button) mView.findViewById(R.id.btn_attention);
		btn_dynamic.setOnClickListener(this);
		btn_attention.setOnClickListener(this);
		send_weibo.setOnClickListener(this);
		
		//各个界面开始刷新时调用此接口
		listview.setOnRefreshListener(new SuperListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 用于处理下拉刷新的逻辑
				System.out.println("type:" + type);
				// A pull-down refresh reloads the feed type currently selected by the tabs.
				getData(true,type);
			}
		});
		listview.setOnLoadMoreListener(new SuperListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				System.out.println("MORE");
				// Load-more uses the same type and asks for items after the current tail.
				getData(false, type);
			}
		});
		adapter = new WeiboListAdapter(act);
		initAdapter(adapter);
		db = FinalDb.create(act);
		gson = new Gson();
		handler = new Handler();
		setProgressDialog();
		getData(true,type);
		
	}

	/**
	 * Hooks every adapter callback to this fragment. The position the adapter passes is an adapter
	 * index, which is also the index into weiboDaoList.
	 */
	private void initAdapter(final WeiboListAdapter adapter) {
		adapter.setmFragment(this);
		adapter.setOnPictureClickListener(new OnPictureClickListener());
		adapter.setOnGuanZhuClickListener(new OnGuanZhuClickListener());
		adapter.setOnMultiPictureClickListener(new OnMultiPictureClickListener());
		adapter.setOnZanClickListener(new WeiboListAdapter.OnZanClickListener() {
			
			@Override
			public void OnZanClick(final int position) {
				// is_digg "1" means the post is already liked, so the tap removes the like; any
				// other value, null included, adds one.
				if ("1".equals(adapter.getItem(position).is_digg)) {
					delDigg(position);
				} else {
					addDigg(position);
				}
			}
			
		});
		adapter.setOnShoucangClickListener(new WeiboListAdapter.OnShoucangClickListener() {
			
			@Override
			public void OnShoucangClick(final int position) {
				// colled "1" means already favourited, so the tap removes it. Any other value, or no
				// favourite info, adds it.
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
				// The comment screen returns "position" and "ifShareFeed" in its result, which
				// onActivityResult passes to pinglun.
				Intent intent=new Intent(act, WriteCommentActivity.class);
				intent.putExtra("weiboListItem", adapter.getItem(position));
				intent.putExtra("position",position);
				startActivityForResult(intent, REQUEST_PINGLUN);
			}
		});
		adapter.setOnZhuanfaClickListener(new WeiboListAdapter.OnZhuanfaClickListener() {
			
			@Override
			public void OnZhuanfaClick(final int position) {
				Intent intent=new Intent(act, WriteCommentActivity.class);
				intent.putExtra("weiboListItem", adapter.getItem(position));
				// The same screen in repost mode; a RESULT_OK result goes to zhuanfa, which raises
				// the repost count.
				intent.putExtra("isZhuanfa", true);
				intent.putExtra("position",position);
				startActivityForResult(intent, REQUEST_ZHUANFA);
			}
		});
		adapter.setOnZhuanfaDataClickListener(new WeiboListAdapter.OnZhuanfaDataClickListener() {
			
			@Override
			public void OnZhuanfaDataClick(int position) {
				Intent intent = new Intent(act, WeiboDetailActivity.class);
				// The adapter gives its own index, the same as the cache index. The cached row is
				// attached only when that index is within weiboDaoList.
				if ((weiboDaoList != null)
						&& (weiboDaoList.size()> position)) {
					intent.putExtra("dao",
							(Serializable) weiboDaoList
									.get(position));
				}
				intent.putExtra("weiboListItem", adapter.getItem(position));
				intent.putExtra("position", position);
				intent.putExtra("isComment", true);
				startActivityForResult(intent, 3);
			}
		});
		adapter.setOnAvatarClickListener(new WeiboListAdapter.OnAvatarClickListener() {
			
			@Override
			public void onAvatarClick(int position) {
				// Opens the profile of the post's author by uid.
				Intent intent=new Intent(act, FriendInfoActivity.class);
				intent.putExtra("uid", adapter.getItem(position).uid);
				startActivity(intent);
			}
		});
		listview.setAdapter(adapter);
		// The scroll listener pauses image reads while flinging and redraws the list when it
		// stops.
		listview.setOnScrollListener(new OnListScrollListener());
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is one higher than the adapter index, so it is shifted down by
				// one: tapping list position 1 opens adapter item 0 and cache row 0.
				Intent intent = new Intent(act, WeiboDetailActivity.class);
				if ((weiboDaoList != null)
						&& (weiboDaoList.size() > (position - 1))) {
					intent.putExtra("dao",
							(Serializable) weiboDaoList.get(position - 1));
				}
				intent.putExtra("weiboListItem", adapter.getItem(position - 1));
				intent.putExtra("position", position - 1);
				// The detail screen can send back an edited item, which update puts in place at
				// the same position.
				startActivityForResult(intent, REQUEST_UPDATE);
			}
		});
	}
	/**
	 * On any message it saves each WeiboDao in weiboDaoList, so it needs that list to be non-null
	 * when a message arrives.
	 */
	private Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			for (WeiboDao weiboDao : weiboDaoList) {
				db.save(weiboDao);
			}
		};
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are handled only when the screen returned data and RESULT_OK. A missing
		// "position" extra falls back to 0, and "ifShareFeed" is used only for comments.
		if(data !=null && resultCode == act.RESULT_OK){
			final int position=data.getIntExtra("position", 0);
			final boolean ifShareFeed=data.getBooleanExtra("ifShareFeed", false);
			switch (requestCode) {
			case REQUEST_PINGLUN:
				pinglun(position, ifShareFeed);
				break;
			case REQUEST_UPDATE:
				update(data);
				break;
			case REQUEST_ZHUANFA:
				zhuanfa(position);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Replaces the adapter item at the returned position with the item from the detail screen. A
	 * null item leaves the list unchanged, and the cache is not touched here.
	 */
	private void update(Intent data) {
		final int position=data.getIntExtra("position", 0);
		final WeiboListItem weiboListItem=(WeiboListItem)data.getSerializableExtra("weiboListItem");
		if(weiboListItem!=null){
			adapter.setItem(position, weiboListItem);
		}
	}

	/**
	 * Adds one to the repost count, which is held as a string: "4" becomes "5". A count that is
	 * not a number makes parseInt throw. The matching cache row is then rewritten and the list
	 * asked to refresh.
	 */
	private void zhuanfa(int position) {
		WeiboListItem item=adapterGetItem(position);
		item.repost_count = (Integer.parseInt(item.repost_count) + 1)+"";
		adapter.notifyDataSetChanged();
		// The cached row is rewritten only when the position exists in weiboDaoList, which may be
		// shorter than the adapter or not loaded yet.
		if (weiboDaoList != null && position < weiboDaoList.size()) {
			weiboDaoList.get(position).setJson(gson.toJson(item));
			db.update(weiboDaoList.get(position));
		}
		listview.refresh();
	}

	/**
	 * The comment count has already been raised by adapterGetItemForUpdate; the cache row is
	 * rewritten with it, and the list refreshes only when the comment was also shared as a new
	 * post.
	 */
	private void pinglun(int position, boolean ifShareFeed) {
		WeiboListItem item=adapterGetItemForUpdate(position);
		if (weiboDaoList != null && position < weiboDaoList.size()) {
			weiboDaoList.get(position).setJson(gson.toJson(item));
			db.update(weiboDaoList.get(position));
		}
		if (ifShareFeed) {
			listview.refresh();
		}
	}
	
	//评论数加一并刷新列表，返回该条微博
	private WeiboListItem adapterGetItemForUpdate(int position) {
		WeiboListItem item=adapterGetItem(position);
		item.comment_count = (Integer.parseInt(item.comment_count) + 1)+"";
		adapter.notifyDataSetChanged();
		return item;
	}
	
	/**
	 * True only while the last reported scroll state is a fling.
	 */
	public boolean isListViewFling() {
		return (mListScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
	}
	
	//获取微博数据
	private void getData(final boolean isRefresh,final int type){
		// Picks the paging cursor from the adapter. With items present, a refresh sends the head
		// item's feed_id as firstId and also stores it in the field, while a load-more sends the
		// tail's feed_id as lastId. With an empty adapter, no cursor is sent and the first page is
		// requested. For example, items with ids 90..71 give firstId 90 on refresh and lastId 71
		// on load-more.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		if(adapter.getCount() > 0){
			if(isRefresh){
				firstId = adapter.getItem(0).feed_id;
				params.put("firstId", firstId);
			}else{
				String lastId = adapter.getItem(adapter.getCount() - 1).feed_id;
				params.put("lastId", lastId);
			}
		}
		UIHelper.reqGetData(act, WeiboBean.class, params, type, new IResponseListener() {
			
			@Override
			public void onSuccess(Object response) {
				WeiboBean data = (WeiboBean)response;
				// data.data must be present in every response; only the weibolist inside it may be
				// null or empty, and in that case nothing is changed.
				final List<WeiboListItem> list = data.data.weibolist;
				//如果刷新数据时获取到了微博数据
				if(list != null && list.size()>0){
					//如果是刷新获取的数据，清除去掉旧数据，加入新数据
					if(isRefresh){
						// A refresh puts the new items at the head of the adapter, then the cached
						// type 0 rows for this uid are deleted so the background thread can
						// rewrite them from a copy of the whole adapter list.
						adapter.addAllFirst(list);
						try {
							if(db != null){
								db.deleteByWhere(WeiboDao.class, "type=0 and uid=" + mApplication.uid);
							}
						} catch (Exception e) {
							System.out.println("db error");
						}
						
						//异步执行，将list存入数据库
						final List<WeiboListItem> weibolist = new ArrayList<WeiboListItem>(adapter.getList());
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// Runs off the UI thread on the snapshot, so later changes to the
								// adapter do not affect what is saved. Each item becomes one new
								// type 0 row for the current uid.
								for (int i = 0; i < weibolist.size(); i++) {
									WeiboDao dao =new WeiboDao();
									dao.setJson(gson.toJson(weibolist.get(i)));
									dao.setType(0);
									dao.setUid(mApplication.uid);
									db.save(dao);
								}
								try {
									if(db != null){
										// Reloading after the saves gives weiboDaoList the new
										// rows, so later edits by index hit them; if the query
										// fails, the old list is kept.
										weiboDaoList = db.findAllByWhere(WeiboDao.class, "type=0 and uid=" + mApplication.uid);
									}
								} catch (Exception e) {
									System.out.println("db error");
								}
								
							}
						}).start();
						
						//设置新微博提示的内容
						if(firstId != null){
							// Shows how many posts this response added, such as "3条新微博" for three,
							// and hides the tip 3000 ms later through the main-thread handler.
							tv_tip.setText(list.size()+"条新微博");
							tv_tip.setVisibility(View.VISIBLE);
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									tv_tip.setVisibility(View.GONE);
								}
							}, 3000);
						}
						
					}else{
						//不刷新，添加到末尾
						adapter.addAll(list);
						// Appended items are cached only while the adapter holds at most 20 after
						// the append: 10 + 10 = 20 saves the new ten, 20 + 10 = 30 saves none.
						// weiboDaoList is not reloaded here, so the new rows are not in it until a
						// later rebuild.
						if(adapter.getCount() <= 20){
							for (WeiboListItem item : list) {
								WeiboDao dao =new WeiboDao();
								dao.setJson(gson.toJson(item));
								dao.setType(0);
								dao.setUid(mApplication.uid);
								db.save(dao);
							}
						}
					}
					
					// The adapter type is set only when the response holds at least one item. An
					// empty or null list leaves it unchanged.
					adapter.setType(type);
				}
			}
			
			@Override
			public void onReqStart() {
				
			}
			
			@Override
			public void onFinish() {
				// Closes the progress dialog, stops both the refresh and load-more indicators, and
				// redraws the list.
				removeProgressDialog();
				listview.finishRefresh();
				listview.finishLoadMore();
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(Object error) {
				
			}
		});
	}
	
	private WeiboListItem adapterGetItem(int position) {
		return adapter.getItem(position);
	}
	
	//获取adapter持有的微博列表
	private List<WeiboListItem> getWeiboList() {
		return adapter.getList();
	}
	
	/**
	 * Sends the post's feed_id to like it. Only status 1 changes anything: the item is marked
	 * liked and its count goes up by one ("12" becomes "13"), the matching cache row is updated,
	 * and then the whole cache is rebuilt. Any other status leaves the item as it was, with no
	 * message.
	 */
	protected void addDigg(final int position) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("feed_id", adapter.getItem(position).feed_id);
		UIHelper.reqGetData(act, AddDiggBean.class, params, null, new IResponseListener() {
			
			@Override
			public void onSuccess(Object response) {
				AddDiggBean bean = (AddDiggBean)response;
				if(bean.status == 1){
					act.showToast("点赞成功");
					WeiboListItem item = adapterGetItem(position);
					item.is_digg = "1";
					item.digg_count=(Integer.parseInt(item.digg_count) + 1)+"";
					adapter.notifyDataSetChanged();
					if (weiboDaoList != null && position < weiboDaoList.size()) {
						weiboDaoList.get(position).setJson(gson.toJson(item));
						db.update(weiboDaoList.get(position));
					}
					// Replaces the type 0 rows for the current uid with every adapter item on a
					// background thread, then reloads weiboDaoList so the cached indices follow.
					final List<WeiboListItem> weibolist = new ArrayList<WeiboListItem>(adapter.getList());
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							db.deleteByWhere(WeiboDao.class, "type=0 and uid=" + mApplication.uid);
							for (WeiboListItem item : weibolist) {
								WeiboDao dao = new WeiboDao();
								dao.setJson(gson.toJson(item));
								dao.setType(0);
								dao.setUid(mApplication.uid);
								db.save(dao);
							}
							weiboDaoList = db.findAllByWhere(WeiboDao.class, "type=0 and uid=" + mApplication.uid);
						}
					}).start();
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
	 * Mirror of addDigg: on status 1 the item is marked not liked, its count goes down by one ("1"
	 * becomes "0"), and the cache is updated and rebuilt in the same way.
	 */
	protected void delDigg(final int position) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("feed_id", adapter.getItem(position).feed_id);
		UIHelper.reqGetData(act, DelDiggBean.class, params, null, new IResponseListener() {
			
			@Override
			public void onSuccess(Object response) {
				DelDiggBean bean = (DelDiggBean)response;
				if(bean.status == 1){
					act.showToast("取消点赞");
					WeiboListItem item = adapter.getItem(position);
					item.is_digg = "0";
					item.digg_count=(Integer.parseInt(item.digg_count) - 1)+"";
					adapter.notifyDataSetChanged();
					if (weiboDaoList != null && position < weiboDaoList.size()) {
						weiboDaoList.get(position).setJson(gson.toJson(item));
						db.update(weiboDaoList.get(position));
					}
					// Snapshot taken on the UI thread, so the thread below deletes the type 0 rows
					// for this uid, saves one row per snapshot item, and reloads weiboDaoList.
					final List<WeiboListItem> weibolist = new ArrayList<WeiboListItem>(adapter.getList());
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							db.deleteByWhere(WeiboDao.class, "type=0 and uid=" + mApplication.uid);
							for (WeiboListItem item : weibolist) {
								WeiboDao dao = new WeiboDao();
								dao.setJson(gson.toJson(item));
								dao.setType(0);
								dao.setUid(mApplication.uid);
								db.save(dao);
							}
							weiboDaoList = db.findAllByWhere(WeiboDao.class, "type=0 and uid=" + mApplication.uid);
						}
					}).start();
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
	 * On status 1 the post is marked as favourited (colled "1"), then the cache row is updated and
	 * the whole cache rebuilt as in addDigg.
	 */
	protected void doFavorite(final int position) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("feed_id", adapter.getItem(position).feed_id);
		UIHelper.reqGetData(act, DoFavoriteBean.class, params, null, new IResponseListener() {
			
			@Override
			public void onSuccess(Object response) {
				DoFavoriteBean bean = (DoFavoriteBean)response;
				if(bean.status == 1){
					act.showToast("收藏成功");
					WeiboListItem item = adapterGetItem(position);
					if (item.iscoll == null) {// 没有收藏信息的微博在此补上
						item.iscoll = new IsCollItem();
					}
					item.iscoll.colled ="1";
					adapter.notifyDataSetChanged();
					if (weiboDaoList != null && position < weiboDaoList.size()) {
						weiboDaoList.get(position).setJson(gson.toJson(item));
						db.update(weiboDaoList.get(position));
					}
					final List<WeiboListItem> weibolist = new ArrayList<WeiboListItem>(adapter.getList());
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							db.deleteByWhere(WeiboDao.class, "type=0 and uid=" + mApplication.uid);
							for (WeiboListItem item : weibolist) {
								WeiboDao dao = new WeiboDao();
								dao.setJson(gson.toJson(item));
								dao.setType(0);
								dao.setUid(mApplication.uid);
								db.save(dao);
							}
							weiboDaoList = db.findAllByWhere(WeiboDao.class, "type=0 and uid=" + mApplication.uid);
						}
					}).start();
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
	 * Reached from the favourite tap only when iscoll is non-null and colled is "1", which is why
	 * iscoll is written below without a null check.
	 */
	protected void doUnFavorite(final int position) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("feed_id", adapter.getItem(position).feed_id);
		UIHelper.reqGetData(act, DoUnFavoriteBean.class, params, null, new IResponseListener() {
			
			@Override
			public void onSuccess(Object response) {
				DoUnFavoriteBean bean = (DoUnFavoriteBean)response;
				if(bean.status == 1){
					act.showToast("取消收藏成功");
					WeiboListItem item = adapterGetItem(position);
					item.iscoll.colled = "0";
					adapter.notifyDataSetChanged();
					if (weiboDaoList != null && position < weiboDaoList.size()) {
						weiboDaoList.get(position).setJson(gson.toJson(item));
						db.update(weiboDaoList.get(position));
					}
					// Same rebuild as in doFavorite, now holding colled "0" for this post.
					final List<WeiboListItem> weibolist = new ArrayList<WeiboListItem>(adapter.getList());
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							db.deleteByWhere(WeiboDao.class, "type=0 and uid=" + mApplication.uid);
							for (WeiboListItem item : weibolist) {
								WeiboDao dao = new WeiboDao();
								dao.setJson(gson.toJson(item));
								dao.setType(0);
								dao.setUid(mApplication.uid);
								db.save(dao);
							}
							weiboDaoList = db.findAllByWhere(WeiboDao.class, "type=0 and uid=" + mApplication.uid);
						}
					}).start();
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
	@Override
	public void onClick(View v) {
		// Both tabs do the same steps with the colours swapped. Clearing the adapter first makes
		// getData send no cursor, and clearing firstId stops the new-post tip for this first load.
		switch (v.getId()) {
		case R.id.btn_dynamic:
			setProgressDialog();
			btn_dynamic.setBackgroundResource(R.color.transparent);
			btn_dynamic.setTextColor(act.getResources().getColor(R.color.white));
			btn_attention.setBackgroundResource(R.color.top_line);
			btn_attention.setTextColor(act.getResources().getColor(R.color.top_tv));
			adapter.clear();
			firstId = null;
			adapter.notifyDataSetChanged();
			type = 5;
			getData(true,type);
			break;
		case R.id.btn_attention:
			setProgressDialog();
			btn_attention.setBackgroundResource(R.color.transparent);
			btn_attention.setTextColor(act.getResources().getColor(R.color.white));
			btn_dynamic.setBackgroundResource(R.color.top_line);
			btn_dynamic.setTextColor(act.getResources().getColor(R.color.top_tv));
			adapter.clear();
			firstId = null;
			adapter.notifyDataSetChanged();
			type = 0;
			getData(true,type);
			break;
		case R.id.send_weibo:
			// Opens the quick-post screen through the host activity instead of starting a new
			// activity.
			QuickSendMsgFragment2 thirdFragment=new QuickSendMsgFragment2();
			act.goToFragment(thirdFragment);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Follows the author of the tapped post, sent as fid. On status 1, every loaded item whose uid
	 * equals that author's uid gets following 1, not only the tapped one. Otherwise the server's
	 * info text is shown. The cache is not updated here.
	 */
	protected class OnGuanZhuClickListener implements WeiboListAdapter.OnGuanZhuClickListener{

		@Override
		public void onGuanZhuClick(final int position) {
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			params.put("fid", adapterGetItem(position).uid);
			UIHelper.reqGetData(act, FollowState.class, params, null, new IResponseListener() {
				
				@Override
				public void onSuccess(Object response) {
					FollowState bean = (FollowState)response;
					if(bean.status == 1){
						for (int i = 0; i < getWeiboList().size(); i++) {
							// equals is called on each item's uid, so every loaded item needs a
							// non-null uid.
							if (getWeiboList().get(i).uid.equals(adapterGetItem(position).uid)) {
								adapterGetItem(i).following = 1;
								adapter.setItem(i, adapterGetItem(i));
							}
						}
						act.showToast("关注成功");
						adapter.notifyDataSetChanged();
					}else{
						act.showToast(bean.info);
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
	}
	
	/**
	 * A fling pauses ImageDownloader reads and a return to idle resumes them and redraws the list,
	 * so images skipped during the fling get loaded. A touch scroll changes only IDLE.
	 */
	private class OnListScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			mListScrollState = scrollState;
			switch (scrollState) {
			case SCROLL_STATE_IDLE:
				IDLE = true;
				adapter.notifyDataSetChanged();
				
				ImageDownloader.setPauseImageReadTask(false);
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				IDLE = false;
				break;
			case SCROLL_STATE_FLING:
				IDLE = false;
				ImageDownloader.setPauseImageReadTask(true);
				break;
			}
		}
	}
	
	/**
	 * Shows one image: the first attachment's middle URL, or its attach_url if there is none. For
	 * a repost with forwarded data, the forwarded post's first attachment replaces it. With no
	 * attachment either way, a single null URL is passed on.
	 */
	protected class OnPictureClickListener implements WeiboListAdapter.OnPictureClickListener {

		@Override
		public void onPictureClick(final int position) {
			WeiboListItem status=adapterGetItem(position);
			String url = null;
			if (status.attach!=null) {
				url=status.attach.get(0).attach_middle;
				if (url==null) {
					url=status.attach.get(0).attach_url; 
				}
			}
			if("1".equals(status.is_repost)){
				if (status.transpond_data!=null) {
					url=status.transpond_data.attach.get(0).attach_middle;
					if (url==null) {
						url=status.transpond_data.attach.get(0).attach_url;
					}
				}
			}
			ArrayList<String> urls = new ArrayList<String>();
			urls.add(url); 
			Intent intent = new Intent(act, ImageViewActivity.class);
			intent.putStringArrayListExtra("urls", urls);
			startDefaultActivity(intent);
			// The viewer opens with the zoom animation and no exit animation for this screen.
			act.overridePendingTransition(R.anim.zoom_enter, 0);
		}
	}
	
	/**
	 * Opens the viewer with every image URL: the post's own attachments first, then a repost's
	 * forwarded ones, each using attach_middle or else attach_url. picIndex is passed as the start
	 * position in this combined list; with 2 own and 3 forwarded images, index 2 is the first
	 * forwarded one.
	 */
	protected class OnMultiPictureClickListener implements WeiboListAdapter.OnMultiPictureClickListener,adapteGetItem {
		
		public OnMultiPictureClickListener(){
		}

		@Override
		public void onMultiPictureClick(final int position,final int picIndex) {
			WeiboListItem status=adapterGetItem(position);
			ArrayList<String> urls = new ArrayList<String>();
			String url;
			if (status.attach!=null) {
				for (AttachItem item : status.attach) {
					url=item.attach_middle;
					if (url==null) {
						url=item.attach_url;
					}
					urls.add(url);
				}
			}
			if ("1".equals(status.is_repost)&&status.transpond_data!=null) {
				for (AttachItem item : status.transpond_data.attach) {
					url=item.attach_middle;
					if (url==null) {
						url=item.attach_url;
					}
					urls.add(url);
				}
			}
			Intent intent = new Intent(act, ImageViewActivity.class);
			intent.putStringArrayListExtra("urls", urls);
			// The viewer receives picIndex unchanged, so it must index the combined list built
			// above.
			intent.putExtra("position", picIndex);
			startDefaultActivity(intent);
			act.overridePendingTransition(R.anim.zoom_enter, 0);
		}
	}

}
