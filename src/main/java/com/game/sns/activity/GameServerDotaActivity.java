/*
 * Offers DOTA2 servers from a fixed resource array and gives the choice back to the caller, with
 * no network request. onCreate builds values once and puts 不限 first when page is 1; the adapter
 * shows values as they are. On a click, the index in the resource array is found by undoing that
 * first row, and the name and index are returned with RESULT_OK.
 */
package com.game.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * DOTA2服务器选择: 固定列表 (R.array.dota2_server), 搜索时第一行为"不限"
 */
public class GameServerDotaActivity extends BaseActivity {

	@ViewInject(id = R.id.listview)
	private MyListView listview;

	private List<String> values = new ArrayList<String>();
	private ListAdapter adapter;
	/** 1 为找队友搜索, 多一行"不限" */
	private int page;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_list);
		FinalActivity.initInjectedView(this);
		page = getIntent().getIntExtra("page", 0);
		mTitleBar.setLogo(R.drawable.btn_back);
		mTitleBar.setTitleText("选择服务器");
		// The extra row must come before the resource entries, because the click handler treats
		// position 0 as 不限.
		if (page == 1) {
			values.add("不限");
		}
		for (String value : getResources().getStringArray(R.array.dota2_server)) {
			values.add(value);
		}
		adapter = new ListAdapter();
		listview.setAdapter(adapter);
	}

	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return values.size();
		}

		@Override
		public Object getItem(int position) {
			return values.get(position);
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
			holder.tv_name.setText(values.get(position));
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The launching intent is reused as the result.
					Intent intent = getIntent();
					if (page == 1 && position == 0) {
						// 不限: an empty name clears the search filter
						intent.putExtra("serverName", "");
						intent.putExtra("serverId", "");
					} else {
						// The id is the index in R.array.dota2_server.
						int index = page == 1 ? position - 1 : position;
						intent.putExtra("serverName", values.get(position));
						// Example: with page 1, position 3 shows the third server and returns
						// serverId 2.
						intent.putExtra("serverId", index + "");
					}
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			return convertView;
		}
	}

	private static class ViewHolder {
		TextView tv_name;
	}
}
