/*
 * Shows the logged-in user's private-message conversations in a swipeable list that loads pages
 * from the server and mirrors them in a local database. initView first fills the adapter from
 * cached JSON rows saved under the current uid, then the refresh and load-more listeners call
 * getData, which replaces the list on a refresh and appends on load-more. pageNum and count are
 * shared by getData's request and its callbacks, and the cache is rewritten after each successful
 * refresh and each successful delete. Tapping a row opens PrivateMsgInfoListActivity with the
 * conversation's id, type and the other party's uid and name, and the delete button asks for
 * confirmation before delPrivateMsg posts the request.
 */
package com.game.sns.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.GameApplication;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.bean.BaseBean;
import com.game.sns.bean.PrivateMsgBean;
import com.game.sns.dao.PrivateMsgDao;
import com.game.sns.utils.ImageLoaderUtil;
import com.game.sns.utils.TextUtils;
import com.game.sns.view.SuperListView;
import com.game.sns.view.swipelist.BaseSwipeListViewListener;
import com.game.sns.view.swipelist.SwipeListView;
import com.game.sns.volley.IResponseListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 全部私信
 * 
 */
public class PrivateMsgActivity extends BaseActivity {
	/**
	 * The injected views stay null until FinalActivity.initInjectedView runs in onCreate, so
	 * nothing may touch them before that call.
	 */
	@ViewInject(id = R.id.mSwipeListView) private SwipeListView mSwipeListView;
	@ViewInject(id = R.id.tv_tip) private TextView tv_tip;

	/**
	 * Holds the rows shown, and is also the source the cache is rewritten from after a delete.
	 */
	private MsgAdapter adapter;
	/**
	 * Number of the next page to request; getData sends it and then increments it, so after a
	 * refresh that sent page 1 it holds 2.
	 */
	private int pageNum = 1;
	/**
	 * Page size sent to the server and the threshold for the last page: a result with fewer than
	 * count rows marks the list as fully loaded.
	 */
	private int count = 10;
	/**
	 * Local store of cached conversations, one PrivateMsgDao per row holding its JSON and the
	 * owner uid.
	 */
	private FinalDb db;
	private Gson gson;

	/**
	 * The content view must be set before initInjectedView so the annotated views can be found,
	 * and db and gson must exist before initView reads the cache.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initTitleBar();
		setAbContentView(R.layout.activity_private_msg);
		FinalActivity.initInjectedView(this);
		db = FinalDb.create(this);
		gson = new Gson();
		initView();
	}

	/**
	 * Asks the list for a refresh each time the screen becomes visible, after onCreate has already
	 * shown the cached rows.
	 */
	@Override protected void onResume() {
		super.onResume();
		mSwipeListView.refresh();
	}

	private void initView() {
		mTitleBar.setTitleText("全部私信");
		mTitleBar.setLogo(R.drawable.selector_back_btn);
		// Opens ContactListActivity with the extra page set to 1.
		mTitleBar.addRightButtonView(R.drawable.selector_top_btn, "写私信").setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(PrivateMsgActivity.this, ContactListActivity.class);
				intent.putExtra("page", 1);
				PrivateMsgActivity.this.startActivity(intent);

			}
		});

		mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				Intent intent = new Intent(PrivateMsgActivity.this, PrivateMsgInfoListActivity.class);
				// The listener's position is one ahead of the adapter index, so position - 1
				// selects the tapped conversation; position 1 gives listData's first element.
				PrivateMsgBean.PrivateMsgInfo info = adapter.listData.get(position - 1);
				intent.putExtra("list_id", info.list_id);
				intent.putExtra("type", info.type);
				// the other party, by the same rule as the row's avatar and name
				intent.putExtra("uid", info.to_user_info.uid == uid ? info.last_message.user_info.uid : info.to_user_info.uid);
				intent.putExtra("name", info.to_user_info.uid == uid ? info.last_message.user_info.uname : info.to_user_info.uname);
				PrivateMsgActivity.this.startActivity(intent);
			}

			@Override public void onDismiss(int[] reverseSortedPositions) {

			}
		});
		// configure how list rows react to swipes
		mSwipeListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		mSwipeListView.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		mSwipeListView.setOffsetLeft(0f);
		mSwipeListView.setAnimationTime(0); // Animation time
		mSwipeListView.setSwipeOpenOnLongPress(false);

		mSwipeListView.setOnRefreshListener(new SuperListView.OnRefreshListener() {

			@Override public void onRefresh() {
				getData(true);
			}
		});
		mSwipeListView.setOnLoadMoreListener(new SuperListView.OnLoadMoreListener() {

			@Override public void onLoadMore() {
				getData(false);
			}
		});

		adapter = new MsgAdapter();
		mSwipeListView.setAdapter(adapter);

		// Cached rows are filtered by the current uid, so another account's rows are not shown;
		// each row's JSON is parsed back into a PrivateMsgInfo.
		List<PrivateMsgDao> list = db.findAllByWhere(PrivateMsgDao.class, "uid=" + uid);// 获取本地的数据
		if (list != null && list.size() > 0) {
			for (PrivateMsgDao dao : list) {
				PrivateMsgBean.PrivateMsgInfo bean = gson.fromJson(dao.getJson(), PrivateMsgBean.PrivateMsgInfo.class);
				adapter.add(bean);
			}
			// A cache shorter than a page means no further page.
			if (list.size() < count) mSwipeListView.setIsLoadFull(true);
			else mSwipeListView.setIsLoadFull(false);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Deletes a whole conversation on the server by its list_id, then removes it from the list and
	 * rewrites the cache from the rows that remain. The progress dialog shown here is removed in
	 * onFinish whether the request succeeds or fails.
	 */
	private void delPrivateMsg(final PrivateMsgBean.PrivateMsgInfo info, final int position) {
		showProgressDialog();
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("ids", info.list_id + "");
		UIHelper.reqPostData(this, BaseBean.class, params, 11, new IResponseListener() {

			@Override public void onSuccess(Object obj) {
				BaseBean bean = (BaseBean) obj;
				// Status 1 means success; any other status shows the server's info text, or a
				// default message when info is null.
				if (bean.status == 1) {
					adapter.del(info);
					mSwipeListView.onOpened(position, true);
					// Clears the cached table and saves every remaining adapter row as JSON under
					// the current uid, off the UI thread.
					new Thread(new Runnable() {

						@Override public void run() {
							db.deleteAll(PrivateMsgDao.class);
							for (PrivateMsgBean.PrivateMsgInfo bean : adapter.getAll()) {
								PrivateMsgDao dao = new PrivateMsgDao();
								dao.setJson(gson.toJson(bean));
								dao.setUid(uid);
								db.save(dao);
							}
							showToast("删除成功");
						}
					}).start();
				} else {
					showToast(bean.info == null ? "删除失败" : bean.info);
				}
			}

			@Override public void onReqStart() {

			}

			@Override public void onFinish() {
				removeProgressDialog();
			}

			@Override public void onFailure(Object arg0) {
				showToast("删除失败");
			}
		});
	}

	/**
	 * Requests one page of conversations; isRefresh true restarts at page one and replaces the
	 * list, false appends the next page. Example: a refresh sends page=1 and leaves pageNum at 2,
	 * and the next load-more sends page=2.
	 */
	private void getData(final boolean isRefresh) {
		if (isRefresh) {
			pageNum = 1;
		}
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("page", (pageNum++) + "");
		params.put("count", count + "");
		UIHelper.reqStringData(this, PrivateMsgBean.class, params, null, new IResponseListener() {

			@Override public void onSuccess(Object obj) {
				// Every occurrence of false in the raw text becomes null before parsing, so a
				// field the server sends as false, for example a list given as false, parses as
				// null and reaches the early return below.
				String data = ((String) obj).replace("false", "null");
				PrivateMsgBean bean = null;
				// A syntax error leaves bean null, which the check below handles.
				try {
					bean = GameApplication.getInstance().getGson().fromJson(data, PrivateMsgBean.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				// An unparseable response or an empty further page leaves the shown list and the
				// cache unchanged; an empty first page empties both.
				if (bean == null || bean.data == null || bean.data.list == null) return;
				final ArrayList<PrivateMsgBean.PrivateMsgInfo> listData = bean.data.list.data;
				// A refresh is applied even when the page is empty, so an empty server list clears
				// the shown rows and the cache.
				if (listData != null && (listData.size() > 0 || isRefresh)) {
					if (isRefresh) {
						// On a refresh, a first page shorter than count, for example 7 rows of 10,
						// marks the list as fully loaded.
						if (listData.size() < count) mSwipeListView.setIsLoadFull(true);
						adapter.clear();
						adapter.addAll(listData);
						// The cache mirrors only the first page: it is rewritten here from
						// listData and is not touched by load-more pages.
						new Thread(new Runnable() {

							@Override public void run() {
								db.deleteAll(PrivateMsgDao.class);
								for (PrivateMsgBean.PrivateMsgInfo info : listData) {
									PrivateMsgDao dao = new PrivateMsgDao();
									dao.setJson(gson.toJson(info));
									dao.setUid(uid);
									db.save(dao);
								}
							}
						}).start();
					} else {
						// A further page with fewer than count rows is the last one, so load-more
						// stops.
						if (listData.size() < count) mSwipeListView.setIsLoadFull(true);
						adapter.addAll(listData);
					}
					// add, addAll and clear do not notify the list themselves, so this call is
					// what makes the new rows visible.
					adapter.notifyDataSetChanged();
				}
			}

			@Override public void onReqStart() {

			}

			// Ends both the refresh and the load-more indicator whichever one started the request,
			// after success and failure alike.
			@Override public void onFinish() {
				mSwipeListView.finishRefresh();
				mSwipeListView.finishLoadMore();
			}

			@Override public void onFailure(Object arg0) {
				// a further page that failed is asked for again by the next load-more
				if (!isRefresh) pageNum--;
			}
		});
	}

	/**
	 * Adapter over a plain list of conversations; the activity reads listData directly for row
	 * taps and for the cache rewrite. Only del notifies the view, so callers of add, addAll and
	 * clear must call notifyDataSetChanged themselves.
	 */
	public class MsgAdapter extends BaseAdapter {

		public ArrayList<PrivateMsgBean.PrivateMsgInfo> listData = new ArrayList<PrivateMsgBean.PrivateMsgInfo>();

		public MsgAdapter() {}

		public ArrayList<PrivateMsgBean.PrivateMsgInfo> getAll() {

			return listData;
		}

		public void del(PrivateMsgBean.PrivateMsgInfo beans) {
			listData.remove(beans);
			notifyDataSetChanged();
		}

		public void addAll(List<PrivateMsgBean.PrivateMsgInfo> beans) {
			listData.addAll(beans);
		}

		public void add(PrivateMsgBean.PrivateMsgInfo beans) {
			listData.add(beans);
		}

		public void clear() {
			listData.clear();
		}

		@Override public int getCount() {
			return listData.size();
		}

		@Override public Object getItem(int position) {
			return position;
		}

		@Override public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one conversation row, reusing the ViewHolder kept in a recycled view's tag instead
		 * of finding its child views again.
		 */
		@Override public View getView(final int position, View view, ViewGroup parent) {
			final PrivateMsgBean.PrivateMsgInfo info = listData.get(position);
			ViewHolder holder;
			if (view == null) {
				view = mInflater.inflate(R.layout.item_private_msg, null, false);
				holder = new ViewHolder();
				holder.icon = (ImageView) view.findViewById(R.id.img_icon);
				holder.tv_value = (TextView) view.findViewById(R.id.tv_value);
				holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
				holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				holder.tv_add_black = (TextView) view.findViewById(R.id.tv_add_black);
				holder.tv_delete = (TextView) view.findViewById(R.id.tv_delete);
				holder.front = (RelativeLayout) view.findViewById(R.id.front);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			((SwipeListView) parent).recycle(view, position);

			String url;
			String name;
			// A conversation without to_user_info is given the logged-in profile; this changes the
			// bean itself, so later taps and cache writes see the filled value.
			if (info.to_user_info == null) {
				info.to_user_info = getMyApplication().getUserBean().data.profile;
			}
			// When the recipient is the logged-in user, the row shows the sender of the last
			// message instead, so it names the other party rather than the user.
			if (info.to_user_info.uid == getMyApplication().getUserBean().data.profile.uid) {
				url = info.last_message.user_info.avatar_small;
				name = info.last_message.user_info.uname;
			} else {
				url = info.to_user_info.avatar_small;
				name = info.to_user_info.uname;
			}
			ImageLoaderUtil.displayImageRound(url, holder.icon);
			holder.tv_value.setText(TextUtils.addWeiboLinks(info.last_message.content));
			holder.tv_name.setText(name);
			holder.tv_time.setText(info.friendlyDate);

			// Tapping the avatar opens FriendInfoActivity for the same party the row shows, with
			// the uid passed as a string.
			holder.icon.setOnClickListener(new View.OnClickListener() {

				@Override public void onClick(View v) {
					Intent intent = new Intent(PrivateMsgActivity.this, FriendInfoActivity.class);
					intent.putExtra("uid", info.to_user_info.uid == getMyApplication().getUserBean().data.profile.uid ? info.last_message.user_info.uid
							+ "" : info.to_user_info.uid + "");
					PrivateMsgActivity.this.startActivity(intent);
				}
			});

			// Opens the detail screen with the same extras as a front-view tap handled by the list
			// listener.
			view.setOnClickListener(new View.OnClickListener() {

				@Override public void onClick(View v) {
					Intent intent = new Intent(PrivateMsgActivity.this, PrivateMsgInfoListActivity.class);
					intent.putExtra("list_id", info.list_id);
					intent.putExtra("type", info.type);
					intent.putExtra("uid", info.to_user_info.uid == uid ? info.last_message.user_info.uid : info.to_user_info.uid);
					intent.putExtra("name", info.to_user_info.uid == uid ? info.last_message.user_info.uname : info.to_user_info.uname);
					PrivateMsgActivity.this.startActivity(intent);
				}
			});

			holder.tv_add_black.setOnClickListener(new View.OnClickListener() {

				@Override public void onClick(View arg0) {

				}
			});
			holder.tv_delete.setOnClickListener(new View.OnClickListener() {

				@Override public void onClick(View arg0) {
					// Deletion runs only after the user confirms in the dialog; position is this
					// row's adapter index.
					showDialog("提示", "是否删除私信", new DialogInterface.OnClickListener() {

						@Override public void onClick(DialogInterface arg0, int arg1) {
							delPrivateMsg(info, position);
							arg0.dismiss();
						}
					});
				}
			});
			return view;
		}
	}

	/**
	 * Child views of one row, stored in the row's tag by getView.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView tv_value;
		TextView tv_name;
		TextView tv_time;
		TextView tv_add_black;
		TextView tv_delete;
		RelativeLayout front;
	}
}
