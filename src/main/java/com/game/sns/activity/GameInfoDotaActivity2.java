/*
 * Lets the user create or edit a Dota 2 game role by ticking purposes, positions, play times and
 * play styles, and by choosing favourite heroes from a grid of images. onCreate reads the mode
 * from the "page" extra. Create mode takes the profile, summary, server name and hero list from
 * intent extras. Edit mode takes the existing role item and loads heroes from the local FinalDb
 * cache, or from the server when that cache is empty. Both grids use the tile size computed in
 * initView and the GvAdapter class, and tapping a tile toggles that hero in dota_check_list and
 * redraws the chosen row. Save posts the form through UIHelper and returns the result to the
 * caller, while delete first checks whether the role leads a team.
 */
package com.game.sns.activity;

import com.game.sns.GameApplication;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.bean.BaseBean;
import com.game.sns.bean.DotaSetView;
import com.game.sns.bean.GameAddData;
import com.game.sns.bean.GameDotaCheckRole;
import com.game.sns.bean.GameRoleInfoItem;
import com.game.sns.bean.GetGameBean;
import com.game.sns.utils.ImageLoaderUtil;
import com.game.sns.utils.MyUtils;
import com.game.sns.utils.StringUtils;
import com.game.sns.volley.IResponseListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 设置角色信息-刀塔2
 */
public class GameInfoDotaActivity2 extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * FinalActivity.initInjectedView in onCreate binds each annotated field to the view with the
	 * given id, and the click attribute on the two buttons routes their taps to btnClick.
	 */
	@ViewInject(id = R.id.gridview_hero)
	private GridView gridview_hero;
	@ViewInject(id = R.id.gridview_choose)
	private GridView gridview_choose;
	@ViewInject(id = R.id.cb_purpose1)
	private CheckBox cb_purpose1;
	@ViewInject(id = R.id.cb_purpose2)
	private CheckBox cb_purpose2;
	@ViewInject(id = R.id.cb_position1)
	private CheckBox cb_position1;
	@ViewInject(id = R.id.cb_position2)
	private CheckBox cb_position2;
	@ViewInject(id = R.id.cb_position3)
	private CheckBox cb_position3;
	@ViewInject(id = R.id.cb_position4)
	private CheckBox cb_position4;
	@ViewInject(id = R.id.cb_position5)
	private CheckBox cb_position5;
	@ViewInject(id = R.id.cb_time1)
	private CheckBox cb_time1;
	@ViewInject(id = R.id.cb_time2)
	private CheckBox cb_time2;
	@ViewInject(id = R.id.cb_time3)
	private CheckBox cb_time3;
	@ViewInject(id = R.id.cb_time4)
	private CheckBox cb_time4;
	@ViewInject(id = R.id.cb_type1)
	private CheckBox cb_type1;
	@ViewInject(id = R.id.cb_type2)
	private CheckBox cb_type2;
	@ViewInject(id = R.id.cb_type3)
	private CheckBox cb_type3;
	@ViewInject(id = R.id.et_search)
	private EditText et_search;
	@ViewInject(id = R.id.cb_hero1)
	private CheckBox cb_hero1;
	@ViewInject(id = R.id.cb_hero2)
	private CheckBox cb_hero2;
	@ViewInject(id = R.id.cb_hero3)
	private CheckBox cb_hero3;
	@ViewInject(id = R.id.cb_hero4)
	private CheckBox cb_hero4;
	@ViewInject(id = R.id.cb_hero5)
	private CheckBox cb_hero5;
	@ViewInject(id = R.id.cb_hero6)
	private CheckBox cb_hero6;
	@ViewInject(id = R.id.cb_hero7)
	private CheckBox cb_hero7;
	@ViewInject(id = R.id.btn_save, click = "btnClick")
	private Button btn_save;
	@ViewInject(id = R.id.btn_del, click = "btnClick")
	private Button btn_del;

	/**
	 * Heroes offered in the top grid; getRoleData replaces it with the cached or fetched list in
	 * edit mode.
	 */
	private List<GameRoleInfoItem> dota_hero_list = new ArrayList<GameRoleInfoItem>();
	/**
	 * Heroes the user has chosen; their order is the order of the ids sent as
	 * role[favourite_hero].
	 */
	private List<GameRoleInfoItem> dota_check_list = new ArrayList<GameRoleInfoItem>();
	/**
	 * adapter1 feeds the hero grid and is the one searched and attribute-filtered; adapter2 shows
	 * the chosen heroes.
	 */
	private GvAdapter adapter1, adapter2;
	/**
	 * Tile width, tile height and gap in pixels, set in initView and read by both grid layouts and
	 * by each tile's image size.
	 */
	private int width;
	private int height;
	private int space;
	private FinalDb db;
	private int typePage;// 0：创建 ,1：编辑
	/**
	 * Role being edited, set only in edit mode; after a successful save it is updated in place so
	 * the caller receives the new values.
	 */
	private GetGameBean.GameItem item;
	private DotaSetView.DotaItem dotaItem;

	// 以下为创建的时候需要
	private GameDotaCheckRole.DotaCheckRoleItem checkRoleItem;

	/**
	 * In create mode both come from intent extras; in edit mode summary is the role's stored
	 * summary and serverName stays null.
	 */
	private String summary;
	private String serverName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initTitleBar();
		setAbContentView(R.layout.activity_game_playerinfo_dota2);
		// Must run after setAbContentView so the annotated views exist when they are bound.
		FinalActivity.initInjectedView(this);
		mTitleBar.setLogo(R.drawable.btn_back);
		mTitleBar.setTitleText("角色信息-刀塔2");
		db = FinalDb.create(this);
		// A missing page extra defaults to 0, so the screen opens in create mode.
		typePage = getIntent().getIntExtra("page", 0);
		if (typePage == 0) {// 创建
			btn_del.setVisibility(View.GONE);
			checkRoleItem = (GameDotaCheckRole.DotaCheckRoleItem) getIntent()
					.getSerializableExtra("DotaCheckRoleItem");
			summary = getIntent().getStringExtra("summary");
			serverName = getIntent().getStringExtra("serverName");

			dotaItem = (DotaSetView.DotaItem) getIntent().getSerializableExtra(
					"DotaItem");
			// Create mode shows the hero list passed in the extra and does not query the local
			// cache for it.
			dota_hero_list = dotaItem.dota2_hero_list;
			// Each preselected hero id is looked up among cached heroes tagged type 2; an id with
			// no cached row is skipped, so the chosen row shows only heroes found locally.
			if (checkRoleItem.hero_id != null) {
				for (Integer id : checkRoleItem.hero_id) {
					List<GameRoleInfoItem> listItem = db
							.findAllByWhere(GameRoleInfoItem.class, "id='" + id
									+ "' and type=2");
					if (listItem != null && listItem.size() > 0) {
						if (listItem.get(0) != null) {
							dota_check_list.add(listItem.get(0));
						}
					}
				}
			}
			// initView must come first because it computes width, height and space and creates
			// both adapters, which the two grid setups read.
			initView();
			initHeroView();
			initChooseView();
		} else {
			item = (GetGameBean.GameItem) getIntent().getSerializableExtra(
					"item");
			summary = item.role_summary;
			// 已收集的英雄
			String[] ids = item.favourite_hero.split("[|]");
			// The pattern puts | inside a character class because a bare | means alternation in a
			// regex; split also drops trailing empty strings, so a stored "3|7|" yields the ids 3
			// and 7.
			if (ids != null) {
				for (String id : ids) {
					// Single quotes in the id are doubled so the id stays inside the SQL string
					// literal.
					List<GameRoleInfoItem> listItem = db
							.findAllByWhere(GameRoleInfoItem.class, "id='"
									+ id.replace("'", "''") + "' and type=2");

					if (listItem != null && listItem.size() > 0) {
						if (listItem.get(0) != null) {
							dota_check_list.add(listItem.get(0));
						}
					}
				}
			}

			initView();
			// The hero grid is not laid out here; getRoleData does that once the hero list is
			// loaded.
			initDataView();
			initChooseView();
			getRoleData();
		}

	}

	/**
	 * 初始化界面数据
	 */
	private void initDataView() {
		// The box order in each call matches the order createRole passes to
		// MyUtils.getStringForCheckbox for the same field, so keep the two in step when boxes
		// change.
		MyUtils.setGameCheckBox(item.purpose, cb_purpose1, cb_purpose2);
		MyUtils.setGameCheckBox(item.skilled_position, cb_position1,
				cb_position2, cb_position3, cb_position4, cb_position5);
		MyUtils.setGameCheckBox(item.game_time, cb_time1, cb_time2, cb_time3,
				cb_time4);
		MyUtils.setGameCheckBox(item.favourite_model, cb_type1, cb_type2,
				cb_type3);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// Any of the seven attribute boxes triggers a rebuild of the hero filter from all seven
		// boxes.
		cb_hero1.setOnCheckedChangeListener(this);
		cb_hero2.setOnCheckedChangeListener(this);
		cb_hero3.setOnCheckedChangeListener(this);
		cb_hero4.setOnCheckedChangeListener(this);
		cb_hero5.setOnCheckedChangeListener(this);
		cb_hero6.setOnCheckedChangeListener(this);
		cb_hero7.setOnCheckedChangeListener(this);
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters adapter1 by the whole current text; android.widget.Filter runs the match
				// on a worker thread and publishes the result on the UI thread.
				adapter1.getFilter().filter(et_search.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		DisplayMetrics dm = MyUtils.getScreenSize(this);
		space = MyUtils.dip2px(this, 2f);
		// Four tiles span the screen after twenty gaps are reserved, and each tile is 5/9 as high
		// as it is wide. For example, a 1080 px screen with a 4 px space gives (1080 - 80) / 4 =
		// 250 px wide and 250 * 5 / 9 = 138 px high after integer division.
		width = (int) ((dm.widthPixels - space * 20) / 4.0);
		height = width * 5 / 9;
		adapter1 = new GvAdapter();
		adapter2 = new GvAdapter();
	}

	/**
	 * Lays out the hero grid as two rows of fixed-size tiles, sizes the grid to fit them exactly,
	 * then reloads adapter1; the clear also resets that adapter's search snapshot.
	 */
	private void initHeroView() {
		if (dota_hero_list != null) {
			// Half the count rounded up, so every hero fits in the two rows. For example, 10
			// heroes give 5 columns and 11 heroes 6.
			int size = (dota_hero_list.size() + 1) / 2;
			// Each column takes one tile plus one gap, and the grid is two tile heights plus two
			// gaps tall.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(width + space) * size, (height + space) * 2);
			gridview_hero.setLayoutParams(params);
			gridview_hero.setColumnWidth(width);
			gridview_hero.setHorizontalSpacing(space);
			gridview_hero.setStretchMode(GridView.NO_STRETCH);
			gridview_hero.setNumColumns(size);
			gridview_hero.setAdapter(adapter1);
			adapter1.clear();
			adapter1.addAll(dota_hero_list);
		}
	}

	/**
	 * Shows the chosen heroes in one row with one column per hero, so with none chosen the grid
	 * width is 0. It runs again after every tap so the row's width follows the list size.
	 */
	private void initChooseView() {
		if (dota_check_list != null) {
			int size = dota_check_list.size();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(width + space) * size, height + space);
			gridview_choose.setLayoutParams(params);
			gridview_choose.setColumnWidth(width);
			gridview_choose.setHorizontalSpacing(space);
			gridview_choose.setStretchMode(GridView.NO_STRETCH);
			gridview_choose.setNumColumns(size);
			gridview_choose.setAdapter(adapter2);
			adapter2.clear();
			adapter2.addAll(dota_check_list);
		}
	}

	/**
	 * Reached through the click attribute of the injected buttons; delete starts only after the
	 * user confirms the dialog.
	 */
	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			createRole();
			break;
		case R.id.btn_del:
			showDialog("提示", "是否确认删除角色",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							delCheckRole();
						}
					});
			break;
		}
	}

	/**
	 * 创建/编辑角色
	 */
	private void createRole() {
		// LinkedHashMap keeps insertion order. In edit mode role[role_summary] is put twice, and
		// the later put of summary replaces the value but keeps its first position.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		if (typePage == 1) {
			// Edit mode resends the existing role's stored profile and match figures, turning the
			// numbers into strings.
			params.put("role[id]", item.id);
			params.put("role[icon]", item.icon);
			params.put("role[server]", item.server);
			params.put("role[username]", item.username);
			params.put("role[role_summary]", item.role_summary);
			params.put("role[match_num]", item.match_num + "");
			params.put("role[rate]", item.rate + "");
			params.put("role[kda]", item.kda + "");
			params.put("role[ladder_num]", item.ladder_num + "");
			params.put("role[ladder_rate]", item.ladder_rate + "");
			params.put("role[ladder_kda]", item.ladder_kda + "");
		} else {
			// Create mode takes profile and match data from the checked role passed in the intent,
			// and the server name from its own extra.
			params.put("role[icon]", checkRoleItem.profile.img);
			params.put("role[server]", serverName);
			params.put("role[username]", checkRoleItem.profile.name);
			params.put("role[match_num]", checkRoleItem.match.match_num + "");
			params.put("role[rate]", checkRoleItem.match.rate);
			params.put("role[kda]", checkRoleItem.match.kda);
			params.put("role[ladder_num]", checkRoleItem.match.ladder_num + "");
			params.put("role[ladder_rate]", checkRoleItem.match.ladder_rate);
			params.put("role[ladder_kda]", checkRoleItem.match.ladder_kda);
		}
		params.put("role[role_summary]", summary);
		// Each check box group is encoded by MyUtils.getStringForCheckbox, in the same box order
		// that initDataView uses to restore it.
		params.put("role[purpose]",
				MyUtils.getStringForCheckbox(cb_purpose1, cb_purpose2));
		params.put(
				"role[skilled_position]",
				MyUtils.getStringForCheckbox(cb_position1, cb_position2,
						cb_position3, cb_position4, cb_position5));
		params.put("role[favourite_model]",
				MyUtils.getStringForCheckbox(cb_type1, cb_type2, cb_type3));
		params.put("role[game_time]",
				MyUtils.getStringForCheckbox(cb_time1, cb_time2, cb_time3,
						cb_time4));
		// Chosen hero ids are joined, each followed by |; for example ids 3 and 7 give "3|7|",
		// which the edit path in onCreate splits back into 3 and 7.
		StringBuilder sb = new StringBuilder();
		if (dota_check_list != null && dota_check_list.size() > 0) {
			for (GameRoleInfoItem info : dota_check_list) {
				sb.append(info.id + "|");
			}
		}
		params.put("role[favourite_hero]", sb.toString());
		// 3：创建请求，6：编辑请求
		int page = 3;
		if (typePage != 0) {
			page = 6;
		}

		// The listener shows the progress dialog in onReqStart and hides it in onFinish.
		UIHelper.reqPostData(this, GameAddData.class, params, page,
				new IResponseListener() {

					@Override
					public void onSuccess(Object obj) {
						GameAddData data = (GameAddData) obj;
						if (data != null) {
							// status is compared as text, so the save counts only when it prints
							// as "true"; otherwise the server's info message is shown.
							String status = data.status.toString();
							if ("true".equals(status)) {
								if (typePage == 0) {// 创建
									showToast("创建成功");
									setResult(Activity.RESULT_OK, getIntent());
									finish();
								} else {// 编辑
									showToast("更新成功");
									// Copies the sent values back into item. reIntent and
									// getIntent() are the same Intent object, so the result
									// carries the updated item under "item".
									item.role_summary = params.get(
											"role[role_summary]").toString();
									item.skilled_position = params
											.get("role[skilled_position]")
											.toString();
									item.favourite_hero = params.get(
											"role[favourite_hero]").toString();
									item.favourite_model = params.get(
											"role[favourite_model]").toString();
									item.game_time = params.get(
											"role[game_time]").toString();
									item.purpose = params.get("role[purpose]")
											.toString();
									Intent reIntent = getIntent();
									reIntent.putExtra("item", item);
									setResult(Activity.RESULT_OK,
											getIntent());
									finish();
								}
							} else {
								showToast(data.info);
							}
						} else {
							showToast("创建失败");
						}
					}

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

				});
	}

	/**
	 * 获取英雄等信息
	 */
	private void getRoleData() {
		// Heroes are cached in FinalDb as GameRoleInfoItem rows tagged type 2, and the server is
		// asked only when that cache is empty.
		dota_hero_list = db.findAllByWhere(GameRoleInfoItem.class, " type=2");
		if (dota_hero_list == null || dota_hero_list.size() <= 0) {
			showProgressDialog();
			UIHelper.reqGetData(this, DotaSetView.class, null,
					null,
					new IResponseListener() {

						@Override
						public void onSuccess(Object obj) {
							DotaSetView data = (DotaSetView) obj;
							if (data.status == 1) {
								dota_hero_list = data.data.dota2_hero_list;
								// Rewrites the cache on a background thread by deleting the old
								// type 2 rows, then tagging each fetched hero 2 and saving it. The
								// grid is filled at once from the fetched list without waiting for
								// the write.
								new Thread(new Runnable() {
									@Override
									public void run() {
										db.deleteByWhere(GameRoleInfoItem.class,
												"type=2");
										for (GameRoleInfoItem item : dota_hero_list) {
											item.type = 2;
											db.save(item);
										}
									}

								}).start();

								initHeroView();
							}
						}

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

					});
		} else {
			initHeroView();
		}
	}

	/**
	 * 根据英雄属性刷选
	 */
	private void shaixuanHero(CheckBox... cbs) {
		// Column names line up by index with the boxes passed in, so cbs[i] filters on str[i];
		// onCheckedChanged passes hero1 to hero7 in that order.
		String[] str = { "str", "agi", "inte", "melee", "ranged", "boy", "girl" };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cbs.length; i++) {
			if (cbs[i].isChecked()) {
				// The fourth, sixth and seventh columns are compared with the number 1, the others
				// with the quoted string '1'.
				if (cbs[i].getId() == R.id.cb_hero4
						|| cbs[i].getId() == R.id.cb_hero6
						|| cbs[i].getId() == R.id.cb_hero7) {
					sb.append(str[i] + "= 1" + " and ");
				} else {
					sb.append(str[i] + "= '1'" + " and ");
				}
			}
		}
		// Example: with hero1 and hero5 checked the clause is "str= '1' and ranged= '1' and
		// type=2"; with none checked it is just "type=2", which lists every cached hero.
		String where = sb.toString();
		if (StringUtils.isEmpty(where)) {
			where = "type=2";
		} else {
			where = where + "type=2";
		}
		List<GameRoleInfoItem> list = db.findAllByWhere(GameRoleInfoItem.class,
				where);
		// Replacing the contents clears the search snapshot, so the next search runs over the
		// attribute-filtered list.
		adapter1.clear();
		adapter1.addAll(list);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		shaixuanHero(cb_hero1, cb_hero2, cb_hero3, cb_hero4, cb_hero5,
				cb_hero6, cb_hero7);
	}

	/**
	 * Holds the hero tiles for either grid. It keeps the shown list and, once a search starts, an
	 * unfiltered snapshot in mOriginalValues that clear resets.
	 */
	private class GvAdapter extends BaseAdapter implements Filterable {
		private List<GameRoleInfoItem> list = new ArrayList<GameRoleInfoItem>();
		private MyFilter myFilter;
		private final Object mLock = new Object();
		private ArrayList<GameRoleInfoItem> mOriginalValues;

		public void clear() {
			list.clear();
			// the next search takes its snapshot of the heroes put in after this
			mOriginalValues = null;
			notifyDataSetChanged();
		}

		public void addAll(List<GameRoleInfoItem> data) {
			list.addAll(data);
			notifyDataSetChanged();
		}

		public void remove(GameRoleInfoItem info) {
			list.remove(info);
			notifyDataSetChanged();
		}

		public void add(GameRoleInfoItem info) {
			list.add(info);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// list is replaced by the filter's results, so a null list counts as empty.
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
				// A new tile is inflated once, its image is sized to the shared tile size, and it
				// is kept in a ViewHolder for reuse.
				convertView = mInflater.inflate(R.layout.item_dotaimage, null,
						false);
				holder.img_icon = (ImageView) convertView
						.findViewById(R.id.image);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width,
						height);
				holder.img_icon.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.img_icon.setLayoutParams(param);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final GameRoleInfoItem info = list.get(position);
			// Images load from the server's Dota 2 hero folder using the hero's icon file name.
			ImageLoaderUtil.displayImage(
					GameApplication.serverUrl + "addons/theme/stv1/_static/dota2/hero/"
							+ info.icon, holder.img_icon);
			// The listener is set again on every bind, so a reused tile toggles the hero it now
			// shows.
			holder.img_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isHave = false;
					// A hero already chosen is removed, matched by id; the loop breaks right after
					// the removal, so the for-each never steps on the changed list.
					for (GameRoleInfoItem hero : dota_check_list) {
						if (hero.id.equals(info.id)) {
							dota_check_list.remove(hero);
							isHave = true;
							break;
						}
					}
					// More than four chosen means five are already in, so a sixth is refused with
					// a toast; with five chosen a new tap leaves the list at five.
					if (!isHave) {
						// 设置选中状态
						if (dota_check_list.size() > 4) {
							showToast("最多选择5个英雄");
						} else {
							dota_check_list.add(info);
						}
					}
					// Redraws the chosen row whether the hero was added, removed or refused.
					initChooseView();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			ImageView img_icon;
		}

		@Override
		public Filter getFilter() {
			if (myFilter == null) {
				myFilter = new MyFilter();
			}
			return myFilter;
		}

		class MyFilter extends Filter {

			/**
			 * The snapshot is copied under mLock; a blank query returns a copy of the whole
			 * snapshot.
			 */
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();
				// The unfiltered snapshot is taken from list on the first filter call after a
				// clear, so it holds the heroes of the current attribute filter.
				if (mOriginalValues == null) {
					synchronized (mLock) {
						mOriginalValues = new ArrayList<GameRoleInfoItem>(list);
					}
				}

				if (prefix == null || prefix.length() == 0) {
					synchronized (mLock) {
						ArrayList<GameRoleInfoItem> list = new ArrayList<GameRoleInfoItem>(
								mOriginalValues);
						results.values = list;
						results.count = list.size();
					}
				} else {
					// Matches heroes whose title or name contains the lower-cased text anywhere,
					// not only at the start.
					String prefixString = prefix.toString().toLowerCase();

					ArrayList<GameRoleInfoItem> values = mOriginalValues;
					int count = values.size();

					ArrayList<GameRoleInfoItem> newValues = new ArrayList<GameRoleInfoItem>(
							count);
					for (int i = 0; i < count; i++) {
						GameRoleInfoItem value = values.get(i);
						if ((value.title != null && value.title
								.contains(prefixString))
								|| (value.name != null && value.name
										.contains(prefixString))) {
							newValues.add(value);
						}
					}
					results.values = newValues;
					results.count = newValues.size();
				}

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Swaps the adapter's list for the results and calls notifyDataSetInvalidated when
				// nothing matched.
				list = (List<GameRoleInfoItem>) results.values;
				if (results.count > 0) {
					adapter1.notifyDataSetChanged();
				} else {
					adapter1.notifyDataSetInvalidated();
				}
			}

		}
	}

	/**
	 * 检查角色是否为队长，再删除角色
	 */
	private void delCheckRole() {
		// Asks the server, with request code 15, about the role's leadership. A status of 0 shows
		// a second confirmation that the team will be disbanded before delRole runs with true; any
		// other status calls delRole with false at once.
		showProgressDialog();
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("role", item.id);
		UIHelper.reqPostData(this, BaseBean.class, params,
				15, new IResponseListener() {

					@Override
					public void onSuccess(Object obj) {
						BaseBean bean = (BaseBean) obj;
						if (bean.status == 0) {
							showDialog("提示", "该角色为队长，删除将会自动进行解散战队，是否确认删除",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											delRole(item.id, true);
										}
									});
						} else {
							delRole(item.id, false);
						}
					}

					@Override
					public void onReqStart() {
					}

					@Override
					public void onFinish() {
						removeProgressDialog();
					}

					@Override
					public void onFailure(Object error) {
					}

				});
	}

	/**
	 * Posts the delete with check_leader as "true" or "false". On status 1 the caller gets
	 * RESULT_OK with isDel set to true; otherwise a failure toast is shown.
	 */
	private void delRole(String id, boolean isDuizhang) {
		showProgressDialog();
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("role", id);
		params.put("check_leader", isDuizhang + "");
		UIHelper.reqPostData(this, BaseBean.class, params,
				18, new IResponseListener() {

					@Override
					public void onSuccess(Object obj) {
						BaseBean bean = (BaseBean) obj;
						if (bean.status == 1) {
							getIntent().putExtra("isDel", true);
							setResult(Activity.RESULT_OK, getIntent());
							finish();
						} else {
							showToast("删除失败");
						}
					}

					@Override
					public void onReqStart() {
					}

					@Override
					public void onFinish() {
						removeProgressDialog();
					}

					@Override
					public void onFailure(Object error) {
					}

				});
	}
}
