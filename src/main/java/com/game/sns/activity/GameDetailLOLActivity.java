/*
 * Shows one player's game card, passed in as a serialized GameItem, and lets its owner open two
 * edit screens. onCreate reads the extras, then initView fills the header, tier icon, stats and
 * preference icons from the item. When the item has a favourite-hero list, a worker thread loads
 * hero icons from a local FinalDb cache. If that cache is empty, getRoleData first fills it from
 * the server. Either path ends in initGameRoleView, which builds the adapter and posts to
 * heroHandler so the grid is laid out on the main thread. Edit results come back through
 * onActivityResult, which redraws the card or closes the screen.
 */
package com.game.sns.activity;

import com.game.sns.GameApplication;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.bean.GameRoleInfoItem;
import com.game.sns.bean.GetGameBean;
import com.game.sns.bean.LolSetView;
import com.game.sns.utils.ImageLoaderUtil;
import com.game.sns.utils.MyUtils;
import com.game.sns.utils.StringUtils;
import com.game.sns.volley.IResponseListener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class GameDetailLOLActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(id=R.id.icon2) private ImageView icon2;
	@ViewInject(id=R.id.image) private ImageView image;//用户头像
	@ViewInject(id=R.id.image1) private ImageView image1;
	@ViewInject(id=R.id.tv_name) private TextView tv_name;
	@ViewInject(id=R.id.tv_name2) private TextView tv_name2;
	@ViewInject(id=R.id.tv_level) private TextView tv_level;
	@ViewInject(id=R.id.tv_servername) private TextView tv_servername;
	@ViewInject(id=R.id.tv_lv) private TextView tv_lv;
	@ViewInject(id=R.id.wordDay) private ImageView wordDay;
	@ViewInject(id=R.id.weedend) private ImageView weedend;
	
	@ViewInject(id=R.id.cb_purpose1) private CheckBox cb_purpose1;
	@ViewInject(id=R.id.cb_purpose2) private CheckBox cb_purpose2;
	@ViewInject(id=R.id.cb_type1) private CheckBox cb_type1;
	@ViewInject(id=R.id.cb_type2) private CheckBox cb_type2;
	@ViewInject(id=R.id.cb_type3) private CheckBox cb_type3;
	@ViewInject(id=R.id.cb_type4) private CheckBox cb_type4;
	@ViewInject(id=R.id.cb_type5) private CheckBox cb_type5;
	@ViewInject(id=R.id.cb_type6) private CheckBox cb_type6;
	@ViewInject(id=R.id.cb_type7) private CheckBox cb_type7;
	@ViewInject(id=R.id.cb_type8) private CheckBox cb_type8;
	@ViewInject(id=R.id.tv_descr) private TextView tv_descr;
	
	@ViewInject(id=R.id.img_position1) private ImageView cb_position1;
	@ViewInject(id=R.id.img_position2) private ImageView cb_position2;
	@ViewInject(id=R.id.img_position3) private ImageView cb_position3;
	@ViewInject(id=R.id.img_position4) private ImageView cb_position4;
	@ViewInject(id=R.id.img_position5) private ImageView cb_position5;
	
	@ViewInject(id=R.id.img_time1) private ImageView img_time1;
	@ViewInject(id=R.id.img_time2) private ImageView img_time2;
	@ViewInject(id=R.id.img_time3) private ImageView img_time3;
	@ViewInject(id=R.id.img_time4) private ImageView img_time4;
	
	@ViewInject(id=R.id.tv_paiwei1) private TextView tv_paiwei1;
	@ViewInject(id=R.id.tv_paiwei2) private TextView tv_paiwei2;
	@ViewInject(id=R.id.tv_mod1) private TextView tv_mod1;
	@ViewInject(id=R.id.tv_mod2) private TextView tv_mod2;
	
	@ViewInject(id=R.id.gridview_hero) private GridView gridview_hero;
	@ViewInject(id=R.id.btn_edit) private Button btn_edit;
	@ViewInject(id=R.id.btn_update) private Button btn_update;
	
	@ViewInject(id=R.id.tv_time) private TextView tv_time;
	private GetGameBean.GameItem item;
	private FinalDb db;
	/**
	 * Read from the "page" extra with a default of 0. A value of 1 marks view-only mode, and
	 * onCreate then hides both edit buttons.
	 */
	private int page;
	private GvAdapter adapter;
	/**
	 * Pixel sizes set in initView from 50dp and 5dp. heroHandler and GvAdapter both read them, so
	 * initView must run before either.
	 */
	private int cHeight,hSpacing;//item的宽度，item的间距
	/**
	 * Created on the main thread, so its messages run there. initGameRoleView runs on a worker
	 * thread and sends message 0 here so that only this thread touches the GridView.
	 */
	private Handler heroHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int count = adapter.getCount();
			/*构造LinearLayout.LayoutParams的参数，按照计算好的宽度。*/
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((cHeight+hSpacing)* count, cHeight+hSpacing);
			gridview_hero.setLayoutParams(params);
			gridview_hero.setColumnWidth(cHeight);//每一列宽
			gridview_hero.setHorizontalSpacing(hSpacing);//列间距
			gridview_hero.setStretchMode(GridView.NO_STRETCH);
			gridview_hero.setNumColumns(count);// 设置列数
			gridview_hero.setAdapter(adapter);// 设置调用BaseAdapter
			
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_game_loldetail);
		mTitleBar.setLogo(R.drawable.selector_back_btn);
		mTitleBar.setTitleText("英雄联盟");
		FinalActivity.initInjectedView(this);
		page = getIntent().getIntExtra("page", 0);
		item = (GetGameBean.GameItem) getIntent().getSerializableExtra("GameItem");
		if(page == 1){
			btn_edit.setVisibility(View.GONE);
			btn_update.setVisibility(View.GONE);
		}
		initView();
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
					Intent  intent = new Intent(GameDetailLOLActivity.this, FriendInfoActivity.class);
					intent.putExtra("uid", item.uid);
					startActivity(intent);
			}
		});
		// Computed before the null check on item, because the adapter and handler depend on these
		// sizes.
		cHeight = MyUtils.dpToPx(getResources(), 50);
		hSpacing = MyUtils.dpToPx(getResources(), 5);
		if (item != null) {
			// The avatar path is relative to the app server URL, while image1 uses a fixed icon
			// host with item.icon as the file name.
			ImageLoaderUtil.displayImageRound(GameApplication.serverUrl +item.avatar, image);
			ImageLoaderUtil.displayImageRound("http://img.lolbox.duowan.com/profileIcon/"+item.icon, image1);
			if(!StringUtils.isEmpty(item.level_duo)){
				// level_duo holds a tier name and a level separated by '|', though a tier such as
				// 最强王者 may come without a level; "[|]" matches a literal pipe, not regex
				// alternation.
				String[] str = item.level_duo.split("[|]");
				String name = str[0];
				String level = str.length > 1 ? str[1] : "";
				// The label is set before the mapping below, so it keeps the original tier name.
				// For example, "黄金|3" shows "黄金 3" and loads the image gold/3.png.
				tv_level.setText(name+" "+level);
				if("黄铜".equals(name)) name="bronze";
				else if("白银".equals(name)) name="silver";
				else if("黄金".equals(name)) name="gold";
				else if("白金".equals(name)) name="platinum";
				else if("钻石".equals(name)) name="diamond";
				// The top tier has a single image with no level. Any name not mapped above goes
				// into the path unchanged.
				if("最强王者".equals(name)){
					ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/lol/theaterLevel//challenger/challenger.png", icon2);
				}else ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/lol/theaterLevel/"+name+"/"+level+".png", icon2);
				
			}
			tv_name.setText(item.uname);
			tv_name2.setText(item.username);
			tv_lv.setText("LV"+item.lv);
			tv_servername.setText(item.servername);
			tv_descr.setText(item.role_summary);
			tv_time.setText(item.lasttime);
			tv_mod1.setText(item.victory_num1);
			tv_mod2.setText(item.match_num1);
			tv_paiwei1.setText(item.victory_num2);
			tv_paiwei2.setText(item.match_num2);
			
			MyUtils.setGameCheckBox(item.purpose, cb_purpose1,cb_purpose2);
			
			MyUtils.setGameTime(item.skilled_position, cb_position1,cb_position2,cb_position3,cb_position4,cb_position5);
			
			// game_time is matched digit by digit: 1 or 2 shows the weekday icon, and 3 or 4 shows
			// the weekend icon. So "14" shows both.
			if(!StringUtils.isEmpty(item.game_time) && (item.game_time.contains("1") || item.game_time.contains("2")))
				wordDay.setVisibility(View.VISIBLE);
			else wordDay.setVisibility(View.GONE);
			if(!StringUtils.isEmpty(item.game_time) && (item.game_time.contains("3") || item.game_time.contains("4")))
				weedend.setVisibility(View.VISIBLE);
			else weedend.setVisibility(View.GONE);
			MyUtils.setGameTime(item.game_time, img_time1, img_time2, img_time3, img_time4);
			MyUtils.setGameCheckBox(item.favourite_model,cb_type1,cb_type2,cb_type3,cb_type4,cb_type5,cb_type6,cb_type7,cb_type8);
			// db must be created before the worker thread starts, because that thread,
			// getRoleData's saver and initGameRoleView all use it.
			db = FinalDb.create(this);
			new Thread(new Runnable() {
				public void run() {
			
					// Without a favourite-hero list no adapter is built, and the grid keeps its
					// layout defaults.
					if (item.favourite_hero != null) {
						List<GameRoleInfoItem> listData = db .findAllByWhere(GameRoleInfoItem.class, "type=1");
						// An empty type=1 cache triggers a download first, and initGameRoleView
						// runs only after the download is saved.
						if (listData == null || listData.size() == 0) {
							getRoleData();
							return;
						}
						initGameRoleView();
					}
				}

			}).start();
		}
	}

	private void getRoleData() {
		// The dialog is shown here and again in onReqStart. onFinish hides it.
		showProgressDialog();
		UIHelper.reqGetData(this, LolSetView.class, null, null, new IResponseListener() {

			@Override
			public void onReqStart() {
				showProgressDialog();
			}

			@Override
			public void onFinish() {
				removeProgressDialog();
			}

			@Override
			public void onFailure(Object error) {

			}

			@Override
			public void onSuccess(Object response) {
				final LolSetView data = (LolSetView) response;
				// Only status 1 refreshes the cache. For any other status nothing calls
				// initGameRoleView, so the hero grid is never filled.
				if (data.status == 1) {
					new Thread(new Runnable() {
						public void run() {
							// Old type-1 rows are cleared first, so repeated downloads don't leave
							// duplicate heroes in the cache.
							db.deleteByWhere(GameRoleInfoItem.class, "type=1");
							List<GameRoleInfoItem> listData = data.data.lol_hero_list;
							for (GameRoleInfoItem l : listData) {
								// Each saved hero is tagged type 1, so the next check in initView
								// finds the cache and skips the download.
								l.type = 1;
								db.save(l);
							}
							initGameRoleView();
						}

					}).start();
				}
			}
		});

	}

	private void initGameRoleView() {
		// favourite_hero holds hero ids separated by '|'. Each id is looked up among the cached
		// type-1 rows, and the first match's icon is kept.
		String[] heroStr = item.favourite_hero.split("[|]");
		List<String> gvHeroData = new ArrayList<String>();
		adapter = new GvAdapter();
		if (heroStr != null) {
			for (String s : heroStr) {
				// 转义单引号，避免拼接到查询条件中出错
				List<GameRoleInfoItem> hero = db.findAllByWhere(GameRoleInfoItem.class, "id='" + s.replace("'", "''") + "' and type=1");
				// Ids with no cached row are skipped. For example, "5|99|7" with 99 unknown gives
				// two icons and a two-column grid.
				if (hero != null && hero.size() > 0 && hero.get(0) != null) {
					gvHeroData.add(hero.get(0).icon);
				}
			}
			adapter.addAll(gvHeroData);
		}
		// This runs on a worker thread, so the grid setup is handed to heroHandler. A new adapter
		// is built on each call, so a redraw replaces the icons rather than appending to them.
		heroHandler.sendEmptyMessage(0);
		
	}
	@Override
	public void onClick(View v) {
		// Both buttons open an edit screen with page 1 and the current item, under request code 2,
		// and onActivityResult handles them the same way.
		switch (v.getId()) {
		case R.id.btn_update:
			Intent i = new Intent(this, GameInfoLOLActivity.class);
			i.putExtra("page", 1);
			i.putExtra("item", item);
			startActivityForResult(i, 2);
			break;
		case R.id.btn_edit:
			Intent ii = new Intent(this, GameInfoLOLActivity2.class);
			ii.putExtra("page", 1);
			ii.putExtra("item", item);
			startActivityForResult(ii, 2);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result leaves the card as it is.
		if (resultCode != RESULT_OK || data == null )
			return;
		switch (requestCode) {
		case 2:
				// The edit screen returns the updated item. If isDel is true, the card was
				// removed, so this screen reports RESULT_OK to its own caller and closes.
				// Otherwise it redraws from the returned item, and a null item leaves the data
				// views unchanged.
				item = (GetGameBean.GameItem) data.getSerializableExtra("item");
				boolean isDel = data.getBooleanExtra("isDel", false);
				if(isDel){
					setResult(RESULT_OK, getIntent());
					finish();
				}else{
					initView();
				}
			break;
		}
	}
	
	/**
	 * Holds hero icon file names in the order of the favourite-hero list.
	 */
	private class GvAdapter extends BaseAdapter {
		private List<String> list = new ArrayList<String>();

		public void addAll(List<String> data) {
			list.addAll(data);
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				// A new cell gets a square image of cHeight, matching the column width set by
				// heroHandler. Recycled cells reuse their holder instead of inflating again.
				convertView = mInflater.inflate(R.layout.item_smallimage, null, false);
				holder.iv = (ImageView) convertView.findViewById(R.id.image);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(cHeight, cHeight);
				holder.iv.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.iv.setLayoutParams(param);
				convertView.setTag(holder);
			}else holder =(ViewHolder)convertView.getTag();
			// Each icon is loaded from the server's hero folder using its cached file name.
			ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/lol/hero/"+list.get(position), holder.iv);
			return convertView;
		}
		private class ViewHolder{
			ImageView iv;
		}
	}

}
