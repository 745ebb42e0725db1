/*
 * Shows a paged list of users with a follow toggle on each row: fans (page 0) or followed users
 * (page 1). The list belongs to the signed-in user or to the user named by the uid extra. For the
 * user's own list, rows cached in FinalDb as JSON are shown first, and the first server page
 * replaces them. Pull-to-refresh and load-more both go through requestGetContact, which runs the
 * IM check once per application before requestContact, and pageNum and isRefresh are shared
 * between those calls and their callbacks. Tapping a row opens FriendInfoActivity, and the status
 * icon sends a follow or unfollow request that updates that row in place.
 */
package com.game.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.GameApplication;
import com.game.sns.R;
import com.game.sns.RequestHelper;
import com.game.sns.UIHelper;
import com.game.sns.bean.FansBean;
import com.game.sns.bean.FollowState;
import com.game.sns.dao.FansDao;
import com.game.sns.utils.ImageLoaderUtil;
import com.game.sns.utils.StringUtils;
import com.game.sns.view.SuperListView;
import com.game.sns.volley.IResponseListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class FansListActivity extends BaseActivity {
	@ViewInject(id = R.id.listview)
	private SuperListView listview;

	private ListAdapter adapter;
	private FansBean fansBean;
	/**
	 * True for pull-to-refresh and false for load-more. It is set before each request and read
	 * again in that request's callbacks to decide whether to reset paging, clear the rows and
	 * rewrite the cache.
	 */
	private boolean isRefresh = true;
	private int page = 0;// 0-粉丝; 1-关注
	/**
	 * Next page to ask for, starting at 1. requestContact sends it and then increments it.
	 */
	private int pageNum = 1;
	/**
	 * Page size; a shorter page means fully loaded.
	 */
	private int count = 10;
	private Gson gson;
	private FinalDb db;
	/**
	 * uid extra. Empty means the viewer's own list, which is the only case read from or written to
	 * the local cache.
	 */
	private String fromUid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_fanslist);
		FinalActivity.initInjectedView(this);
		page = getIntent().getIntExtra("page", 0);
		fromUid = getIntent().getStringExtra("uid");
		db =FinalDb.create(this);
		gson = new Gson();
		initView();
	}

	private void initView() {
		if (page == 0) {
			mTitleBar.setTitleText(R.string.title_fans);
		} else {
			mTitleBar.setTitleText(R.string.title_attention);
		}
		mTitleBar.setLogo(R.drawable.selector_back_btn);

		adapter = new ListAdapter();
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(new SuperListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefresh = true;
				requestGetContact();
			}
		});
		listview.setOnLoadMoreListener(new SuperListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				isRefresh = false;
				requestGetContact();
			}
		});
		if (StringUtils.isEmpty(fromUid)) {
			// Cached rows are keyed by list type and the signed-in uid. A full cached page (at
			// least count rows) leaves load-more on, and fewer rows or none mark the list as fully
			// loaded.
			List<FansDao> list = db.findAllByWhere(FansDao.class, "type=" + page + " and uid =" + uid);
			if (list != null && list.size() > 0) {
				if (list.size() < count) {
					listview.setIsLoadFull(true);
				} else {
					listview.setIsLoadFull(false);
				}
				for (FansDao fansDao : list) {
					FansBean.FansData item = gson.fromJson(fansDao.getJson(), FansBean.FansData.class);
					adapter.add(item);
				}

			} else {
				listview.setIsLoadFull(true);
			}
		}
		// Asks the list to refresh after any cached rows are shown.
		listview.refresh();
	}

	/**
	 * 请求联系人
	 */
	private void requestGetContact() {
		// onFinish sets the flag and continues with requestContact, while onSuccess and onFailure
		// do nothing, so loading does not wait on the check's answer.
		if (getMyApplication().isCheckIm) {
			requestContact();
		} else {
			RequestHelper.checkIm(this, new IResponseListener() {
				@Override
				public void onSuccess(Object t) {
				}

				@Override
				public void onReqStart() {
				}

				@Override
				public void onFinish() {
					getMyApplication().isCheckIm = true;
					requestContact();
				}

				@Override
				public void onFailure(Object t) {
				}
			});
		}
	}

	private void requestContact() {
		// A refresh restarts at page 1. With count 10, a refresh sends page 1 and leaves pageNum
		// at 2, and a load-more then sends 2 and leaves 3. If that load-more fails, pageNum goes
		// back to 2.
		if (isRefresh) {
			pageNum = 1;
		}
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("page", String.valueOf(pageNum++));
		params.put("count", String.valueOf(count));
		if (!StringUtils.isEmpty(fromUid)) {
			params.put("uid", fromUid);
		}
		RequestHelper.requestGetFans(this, params, page, new IResponseListener() {
			@Override
			public void onSuccess(Object t) {
				fansBean = (FansBean) t;
				final LinkedList<FansBean.FansData> list = fansBean.data.userlist;
				// A page shorter than count, or an empty one, marks the list fully loaded. An
				// empty page adds nothing and keeps the current rows.
				if (list != null && list.size() > 0) {
					if (list.size() < count) {
						listview.setIsLoadFull(true);
					} else {
						listview.setIsLoadFull(false);
					}
					if (isRefresh) {
						adapter.clear();
						// Only the own list is cached. A background thread drops this type's rows
						// for the uid and saves each new item as JSON, so the cache holds just the
						// latest first page.
						if (StringUtils.isEmpty(fromUid)){
							new Thread(new Runnable() {
								@Override
								public void run() {
									db.deleteByWhere(FansDao.class, "type=" + page + " and uid = "
											+ uid);
									for (FansBean.FansData item : list) {
										FansDao dao = new FansDao();
										dao.setJson(gson.toJson(item));
										dao.setType(page);
										dao.setUid(uid);
										db.save(dao);
									}
								}
							}).start();
						}
					}
					adapter.addAll(list);
				}else{
					listview.setIsLoadFull(true);
				}
			}

			@Override
			public void onReqStart() {
			}

			@Override
			public void onFinish() {
				// Both indicators are closed because the same callback serves refresh and
				// load-more.
				listview.finishRefresh();
				listview.finishLoadMore();
			}

			@Override
			public void onFailure(Object t) {
				// A failed load-more asks for the same page next time.
				if (!isRefresh) {
					pageNum--;
				}
			}
		});
	}

	private class ListAdapter extends BaseAdapter {
		/**
		 * Rows in display order. The positions passed to updateData and guanzhuQequest index into
		 * this list.
		 */
		private List<FansBean.FansData> listFans = new ArrayList<FansBean.FansData>();

		public void addAll(List<FansBean.FansData> list) {
			listFans.addAll(list);
			notifyDataSetChanged();
		}

		public void updateData(int pos, FansBean.FansData data) {
			listFans.set(pos, data);
			notifyDataSetChanged();
		}

		public void add(FansBean.FansData data) {
			listFans.add(data);
			notifyDataSetChanged();
		}

		public void clear() {
			listFans.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return listFans.size();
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
			ViewHolder holder;
			final FansBean.FansInfo bean = listFans.get(position).user;
			final FollowState.FollowStateData state = bean.follow_state;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_fans, null, false);
				holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
				holder.img_status = (ImageView) convertView.findViewById(R.id.img_status);
				holder.img_status_label = (TextView) convertView.findViewById(R.id.img_status_label);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_qianming = (TextView) convertView.findViewById(R.id.tv_qianming);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageLoaderUtil.displayImageRound(bean.avatar_small, holder.icon);
			holder.tv_name.setText(bean.uname);
			holder.tv_qianming.setText(bean.intro);
			// Icon and label follow the pair (follower, following). Both at 1 shows mutual,
			// following 1 alone shows cancel, and following 0 shows follow whatever follower is.
			if (state.follower == 1 && state.following == 1) {
				holder.img_status.setImageResource(R.drawable.selector_follow_xianghuguanzhu);
				holder.img_status_label.setText(R.string.label_selector_follow_xianghuguanzhu);
			} else if (state.follower == 0 && state.following == 0) {
				holder.img_status.setImageResource(R.drawable.selector_follow_guanzhu);
				holder.img_status_label.setText(R.string.label_selector_follow_guanzhu);
			} else if (state.follower == 1 && state.following == 0) {
				holder.img_status.setImageResource(R.drawable.selector_follow_guanzhu);
				holder.img_status_label.setText(R.string.label_selector_follow_guanzhu);
			} else if (state.follower == 0 && state.following == 1) {
				holder.img_status.setImageResource(R.drawable.selector_follow_quxiao);
				holder.img_status_label.setText(R.string.label_selector_follow_quxiao);
			}
			// Listeners are set on every bind, so a recycled view acts on the row it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(FansListActivity.this, FriendInfoActivity.class);
					intent.putExtra("uid", String.valueOf(bean.uid));
					startActivity(intent);
				}
			});
			holder.img_status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The request type depends only on following: 1 sends type 2 (unfollow) and 0
					// sends type 1 (follow).
					if (state.follower == 1 && state.following == 1) {
						guanzhuQequest(listFans.get(position), 2, position);
					} else if (state.follower == 0 && state.following == 0) {
						guanzhuQequest(listFans.get(position), 1, position);
					} else if (state.follower == 1 && state.following == 0) {
						guanzhuQequest(listFans.get(position), 1, position);
					} else if (state.follower == 0 && state.following == 1) {
						guanzhuQequest(listFans.get(position), 2, position);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * 关注请求,type:1-关注,2-取消关注
	 */
	private void guanzhuQequest(final FansBean.FansData info, int type, final int pos) {
		showProgressDialog();
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("fid", String.valueOf(info.user.uid));
		// The reply is a raw JSON string. With status 1, data holds the new follow state.
		// Otherwise data is an error text shown as is, with a fallback text when it is empty. A
		// parse error is only printed.
		UIHelper.reqStringData(this, FollowState.class, params, type, new IResponseListener() {
			@Override
			public void onSuccess(Object t) {
				String value = (String) t;
				JSONObject allRresult;
				try {
					allRresult = new JSONObject(value);
					int status = allRresult.getInt("status");
					String data = allRresult.getString("data");
					if (status == 1) {
						FollowState.FollowStateData state = GameApplication.getInstance().getGson()
								.fromJson(data, FollowState.FollowStateData.class);
						// The new state replaces the row at pos, so its icon and button action
						// change on the next draw. The toast is chosen by the new following value.
						info.user.follow_state = state;
						adapter.updateData(pos, info);
						adapter.notifyDataSetChanged();
						if (state.following == 0) {
							showToast("取消关注");
						} else
							showToast("关注成功");
					} else {
						showToast(StringUtils.isEmpty(data) ? "操作失败" : data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onReqStart() {

			}

			@Override
			public void onFinish() {
				removeProgressDialog();
			}

			@Override
			public void onFailure(Object t) {

			}
		});
	}

	/**
	 * Child views looked up once per inflated row and kept in its tag.
	 */
	private static class ViewHolder {
		ImageView icon;
		TextView tv_name;
		TextView tv_qianming;
		ImageView img_status;
		TextView img_status_label;
	}
}
