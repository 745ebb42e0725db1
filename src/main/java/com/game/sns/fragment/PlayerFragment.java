package com.game.sns.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.game.sns.BaseFragment;
import com.game.sns.R;
import com.game.sns.activity.FindTeamActivity;
import com.game.sns.activity.NearPlayerActivity;
import com.game.sns.activity.SearchFansActivity;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 玩家 (底部第4个标签): 附近玩家, 添加好友, 找队友
 */
public class PlayerFragment extends BaseFragment {
	/**
	 * Row labels and icons are read by position and match the click switch in initView().
	 */
	private String[] names = new String[] { "附近玩家", "添加好友", "找队友" };
	private Integer[] icons = new Integer[] { R.drawable.player_icon_near, R.drawable.player_icon_add,
			R.drawable.player_icon_team };
	@ViewInject(id = R.id.listview)
	private ListView listview;

	private ListAdapter adapter;

	@Override
	public void addChildView(ViewGroup contentLayout) {
		if (mView == null) {
			mView = mInflater.inflate(R.layout.fragment_player, null);
			contentLayout.addView(mView, layoutParamsFF);
			FinalActivity.initInjectedView(this, mView);
			initView();
		} else if (mView.getParent() != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
	}

	private void initView() {
		mTitleBar.setTitleText("玩家");
		adapter = new ListAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = null;
				switch (position) {
				case 0:
					intent = new Intent(act, NearPlayerActivity.class);
					break;
				case 1:
					// page 0 is the keyword search, which also offers 高级搜索.
					intent = new Intent(act, SearchFansActivity.class);
					intent.putExtra("page", 0);
					break;
				case 2:
					intent = new Intent(act, FindTeamActivity.class);
					break;
				}
				startActivity(intent);
			}
		});
	}

	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return names.length;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_userinfo, null, false);
				holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.icon.setImageResource(icons[position]);
			holder.tv_name.setText(names[position]);
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView icon;
		TextView tv_name;
	}
}
