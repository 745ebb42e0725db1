/*
 * Lets the user pick a game server from a list fetched from the server and gives the choice back
 * to the caller. getData runs on start and on every pull-down refresh; it replaces listData and
 * ends the refresh indicator in onFinish. When page is 1 the adapter shifts every row down by one
 * to put a 不限 row first, and getOffset alone works out that shift for both counting and clicks. A
 * click writes serverName and serverId into the launching intent and finishes with RESULT_OK.
 */
package com.game.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.bean.GameServerBean;
import com.game.sns.view.MyListView;
import com.game.sns.view.pulltorefresh.PullToRefreshBase;
import com.game.sns.view.pulltorefresh.PullToRefreshScrollView;
import com.game.sns.volley.IResponseListener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 服务器选择 (魔兽世界 / 英雄联盟), 返回 serverName 和 serverId
 */
public class GameServerActivity extends BaseActivity {

	@ViewInject(id = R.id.listview)
	private MyListView listview;
	@ViewInject(id = R.id.ptrsv)
	private PullToRefreshScrollView ptrsv;

	/**
	 * Replaced completely by each successful reply.
	 */
	private List<GameServerBean.GetGameServerItem> listData = new ArrayList<GameServerBean.GetGameServerItem>();
	private ListAdapter adapter;
	/** 1 魔兽世界, 其他 英雄联盟 */
	private int type;
	/** 1 为找队友搜索, 第一行为"不限" */
	private int page;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_list);
		FinalActivity.initInjectedView(this);
		type = getIntent().getIntExtra("type", 0);
		page = getIntent().getIntExtra("page", 0);
		mTitleBar.setLogo(R.drawable.btn_back);
		mTitleBar.setTitleText("选择服务器");
		// Only pull-down refresh is turned on, because the list is not paged.
		ptrsv.setPullRefreshEnable(true);
		ptrsv.setPullLoadEnable(false);
		ptrsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getData();
			}
		});
		adapter = new ListAdapter();
		listview.setAdapter(adapter);
		// The dialog is shown here and not in onReqStart, so pull-down refreshes rely on the pull
		// indicator alone; onFinish removes it in both cases.
		showProgressDialog();
		getData();
	}

	private void getData() {
		// type is the bean's obj: 1 asks for the WoW realms, anything else for the LoL servers.
		UIHelper.reqGetData(this, GameServerBean.class, null, type, new IResponseListener() {

			@Override
			public void onSuccess(Object obj) {
				GameServerBean bean = (GameServerBean) obj;
				// A reply without data keeps the previous list on screen.
				if (bean.data != null) {
					listData.clear();
					listData.addAll(bean.data);
					adapter.notifyDataSetChanged();
				} else {
					showToast(bean.info);
				}
			}

			@Override
			public void onReqStart() {
			}

			@Override
			public void onFinish() {
				removeProgressDialog();
				ptrsv.onRefreshComplete();
			}

			@Override
			public void onFailure(Object obj) {
				showToast("获取服务器列表失败");
			}
		});
	}

	/** 搜索时第一行"不限"之后才是服务器 */
	private int getOffset() {
		return page == 1 ? 1 : 0;
	}

	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Example: 30 servers with page 1 give 31 rows; row 0 is 不限 and row 5 shows listData
			// index 4.
			return listData.size() + getOffset();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; code that needs the server reads listData with
			// getOffset.
			return position;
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
				convertView = mInflater.inflate(R.layout.item_location, null, false);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position < getOffset()) {
				holder.tv_name.setText("不限");
			} else {
				holder.tv_name.setText(listData.get(position - getOffset()).name);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The launching intent is reused as the result, so its own extras come back as
					// well.
					Intent intent = getIntent();
					if (position < getOffset()) {
						// 不限: an empty name clears the search filter
						intent.putExtra("serverName", "");
						intent.putExtra("serverId", "");
					} else {
						GameServerBean.GetGameServerItem item = listData.get(position - getOffset());
						intent.putExtra("serverName", item.name);
						intent.putExtra("serverId", item.id);
					}
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			return convertView;
		}
	}

	/**
	 * Keeps the row's TextView in the row's tag for recycled rows.
	 */
	private static class ViewHolder {
		TextView tv_name;
	}
}
