/*
 * Shows the messages of one conversation, whose list_id, type, other-party uid and name come from
 * the starting intent, and lets the user reply or delete the whole conversation. initView sets up
 * a SuperListView whose refresh and load-more listeners call requestGetMsg, which fetches pages of
 * count messages by list_id and type and either replaces or appends to the adapter. Reply, and a
 * tap on any message, open PrivateMsgSendActivity with the same uid, list_id and name. Delete
 * confirms in a dialog, posts the list_id, and closes the screen on success.
 */
package com.game.sns.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.bean.BaseBean;
import com.game.sns.bean.PrivateMsgInfoBean;
import com.game.sns.utils.ImageLoaderUtil;
import com.game.sns.utils.TextUtils;
import com.game.sns.view.SuperListView;
import com.game.sns.volley.IResponseListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 私信详情
 * 
 */
public class PrivateMsgInfoListActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.listview) private SuperListView listview;
	@ViewInject(id = R.id.layout_reply) private LinearLayout layout_reply;
	@ViewInject(id = R.id.layout_delete) private LinearLayout layout_delete;

	private ListAdapter adapter;

	/**
	 * Extras read in onCreate; the ints default to 0 and name to null when the intent lacks them,
	 * and all are passed unchanged to the server or to PrivateMsgSendActivity.
	 */
	private int list_id;
	private int type;
	private int uid;
	private String name;

	/**
	 * Mode of the latest requestGetMsg call, read by its callbacks to choose between replacing and
	 * appending.
	 */
	private boolean isRefresh = true;
	/**
	 * Next page to request; requestGetMsg sends it and then increments it.
	 */
	private int pageNum = 1;
	private int count = 10;

	/**
	 * The extras are read before initView because initView uses name for the title and starts the
	 * first request, which sends list_id and type.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_private_msg_info);
		FinalActivity.initInjectedView(this);
		list_id = getIntent().getIntExtra("list_id", 0);
		type = getIntent().getIntExtra("type", 0);
		uid = getIntent().getIntExtra("uid", 0);
		name = getIntent().getStringExtra("name");
		initView();
		layout_reply.setOnClickListener(this);
		layout_delete.setOnClickListener(this);
	}

	/**
	 * Handles both bottom buttons; this one listener is registered on layout_reply and
	 * layout_delete in onCreate.
	 */
	@Override public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.layout_delete:
			showDialog("提示", "是否删除私信", new DialogInterface.OnClickListener() {

				@Override public void onClick(DialogInterface arg0, int arg1) {
					delPrivateMsg();
					arg0.dismiss();
				}
			});
			break;
		case R.id.layout_reply:
			Intent intent = new Intent(this, PrivateMsgSendActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("list_id", list_id);
			intent.putExtra("name", name);
			// The row tap in the adapter starts PrivateMsgSendActivity with these same extras,
			// page 2 included.
			intent.putExtra("page", 2);
			startActivity(intent);
			break;
		}
	}

	private void initView() {
		mTitleBar.setTitleText(name);
		mTitleBar.setLogo(R.drawable.selector_back_btn);

		adapter = new ListAdapter();
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(new SuperListView.OnRefreshListener() {

			@Override public void onRefresh() {
				requestGetMsg(true);
			}
		});
		listview.setOnLoadMoreListener(new SuperListView.OnLoadMoreListener() {

			@Override public void onLoadMore() {
				requestGetMsg(false);
			}
		});
		// Asks for a refresh right after the listeners are set, so the screen starts by loading
		// the first page.
		listview.refresh();
	}

	/**
	 * Holds the messages shown; unlike the list screen's adapter, addAll, del and clear each
	 * notify the view themselves.
	 */
	private class ListAdapter extends BaseAdapter {
		private List<PrivateMsgInfoBean.MessageInfo> listMsg = new ArrayList<PrivateMsgInfoBean.MessageInfo>();

		public void addAll(List<PrivateMsgInfoBean.MessageInfo> list) {
			listMsg.addAll(list);
			notifyDataSetChanged();
		}

		public void del(PrivateMsgInfoBean.MessageInfo beans) {
			listMsg.remove(beans);
			notifyDataSetChanged();
		}

		public void clear() {
			listMsg.clear();
			notifyDataSetChanged();
		}

		@Override public int getCount() {
			return listMsg.size();
		}

		@Override public Object getItem(int arg0) {
			return arg0;
		}

		@Override public long getItemId(int arg0) {
			return arg0;
		}

		@Override public View getView(int arg0, View view, ViewGroup arg2) {
			final PrivateMsgInfoBean.MessageInfo bean = listMsg.get(arg0);
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.item_private_msginfo, null, false);
				holder.icon = (ImageView) view.findViewById(R.id.img_icon);
				holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
				holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				holder.tv_value = (TextView) view.findViewById(R.id.tv_value);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Each message row shows its own sender's tiny avatar and name, so messages from both
			// parties appear in one list.
			ImageLoaderUtil.displayImageRound(bean.user_info.avatar_tiny, holder.icon);
			holder.tv_name.setText(bean.user_info.uname);
			holder.tv_time.setText(bean.friendlyDate);
			holder.tv_value.setText(TextUtils.addWeiboLinks(bean.content));

			view.setOnClickListener(new View.OnClickListener() {

				@Override public void onClick(View v) {
					Intent intent = new Intent(PrivateMsgInfoListActivity.this, PrivateMsgSendActivity.class);
					intent.putExtra("uid", uid);
					intent.putExtra("list_id", list_id);
					intent.putExtra("name", name);
					intent.putExtra("page", 2);
					PrivateMsgInfoListActivity.this.startActivity(intent);
				}
			});

			return view;
		}
	}

	/**
	 * Deletes the whole conversation, not a single message, by posting its list_id as ids; on
	 * success the screen closes, and onFinish removes the progress dialog in every case.
	 */
	private void delPrivateMsg() {
		showProgressDialog();
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("ids", list_id + "");
		UIHelper.reqPostData(this, BaseBean.class, params, 11, new IResponseListener() {

			@Override public void onSuccess(Object obj) {
				BaseBean bean = (BaseBean) obj;
				if (bean.status == 1) {
					showToast("删除成功");
					finish();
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
	 * Fetches one page of the conversation; isFresh true restarts at page one and replaces the
	 * rows, false appends the next page. Example: a refresh sends page=1 and leaves pageNum at 2,
	 * a load-more sends 2 and leaves 3, and if it fails pageNum goes back to 2.
	 */
	private void requestGetMsg(boolean isFresh) {
		isRefresh = isFresh;
		if (isRefresh) {
			pageNum = 1;
		}
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("page", (pageNum++) + "");
		params.put("count", count + "");
		params.put("list_id", list_id + "");
		params.put("type", type + "");
		UIHelper.reqGetData(this, PrivateMsgInfoBean.class, params, null, new IResponseListener() {

			@Override public void onSuccess(Object obj) {
				PrivateMsgInfoBean info = ((PrivateMsgInfoBean) obj);
				ArrayList<PrivateMsgInfoBean.MessageInfo> list = info.data.message.data;
				// An empty or missing page changes nothing, the load-full flag included.
				if (list != null && list.size() > 0) {
					if (isRefresh) {
						// A page shorter than count, for example 4 of 10, marks the end, while a
						// full page turns load-more back on.
						if (list.size() < count) listview.setIsLoadFull(true);
						else listview.setIsLoadFull(false);
						adapter.clear();
						adapter.addAll(list);
					} else {
						if (list.size() < count) listview.setIsLoadFull(true);
						else listview.setIsLoadFull(false);
						adapter.addAll(list);
					}
					adapter.notifyDataSetChanged();
				}
			}

			@Override public void onReqStart() {

			}

			// Ends both indicators whichever one started the request, after success and failure
			// alike.
			@Override public void onFinish() {
				listview.finishRefresh();
				listview.finishLoadMore();
			}

			@Override public void onFailure(Object arg0) {
				// a further page that failed is asked for again by the next load-more
				if (!isRefresh) pageNum--;
			}
		});
	}

	private static class ViewHolder {
		ImageView icon;
		TextView tv_name;
		TextView tv_time;
		TextView tv_value;
	}
}
