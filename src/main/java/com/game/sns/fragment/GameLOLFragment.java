/*
 * Lists a user's game roles in a pull-to-refresh list, opening the detail screen for a tapped role
 * and the creation screen from a footer row shown on page 0. getData fetches the roles for uid,
 * replaces the adapter's contents and hides or restores the footer according to the three-role
 * limit; its onFinish ends the refresh. Both screens are started with request code 1, so coming
 * back from either reloads the list. LvAdapter turns each role's rank text into a label and a tier
 * image.
 */
package com.game.sns.fragment;

import com.game.sns.GameApplication;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sns.BaseFragment;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.activity.CreatePlayerLOLActivity;
import com.game.sns.activity.FriendInfoActivity;
import com.game.sns.activity.GameDetailLOLActivity;
import com.game.sns.bean.GetGameBean;
import com.game.sns.utils.DateUtil;
import com.game.sns.utils.ImageLoaderUtil;
import com.game.sns.utils.StringUtils;
import com.game.sns.view.SuperListView;
import com.game.sns.volley.IResponseListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GameLOLFragment extends BaseFragment {
	@ViewInject(id = R.id.listview)
	private SuperListView listview;
	private View footView;
	private LvAdapter adapter;
	private String uid;
	/**
	 * Read from the arguments; only page 0 gets the creation footer.
	 */
	private int page;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView == null) {
			mView = mInflater.inflate(R.layout.fragment_game, null);
			FinalActivity.initInjectedView(this, mView);
			uid = getArguments().getString("uid");
			page = getArguments().getInt("page");
			initView();
		} else if (mView.getParent() != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
		return mView;
	}

	private void initView() {
		listview.setOnRefreshListener(new SuperListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getData();
				
			}
		});
		adapter = new LvAdapter();
		if (page == 0) {
			footView = mInflater.inflate(R.layout.item_game_lol_foot, null);
			listview.addFooterView(footView);
		}
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tap positions count one row ahead of the adapter, so role i sits at i + 1 and
				// the footer at getCount() + 1; with two roles, the footer is at 3.
				if (position == adapter.getCount() + 1) {//创建新角色
					// More than two roles means three already exist, so creation is refused with a
					// toast; with two or fewer the creation screen opens.
					if (adapter.getHeroSize() > 2) {
						act.showToast("最多只能创建三个角色");
					} else {
						startActivityForResult(new Intent(act, CreatePlayerLOLActivity.class), 1);
					}

				} else {//角色详情
					Intent intent = new Intent(act, GameDetailLOLActivity.class);
					intent.putExtra("GameItem", adapter.getItem(position - 1));
					intent.putExtra("page", page);
					startActivityForResult(intent, 1);
				}
			}
		});
		listview.refresh();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code reloads, including a plain back navigation.
		if (requestCode == 1) {
			getData();
		}
	}

	private void getData() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("uid", uid);
		UIHelper.reqGetData(act, GetGameBean.class, params, 1, new IResponseListener() {
			@Override
			public void onSuccess(Object o) {
				// Clearing first makes each reply replace the list; with an empty or null reply
				// the list stays empty and the footer is left as it is.
				adapter.clear();
				GetGameBean data = (GetGameBean) o;
				List<GetGameBean.GameItem> list = data.data;
				if (list != null && list.size() > 0) {
					adapter.addAll(list);
					// At three roles the creation footer is dropped, below three it is put back.
					// footView is null on pages other than 0.
					if (list.size() >= 3 && footView != null) {
						listview.removeFooterView(footView);
					} else if (footView != null && listview.getFooterViewsCount() < 1) {
						listview.addFooterView(footView);
					}
				}
			}

			@Override
			public void onReqStart() {
			}

			@Override
			public void onFinish() {
				// Stops whichever indicator started the request.
				listview.finishRefresh();
				listview.finishLoadMore();
			}

			@Override
			public void onFailure(Object error) {
			}
		});
	}

	private class LvAdapter extends BaseAdapter {
		private List<GetGameBean.GameItem> list = new ArrayList<GetGameBean.GameItem>();

		public void add(GetGameBean.GameItem o) {
			list.add(o);
			notifyDataSetChanged();
		}

		public int getHeroSize() {
			return list.size();
		}

		public void clear() {
			list.clear();
			notifyDataSetChanged();
		}

		public void addAll(List<GetGameBean.GameItem> beans) {
			list.addAll(beans);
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
			// Every row reports id 0; taps are resolved by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Inflate once and keep the looked-up views in a ViewHolder tag, which recycled rows
			// reuse.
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
			// The icon field is appended to a fixed image host path rather than used as a full
			// address.
			ImageLoaderUtil.displayImageRound("http://img.lolbox.duowan.com/profileIcon/" + item.icon, holder.iv);
			String name, level;
			if (!StringUtils.isEmpty(item.level_duo)) {
				// level_duo holds a tier and a division separated by '|'; the bracket form is
				// needed because split takes a regex, where a bare | means alternation. For
				// example "黄金|III" becomes name gold and level III, giving the label "黄金 III" and
				// the image theaterLevel/gold/III.png.
				String[] values = item.level_duo.split("[|]");
				name = values[0];
				// a tier such as 最强王者 may come without a division part
				level = values.length > 1 ? values[1] : "";
				// Only these five tiers are turned into folder names; any other tier text goes
				// into the image path unchanged.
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
				if ("最强王者".equals(name)) {
					holder.tv_level.setText("最强王者");
					ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/lol/theaterLevel//challenger/challenger.png", holder.img_lol);
				} else {
					// The label uses the untranslated values[0], so only the image path sees the
					// mapped name.
					holder.tv_level.setText(values[0] + " " + level);
					ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/lol/theaterLevel/" + name + "/" + level + ".png", holder.img_lol);
				}
			} else {
				// Both views are reset because a recycled row could still show the previous role's
				// rank.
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
			holder.tv_time.setText(DateUtil.getTimeFromTimestamp(item.activeTime, DateUtil.dateFormatMDHM));
			// The avatar opens the role owner's profile, separate from the row tap; it is set on
			// every bind so a recycled row points at its current item.
			holder.iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(act, FriendInfoActivity.class);
					intent.putExtra("uid", item.uid);
					startActivity(intent);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			ImageView iv, img_lol;
			TextView tv_name, tv_lv, tv_servername, tv_time;
			TextView tv_mod1, tv_mod2, tv_paiwei1, tv_paiwei2;
			TextView tv_summary;
			TextView tv_level;
		}
	}
}
