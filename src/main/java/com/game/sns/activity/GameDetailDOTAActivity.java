/*
 * Shows one player's Dota 2 game card passed in through the intent and lets the owner open editors
 * for it. onCreate reads the card and the page mode, and initView fills the text, progress bars,
 * check boxes and time icons from it. A background thread then loads the favourite-hero icons from
 * the local FinalDb table, where type=2 rows hold Dota 2 heroes, downloading the hero list first
 * when that table is empty. heroHandler applies the grid layout afterwards. Editor results come
 * back through onActivityResult, which either closes this screen after a delete or refills it from
 * the returned card.
 */
package com.game.sns.activity;

import com.game.sns.GameApplication;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.bean.DotaSetView;
import com.game.sns.bean.GameRoleInfoItem;
import com.game.sns.bean.GetGameBean;
import com.game.sns.utils.ImageLoaderUtil;
import com.game.sns.utils.MyUtils;
import com.game.sns.utils.StringUtils;
import com.game.sns.volley.IResponseListener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class GameDetailDOTAActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * The card being shown; null when the intent carries none, in which case initView stops after
	 * computing the cell sizes and nothing is filled in.
	 */
	private GetGameBean.GameItem item;

	@ViewInject(id = R.id.tv_game_name)
	private TextView tv_game_name;

	@ViewInject(id = R.id.btn_edit)
	private Button btn_edit;

	@ViewInject(id = R.id.btn_update)
	private Button btn_update;

	@ViewInject(id = R.id.image)
	private ImageView image;

	@ViewInject(id = R.id.tv_name)
	private TextView tv_name;

	/**
	 * 0-为修改模式，1为详情
	 */
	private int page;

	@ViewInject(id = R.id.tv_servername)
	private TextView tv_servername;

	@ViewInject(id = R.id.tv_time)
	private TextView tv_time;

	@ViewInject(id = R.id.tv_all_percent)
	private TextView tv_rate1;

	@ViewInject(id = R.id.tv_kda_percent)
	private TextView tv_rate2;

	@ViewInject(id = R.id.tv_descr)
	private TextView tv_descr;

	@ViewInject(id = R.id.cb_position1)
	private ImageView cb_position1;

	@ViewInject(id = R.id.cb_position2)
	private ImageView cb_position2;

	@ViewInject(id = R.id.cb_position3)
	private ImageView cb_position3;

	@ViewInject(id = R.id.cb_position4)
	private ImageView cb_position4;

	@ViewInject(id = R.id.cb_position5)
	private ImageView cb_position5;

	@ViewInject(id = R.id.cb_purpose1)
	private CheckBox cb_purpose1;

	@ViewInject(id = R.id.cb_purpose2)
	private CheckBox cb_purpose2;

	@ViewInject(id = R.id.tv_kda1)
	private TextView tv_kda1;

	@ViewInject(id = R.id.tv_kda2)
	private TextView tv_kda2;

	@ViewInject(id = R.id.cb_type1)
	private CheckBox cb_type1;

	@ViewInject(id = R.id.cb_type2)
	private CheckBox cb_type2;

	@ViewInject(id = R.id.cb_type3)
	private CheckBox cb_type3;

	@ViewInject(id = R.id.tv_all_count)
	private TextView tv_all_count;

	@ViewInject(id = R.id.tv_tianti_count)
	private TextView tv_tianti_count;

	@ViewInject(id = R.id.weekend)
	private ImageView weekend;

	@ViewInject(id = R.id.workDay)
	private ImageView workDay;

	@ViewInject(id = R.id.image1)
	private ImageView image1;

	@ViewInject(id = R.id.img_time1)
	private ImageView img_time1;

	@ViewInject(id = R.id.img_time2)
	private ImageView img_time2;

	@ViewInject(id = R.id.img_time3)
	private ImageView img_time3;

	@ViewInject(id = R.id.img_time4)
	private ImageView img_time4;

	@ViewInject(id = R.id.progress)
	private ProgressBar pb1;

	@ViewInject(id = R.id.progress2)
	private ProgressBar pb2;

	@ViewInject(id = R.id.gridview_hero)
	private GridView gridview_hero;

	@ViewInject(id = R.id.layout_tianti3)
	private LinearLayout layout_tianti3;

	/**
	 * Created in initView and read by the hero threads, so it must be set before either of them
	 * starts.
	 */
	private FinalDb db;

	/**
	 * Replaced on every initGameRoleView call and read by heroHandler, so a message must only be
	 * sent after the adapter is assigned.
	 */
	private GvAdapter adapter;

	/**
	 * Hero cell width and height in pixels, plus the gap between cells, all computed in initView
	 * before any grid work.
	 */
	private int cWidth;

	private int cHeight;

	private int hSpacing;

	/**
	 * initGameRoleView runs on worker threads. This handler is created with the activity, so its
	 * messages are handled on the main thread, where the GridView may be touched.
	 */
	private Handler heroHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int count = adapter.getCount();

			/* 每项间的间距 */
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(cWidth + hSpacing) * count, cHeight + hSpacing);
			gridview_hero.setLayoutParams(params);

			gridview_hero.setColumnWidth(cWidth);
			gridview_hero.setHorizontalSpacing(hSpacing);
			gridview_hero.setStretchMode(GridView.NO_STRETCH);
			gridview_hero.setNumColumns(count);
			gridview_hero.setAdapter(adapter);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_game_dotadetail);
		mTitleBar.setLogo(R.drawable.selector_back_btn);
		mTitleBar.setTitleText("刀塔2");// 游戏名

		FinalActivity.initInjectedView(this);
		// Page 1 means the detail view, so the edit and update buttons are hidden below.
		page = getIntent().getIntExtra("page", 0);
		item = (GetGameBean.GameItem) getIntent().getSerializableExtra(
				"GameItem");
		if (page == 1) {
			btn_edit.setVisibility(View.GONE);
			btn_update.setVisibility(View.GONE);
		}
		initView();
	}

	/**
	 * 从网络获取刀塔英雄并存入数据库
	 */
	private void getRoleData() {
		showProgressDialog();
		UIHelper.reqGetData(this, DotaSetView.class, null, null,
				new IResponseListener() {

					@Override
					public void onSuccess(Object o) {
						DotaSetView data = (DotaSetView) o;
						// Only status 1 replaces the local hero table. Any other status, and
						// onFailure, leave it unchanged and draw no grid.
						if (data.status == 1) {

							new Thread(new Runnable() {
								public void run() {
									/* 先清空Dota2类型英雄 插入新获取的英雄 */
									db.deleteByWhere(GameRoleInfoItem.class,
											"type=2");
									List<GameRoleInfoItem> listData = data.data.dota2_hero_list;
									for (GameRoleInfoItem item : listData) {
										item.type = 2;
										db.save(item);
									}
									// Called on this worker thread. The grid itself is updated
									// later through heroHandler.
									initGameRoleView();
								};
							}).start();
						}
					}

					@Override
					public void onFailure(Object obj) {
					}

					@Override
					public void onReqStart() {
						showProgressDialog();
					}

					@Override
					public void onFinish() {
						removeProgressDialog();
					}
				});
	}

	private void initView() {
		btn_edit.setOnClickListener(this);
		btn_update.setOnClickListener(this);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// without a card there is no player to open
				if (item == null) {
					return;
				}
				Intent intent = new Intent(GameDetailDOTAActivity.this,
						FriendInfoActivity.class);
				intent.putExtra("uid", item.uid);
				startActivity(intent);

			}
		});

		DisplayMetrics dm = MyUtils.getScreenSize(this);
		/* 每项间的间距 */
		hSpacing = MyUtils.dpToPx(getResources(), 2);
		// Five cells across after reserving 20 gaps. With a 1080 px screen and a 4 px gap this is
		// (1080 - 80) / 5 = 200, and cHeight becomes 200 * 5 / 9 = 111 after integer division.
		cWidth = (int) ((dm.widthPixels - hSpacing * 20) / 5.0);
		cHeight = cWidth * 5 / 9;

		if (item == null) {
			return;
		}
		ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + item.avatar, image);
		ImageLoaderUtil.displayImageRound(item.icon, image1);
		tv_name.setText(item.uname);
		tv_game_name.setText(item.username);
		tv_servername.setText(item.server);
		tv_descr.setText(item.intro);
		tv_time.setText(item.lasttime);

		tv_all_count.setText(item.match_num == null ? "" : item.match_num);
		tv_tianti_count.setText(item.ladder_num == null ? "" : item.ladder_num);

		// Hides the ladder block when the ladder count is "0", null or empty. INVISIBLE keeps its
		// space in the layout.
		if ("0".equals(item.ladder_num) || StringUtils.isEmpty(item.ladder_num)) {
			layout_tianti3.setVisibility(View.INVISIBLE);
		}

		String rate = item.rate;
		String rate2 = item.ladder_rate;
		Double win1 = 0.0;
		// Drops the last character of the rate text, such as a trailing percent sign, before
		// parsing. "55.5%" parses to 55.5, and the bar shows 56 after rounding. An empty or null
		// rate leaves the bar at 0.
		if (!StringUtils.isEmpty(rate)) {
			win1 = Double.parseDouble((String) rate.subSequence(0,
					rate.length() - 1));
		}
		pb1.setProgress((int) Math.round(win1));

		Double win2 = 0.0;
		if (!StringUtils.isEmpty(rate2)) {
			win2 = Double.parseDouble((String) rate2.subSequence(0,
					rate2.length() - 1));
		}
		pb2.setProgress((int) Math.round(win2));

		tv_kda1.setText(item.kda == null ? "" : item.kda);
		tv_kda2.setText(item.ladder_kda == null ? "" : item.ladder_kda);

		tv_rate1.setText(rate);
		tv_rate2.setText(rate2);

		// 游戏目的
		MyUtils.setGameCheckBox(item.purpose, cb_purpose1, cb_purpose2);
		// 擅长位置
		MyUtils.setGameTime(item.skilled_position, cb_position5, cb_position1,
				cb_position2, cb_position3, cb_position4);
		// 平时习惯
		if (!StringUtils.isEmpty(item.game_time) && (item.game_time.contains("1") || item.game_time.contains("2"))) {
			workDay.setVisibility(View.VISIBLE);
		} else {
			workDay.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(item.game_time) && (item.game_time.contains("3") || item.game_time.contains("4"))) {
			weekend.setVisibility(View.VISIBLE);
		} else {
			weekend.setVisibility(View.GONE);
		}
		MyUtils.setGameTime(item.game_time, img_time1, img_time2, img_time3,
				img_time4);
		// 擅长游戏
		MyUtils.setGameCheckBox(item.favourite_model, cb_type1, cb_type2,
				cb_type3);

		// When both counts are present, these values replace the progress set from the rate
		// strings above. The second bar gets victories * 100 / matches with integer division, so
		// 30 of 60 gives 50 and 1 of 3 gives 33.
		if (!StringUtils.isEmpty(item.match_num)
				&& !StringUtils.isEmpty(item.victory_num)) {
			int matchNum = Integer.parseInt(item.match_num);
			pb1.setProgress(matchNum);
			// 没有比赛场次时不计算胜率
			if (matchNum != 0) {
				pb2.setProgress(Integer.parseInt(item.victory_num) * 100
						/ matchNum);
			}
		}

		// Created here rather than in onCreate, so every refresh through onActivityResult creates
		// the handle again.
		db = FinalDb.create(this);

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Players with no favourite heroes skip the database and the grid entirely.
				if (item.favourite_hero != null) {
					// 获取本地游戏英雄信息
					List<GameRoleInfoItem> list = db.findAllByWhere(
							GameRoleInfoItem.class, "type=2");
					// An empty local table triggers a download, which rebuilds the grid when it
					// finishes. Otherwise the grid is built at once from the stored rows.
					if (list == null || list.size() == 0) {
						// 请求服务器
						getRoleData();
					} else {
						initGameRoleView();
					}
				}
			}
		}).start();

	}

	private void initGameRoleView() {
		// 显示最喜欢的英雄
		String[] ids = item.favourite_hero.split("[|]");
		List<String> list = new ArrayList<String>();
		adapter = new GvAdapter();
		if (ids != null) {
			for (String id : ids) {
				List<GameRoleInfoItem> listItem = db.findAllByWhere(
						GameRoleInfoItem.class,
						"id='" + id.replace("'", "''") + "' and type=2");
				if (listItem != null && listItem.size() > 0) {
					if (listItem.get(0) != null)
						list.add(listItem.get(0).icon);
				}
			}
			adapter.addAll(list);
		}
		// Sent even when no icons were found. The handler then lays out a zero-column grid.
		heroHandler.sendEmptyMessage(0);
	}

	private class GvAdapter extends BaseAdapter {

		private class ViewHolder {

			ImageView iv;

		}

		/**
		 * Icon file names in display order. addAll appends, so a fresh adapter per build keeps
		 * entries from repeating.
		 */
		private List<String> list;

		public GvAdapter() {
			list = new ArrayList<String>();
		}

		public void addAll(List<String> list) {
			this.list.addAll(list);
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Each new cell's image is fixed to cWidth by cHeight and stretched with FIT_XY. A
				// recycled view keeps the size set here and reuses its holder from the tag.
				convertView = mInflater.inflate(R.layout.item_dotaimage, null, false);
				holder.iv = (ImageView) convertView.findViewById(R.id.image);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						cWidth, cHeight);
				holder.iv.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.iv.setLayoutParams(param);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The hero icon path is built from the server root, a fixed hero-image folder and the
			// stored icon name.
			ImageLoaderUtil.displayImage(GameApplication.serverUrl
					+ "addons/theme/stv1/_static/dota2/hero/" + list.get(position),
					holder.iv);
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons open an editor with page 1 and the current card under request code 2, and
		// the result is handled in onActivityResult.
		case R.id.btn_update:
			Intent intent = new Intent(GameDetailDOTAActivity.this,
					GameInfoDotaActivity.class);
			intent.putExtra("page", 1);
			intent.putExtra("item", item);
			startActivityForResult(intent, 2);
			break;
		case R.id.btn_edit:
			Intent intent2 = new Intent(GameDetailDOTAActivity.this,
					GameInfoDotaActivity2.class);
			intent2.putExtra("page", 1);
			intent2.putExtra("item", item);
			startActivityForResult(intent2, 2);
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without data are ignored, so the screen keeps showing the
		// old card.
		if (resultCode == RESULT_OK && null != data) {
			switch (requestCode) {
			case 2:
				// The edited card replaces the current one before either branch runs.
				item = (GetGameBean.GameItem) data.getSerializableExtra("item");
				boolean isDel = data.getBooleanExtra("isDel", false);
				// After a delete, this screen passes OK back to its own caller with its original
				// intent and closes. Otherwise initView repaints everything from the new card and
				// starts the hero load again.
				if (isDel) {
					setResult(RESULT_OK, getIntent());
					finish();
				} else {
					initView();
				}
				break;
			}
		}
	}
}
