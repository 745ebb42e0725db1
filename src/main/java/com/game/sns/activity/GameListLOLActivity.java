/*
 * Shows a paged list of player records returned by a search, using the query map passed in the
 * launching intent under "map". Pull-to-refresh and load-more on the SuperListView both call
 * getData. getData writes the current page number into that shared map as "p" and sends the
 * request. Its callback then replaces or appends rows in LvAdapter and flags the list as fully
 * loaded when no pages remain. Tapping a row opens GameDetailLOLActivity with that item, and
 * tapping a row's avatar opens FriendInfoActivity for the item's uid.
 */
package com.game.sns.activity;

import com.game.sns.GameApplication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.bean.GetGameBean;
import com.game.sns.bean.SearchGameBean;
import com.game.sns.utils.ImageLoaderUtil;
import com.game.sns.utils.StringUtils;
import com.game.sns.view.SuperListView;
import com.game.sns.volley.IResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GameListLOLActivity extends BaseActivity {

	@ViewInject(id = R.id.listview)
	private SuperListView listview;
	private LvAdapter adapter;
	/**
	 * Query parameters from the intent; the same map is reused for every request and its "p" entry
	 * is overwritten each time.
	 */
	private Map<String, Object> params;
	/**
	 * Number of the next page to request; it moves forward as each request is sent, not when the
	 * request succeeds.
	 */
	private int pageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.fragment_game);
		mTitleBar.setTitleText("搜索结果");
		mTitleBar.setLogo(R.drawable.selector_back_btn);
		FinalActivity.initInjectedView(this);
		params = (Map<String, Object>) getIntent().getSerializableExtra("map");
		initView();
	}

	private void initView() {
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
		adapter = new LvAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent imgIntent = new Intent(GameListLOLActivity.this, GameDetailLOLActivity.class);
				// The click position is shifted down by one before the adapter is indexed, so list
				// row 1 maps to adapter item 0.
				imgIntent.putExtra("GameItem", adapter.getItem(position - 1));
				imgIntent.putExtra("page", 1);
				startActivity(imgIntent);
			}
		});
		listview.refresh();
	}

	private void getData(final boolean isRefresh) {
		if (isRefresh) {
			pageNum = 1;
		}
		// Post-increment: the request carries the current number and pageNum moves on, e.g. after
		// a refresh "p" is "1" and pageNum becomes 2.
		params.put("p", pageNum++ + "");
		UIHelper.reqGetData(GameListLOLActivity.this, SearchGameBean.class, params, 1, new IResponseListener() {
			@Override
			public void onSuccess(Object response) {
				SearchGameBean data = (SearchGameBean) response;
				List<GetGameBean.GameItem> list = data.data.data;

				if (list != null && list.size() > 0) {
					// pageNum already points past the page just loaded. With totalPages 3, loading
					// page 3 leaves pageNum at 4, which marks the list full; loading page 2 leaves
					// it at 3, which is not greater, so more can still load.
					if (pageNum > data.data.totalPages) {
						listview.setIsLoadFull(true);
					} else {
						listview.setIsLoadFull(false);
					}
					// Rows are cleared only once new data arrives, so the old rows stay visible
					// during a refresh, and a refresh that returns an empty list leaves them in
					// place.
					if (isRefresh) {
						adapter.clear();
					}
					adapter.addAll(list);
				} else {
					// An empty or missing page is treated as the end of the data.
					listview.setIsLoadFull(true);
				}
			}

			@Override
			public void onReqStart() {

			}

			@Override
			public void onFinish() {
				// Both indicators are stopped on every finish, because the same callback serves
				// refresh and load-more.
				listview.finishRefresh();
				listview.finishLoadMore();
			}

			@Override
			public void onFailure(Object error) {
				// the page was not loaded, so the next load asks for it again
				pageNum--;
				showToast("获取数据失败，请稍后再试");
			}

		});
	}

	// listView 的适配器的实现代码
	private class LvAdapter extends BaseAdapter {
		/**
		 * Rows in display order; getCount and getItem read this list, and every mutator calls
		 * notifyDataSetChanged so the list redraws.
		 */
		private List<GetGameBean.GameItem> list = new ArrayList<GetGameBean.GameItem>();

		public void add(GetGameBean.GameItem item) {
			list.add(item);
			notifyDataSetChanged();
		}

		public int getHeroSize() {
			return list.size();
		}

		public void clear() {
			list.clear();
			notifyDataSetChanged();
		}

		public void addAll(List<GetGameBean.GameItem> items) {
			list.addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public GetGameBean.GameItem getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Views are inflated once per row and their children cached in a ViewHolder tag; a
			// reused row must have every field reset below.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_game_lol, null);
				holder.iv = (ImageView) convertView.findViewById(R.id.image);
				holder.img_lol = (ImageView) convertView.findViewById(R.id.img_lol);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_summary = (TextView) convertView.findViewById(R.id.tv_summary);
				holder.tv_mod1 = (TextView) convertView.findViewById(R.id.tv_mod1);
				holder.tv_mod2 = (TextView) convertView.findViewById(R.id.tv_mod2);
				holder.tv_paiwei1 = (TextView) convertView.findViewById(R.id.tv_paiwei1);
				holder.tv_paiwei2 = (TextView) convertView.findViewById(R.id.tv_paiwei2);
				holder.tv_level = (TextView) convertView.findViewById(R.id.tv_level);
				holder.tv_lv = (TextView) convertView.findViewById(R.id.tv_lv);
				holder.tv_servername = (TextView) convertView.findViewById(R.id.tv_servername);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final GetGameBean.GameItem item = list.get(position);
			ImageLoaderUtil.displayImageRound("http://img.lolbox.duowan.com/profileIcon/" + item.icon, holder.iv);
			if (!StringUtils.isEmpty(item.level_duo)) {
				// level_duo holds a tier name and a division separated by a pipe; the brackets
				// make the pipe literal in the regex, so "tier|division" splits into two values.
				String[] values = item.level_duo.split("[|]");
				String name = values[0];
				// a tier such as 最强王者 may come without a division part
				String level = values.length > 1 ? values[1] : "";
				// Known Chinese tier names are mapped to the folder names used in the badge image
				// path; any other name, including 最强王者, is left as it is.
				if ("黄铜".equals(name)) {
					name = "bronze";
				} else if ("白银".equals(name)) {
					name = "silver";
				} else if ("黄金".equals(name)) {
					name = "gold";
				} else if ("白金".equals(name)) {
					name = "platinum";
				} else if ("钻石".equals(name)) {
					name = "diamond";
				}
				// That tier has one fixed image and label, so no division is used for it.
				if("最强王者".equals(name)){
					holder.tv_level.setText("最强王者");
					ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/lol/theaterLevel//challenger/challenger.png",
							holder.img_lol);
				}else{
					// The label keeps the Chinese tier from values[0], while the image path uses
					// the mapped name, e.g. "黄金|3" gives the label "黄金 3" and the path gold/3.png.
					holder.tv_level.setText(values[0] + " " + level);
					ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/lol/theaterLevel/" + name + "/" + level + ".png",
							holder.img_lol);
				}
			} else {
				// A recycled row has to be cleared here, or it would show the previous item's
				// tier.
				holder.tv_level.setText("");
				holder.img_lol.setImageResource(R.color.transparent);
			}
			holder.tv_name.setText(item.username);
			holder.tv_summary.setText(item.role_summary);
			holder.tv_mod1.setText(item.victory_num1);
			holder.tv_mod2.setText(item.match_num1);
			holder.tv_paiwei1.setText(item.victory_num2);
			holder.tv_paiwei2.setText(item.match_num2);
			holder.tv_lv.setText("LV" + item.lv);
			holder.tv_servername.setText(item.servername);
			holder.tv_time.setText(item.lasttime);
			// A new listener is set on every bind, so the avatar opens the profile of the item now
			// in this row, not the item the row was first built for.
			holder.iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GameListLOLActivity.this, FriendInfoActivity.class);
					intent.putExtra("uid", item.uid);
					startActivity(intent);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			ImageView iv;
			ImageView img_lol;
			TextView tv_name;
			TextView tv_mod1;
			TextView tv_mod2;
			TextView tv_paiwei1;
			TextView tv_paiwei2;
			TextView tv_lv;
			TextView tv_servername;
			TextView tv_time;
			TextView tv_summary;
			TextView tv_level;
		}
	}
}
