/*
 * Shows a single-choice list of strings picked by the "type" intent extra (and, for types 9 and
 * 11, also by "page") and returns the tapped item to the caller through setResult. onCreate sets
 * the title and values, and ListAdapter renders values and attaches a click handler to each row.
 * That handler either finishes at once or, for type 6, first opens a level popup whose shared
 * listener appends a Roman-numeral suffix and a level index. The result intent is the one that
 * started this activity, with extras added to it.
 */
package com.game.sns.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.view.MyListView;
import com.game.sns.view.pulltorefresh.PullToRefreshScrollView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ArrayListActivity extends BaseActivity {

	@ViewInject(id = R.id.listview)
	private MyListView listview;
	@ViewInject(id = R.id.ptrsv)
	private PullToRefreshScrollView ptrsv;

	private ListAdapter adapter;
	/**
	 * Two-item default; onCreate replaces it for types 1 to 13, and any other type keeps these two
	 * entries.
	 */
	private String[] values = { "男", "女" };
	/**
	 * type picks which string array and title are shown (default 1); page picks the array variant
	 * for types 9 and 11 (default 0).
	 */
	private int type, page;
	private PopupWindow popupWindow;
	/**
	 * Suffix picked in the level popup; reset to empty each time the popup opens so an earlier
	 * choice never leaks into a new result.
	 */
	String levelValue = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_list);
		// Runs after setAbContentView so the @ViewInject fields resolve against the inflated
		// layout before listview is used below.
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
			// page 0 and 1 choose the first two arrays; any other page value falls through to the
			// third.
			if (page == 0) {
				values = getResources().getStringArray(R.array.search_position1);
			} else if (page == 1) {
				values = getResources().getStringArray(R.array.search_position2);
			} else {
				values = getResources().getStringArray(R.array.search_position3);
			}
			break;
		case 10:
			mTitleBar.setTitleText("游戏目的");
			values = getResources().getStringArray(R.array.search_purpose);
			break;
		case 11:
			mTitleBar.setTitleText("游戏类型");
			if (page == 0) {
				values = getResources().getStringArray(R.array.search_type1);
			} else if (page == 1) {
				values = getResources().getStringArray(R.array.search_type2);
			} else {
				values = getResources().getStringArray(R.array.search_type2);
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
		// The adapter reads the values field on every call rather than copying it, so its row
		// count follows whatever array the switch left in place.
		adapter = new ListAdapter();
		listview.setAdapter(adapter);
	}
	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return values.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the index itself rather than the string; code needing the text reads
			// values[position].
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored in the tag, so findViewById runs once per
			// inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_location, null, false);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(values[position]);

			// A fresh listener is set on every bind, so a recycled row always reports its current
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = getIntent();
					// Row 0 of types 6 and 8 returns RESULT_OK with no position or value extras.
					if ((type == 6 || type == 8) && position == 0) {
						setResult(RESULT_OK, intent);
						finish();
					} else if (type == 6 && position > 0 && position < 6) {
						showPopWindow(position, values[position], mTitleBar);
					} else {
						// Example: tapping row 2 sends position 2 and value values[2].
						intent.putExtra("position", position);
						intent.putExtra("value", values[position]);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
			return convertView;
		}

	}

	private static class ViewHolder {
		TextView tv_name;
	}

	/**
	 * 显示等级pop
	 */
	private void showPopWindow(final int position, final String value, View v) {
		// Cleared first because btn_level_no matches no case in the listener, so that button must
		// leave the suffix empty.
		levelValue = "";
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_lol_level, null);
		// Full-screen and focusable, so the window receives the back key and outside touches as
		// dismissal.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// 这个是为了点击"返回Back"也能使其消失掉
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		// The title bar serves as the parent view; CENTER with zero offsets places the popup in
		// the middle of the screen.
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		Button btn_level_no = (Button) contentView.findViewById(R.id.btn_level_no);
		Button btn_level_1 = (Button) contentView.findViewById(R.id.btn_level_1);
		Button btn_level_2 = (Button) contentView.findViewById(R.id.btn_level_2);
		Button btn_level_3 = (Button) contentView.findViewById(R.id.btn_level_3);
		Button btn_level_4 = (Button) contentView.findViewById(R.id.btn_level_4);
		Button btn_level_5 = (Button) contentView.findViewById(R.id.btn_level_5);
		TextView btn_cancle = (TextView) contentView.findViewById(R.id.btn_cancle);
		// One listener serves all seven views and tells them apart by view id.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closePopwindow();
				// Stays -1 for btn_level_no, so that button returns level -1 and the bare value.
				int level = -1;
				switch (v.getId()) {
				// Cancel only dismisses; the activity stays open and no result is set.
				case R.id.btn_cancle:
					closePopwindow();
					return;
				case R.id.btn_level_1:
					level = 0;
					levelValue = "Ⅰ";
					break;
				case R.id.btn_level_2:
					level = 1;
					levelValue = "Ⅱ";
					break;
				case R.id.btn_level_3:
					level = 2;
					levelValue = "Ⅲ";
					break;
				case R.id.btn_level_4:
					level = 3;
					levelValue = "Ⅳ";
					break;
				case R.id.btn_level_5:
					level = 4;
					levelValue = "Ⅴ";
					break;
				}
				closePopwindow();
				Intent intent = getIntent();
				intent.putExtra("position", position);
				// Example: btn_level_3 on row 2 returns position 2, value values[2] + "Ⅲ", and
				// level 2.
				intent.putExtra("value", value + levelValue);
				intent.putExtra("level", level);
				setResult(RESULT_OK, intent);
				finish();
			}
		};
		btn_cancle.setOnClickListener(listener);
		btn_level_no.setOnClickListener(listener);
		btn_level_1.setOnClickListener(listener);
		btn_level_2.setOnClickListener(listener);
		btn_level_3.setOnClickListener(listener);
		btn_level_4.setOnClickListener(listener);
		btn_level_5.setOnClickListener(listener);
	}

	/**
	 * Nulls the field after dismissing, so repeated calls do nothing.
	 */
	private void closePopwindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
}
