/*
 * Presents a multi-select list of search options and returns the picked ones to the caller. The
 * "type" extra (default 1) chooses the title and the string array shown. For types 9 and 11, the
 * "page" extra (default 0) chooses among three arrays. Tapping a row toggles it in checkMap, keyed
 * by row position, and the confirm button returns the launching intent with checkMap under "value"
 * as RESULT_OK.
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
import com.game.sns.R;
import com.game.sns.view.MyListView;
import com.game.sns.view.pulltorefresh.PullToRefreshScrollView;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class TeamSearchArrayListActivity extends BaseActivity {
	@ViewInject(id = R.id.ptrsv)
	private PullToRefreshScrollView ptrsv;
	@ViewInject(id = R.id.listview)
	private MyListView listview;
	/**
	 * This default is used as-is only when type falls outside 1 to 13, since every case in
	 * onCreate replaces it.
	 */
	private String[] values = new String[] { "男", "女" };
	private int type;
	/**
	 * Maps row position to the shown string for each selected row. A row counts as selected
	 * exactly when its position is a key.
	 */
	private HashMap<Integer, String> checkMap = new HashMap<Integer, String>();
	private ListAdapter adapter;
	/**
	 * Read only for types 9 and 11.
	 */
	private int page;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_list);
		FinalActivity.initInjectedView(this);
		type = getIntent().getIntExtra("type", 1);
		page = getIntent().getIntExtra("page", 0);
		mTitleBar.setLogo(R.drawable.btn_back);

		switch (type) {
			case 1:
				mTitleBar.setTitleText("选择性别");
				values = getResources().getStringArray(R.array.sex);
				break;
			case 2:
				mTitleBar.setTitleText("选择星座");
				values = getResources().getStringArray(R.array.xingzuo);
				break;
			case 3:
				mTitleBar.setTitleText("选择血型");
				values = getResources().getStringArray(R.array.xuexing);
				break;
			case 4:
				mTitleBar.setTitleText("选择年龄");
				values = getResources().getStringArray(R.array.age);
				break;
			case 5:
				mTitleBar.setTitleText("职业");
				values = getResources().getStringArray(R.array.search_job);
				break;
			case 6:
				mTitleBar.setTitleText("战区等级");
				values = getResources().getStringArray(R.array.search_zhanqu);
				break;
			case 7:
				mTitleBar.setTitleText("阵营");
				values = getResources().getStringArray(R.array.search_zhenying);
				break;
			case 8:
				mTitleBar.setTitleText("胜利次数");
				values = getResources().getStringArray(R.array.search_win);
				break;
			case 9:
				mTitleBar.setTitleText("擅长位置");
				// page 0 picks the first array, 1 the second, and any other value, such as 2 or
				// -1, the third.
				if (page == 0) {
					values = getResources().getStringArray(R.array.search_position1);

				} else {
					if (page == 1) {
						values = getResources().getStringArray(R.array.search_position2);
					} else {
						values = getResources().getStringArray(R.array.search_position3);
					}

				}
				break;
			case 10:
				mTitleBar.setTitleText("游戏目的");
				values = getResources().getStringArray(R.array.search_purpose);
				break;
			case 11:
				mTitleBar.setTitleText("游戏类型");
				// Same three-way choice by page as for type 9.
				if (page == 0) {
					values = getResources().getStringArray(R.array.search_type1);
				} else {
					if (page == 1) {
						values = getResources().getStringArray(R.array.search_type2);
					} else {
						values = getResources().getStringArray(R.array.search_type3);
					}
				}
				break;
			case 12:
				mTitleBar.setTitleText("游戏时间");
				values = getResources().getStringArray(R.array.search_time);
				break;
			case 13:
				mTitleBar.setTitleText("排列次数");
				values = getResources().getStringArray(R.array.search_range);
				break;
		}

		// Reuses the intent that started this activity as the result, so its extras such as type
		// and page go back alongside value.
		mTitleBar.addRightButtonView(R.drawable.selector_top_btn, "确定").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = TeamSearchArrayListActivity.this.getIntent();
				intent.putExtra("value", checkMap);
				TeamSearchArrayListActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
		adapter = new ListAdapter();
		listview.setAdapter(adapter);
	}

	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows values, which onCreate sets before the adapter is created.
			return values.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the option string.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View _view, ViewGroup parent) {
			final ViewHolder holder;
			// A row is inflated only when no recycled view is supplied. The ViewHolder kept in the
			// tag avoids repeating findViewById on each bind.
			if (_view == null) {
				holder = new ViewHolder();
				_view = mInflater.inflate(R.layout.item_team_search, null, false);
				holder.tv_name = (TextView) _view.findViewById(R.id.tv_name);
				holder.img_check = (ImageView) _view.findViewById(R.id.img_check);
				_view.setTag(holder);
			} else {
				holder = (ViewHolder) _view.getTag();
			}
			holder.tv_name.setText(values[position]);
			// A fresh listener is attached on every bind, so it captures this row's position and
			// holder.
			_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A second tap on the same row removes its entry and restores the unchecked
					// icon.
					if (checkMap.containsKey(position)) {
						checkMap.remove(position);
						holder.img_check.setImageResource(R.drawable.duoxuan_icon01);
					} else {
						checkMap.put(position, values[position]);
						holder.img_check.setImageResource(R.drawable.duoxuan_icon02);
					}
				}
			});
			return _view;
		}

		private class ViewHolder {
			TextView tv_name;
			ImageView img_check;
		}

	};
}
