/*
 * Edits a game role's profile: checkbox groups for purpose, position, play time and model, plus a
 * pick of up to five heroes from a searchable grid. The "page" extra picks the mode. At 0 it
 * creates a role from a checked-role object, and any other value edits an existing GameItem,
 * prefilling the checkboxes and the hero selection. Once the views exist, a fetch loads the full
 * hero list, shows it in the hero grid and rewrites the type=1 rows of the local FinalDb that the
 * category checkboxes query. Tapping a hero toggles it in lol_check_list, which the choice grid
 * mirrors. Saving posts every field; deleting first asks the server whether the role leads a team.
 */
package com.game.sns.activity;

import com.game.sns.GameApplication;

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
import com.game.sns.bean.GameAddData;
import com.game.sns.bean.GameLolCheckRole;
import com.game.sns.bean.GameRoleInfoItem;
import com.game.sns.bean.GetGameBean;
import com.game.sns.bean.LolSetView;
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
 * Listens to the ten hero-category checkboxes itself, so any change reruns the database query in
 * shaixuanHero.
 */
public class GameInfoLOLActivity2 extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

	@ViewInject(id=R.id.gridview_choose)private GridView gridview_choose;
	@ViewInject(id=R.id.gridview_hero)private GridView gridview_hero;
	@ViewInject(id=R.id.cb_hero1)private CheckBox cb_hero1;
	@ViewInject(id=R.id.cb_hero2)private CheckBox cb_hero2;
	@ViewInject(id=R.id.cb_hero3)private CheckBox cb_hero3;
	@ViewInject(id=R.id.cb_hero4)private CheckBox cb_hero4;
	@ViewInject(id=R.id.cb_hero5)private CheckBox cb_hero5;
	@ViewInject(id=R.id.cb_hero6)private CheckBox cb_hero6;
	@ViewInject(id=R.id.cb_hero7)private CheckBox cb_hero7;
	@ViewInject(id=R.id.cb_hero8)private CheckBox cb_hero8;
	@ViewInject(id=R.id.cb_hero9)private CheckBox cb_hero9;
	@ViewInject(id=R.id.cb_hero10)private CheckBox cb_hero10;
	@ViewInject(id=R.id.cb_position1)private CheckBox cb_position1;
	@ViewInject(id=R.id.cb_position2)private CheckBox cb_position2;
	@ViewInject(id=R.id.cb_position3)private CheckBox cb_position3;
	@ViewInject(id=R.id.cb_position4)private CheckBox cb_position4;
	@ViewInject(id=R.id.cb_position5)private CheckBox cb_position5;
	@ViewInject(id=R.id.cb_type1)private CheckBox cb_type1;
	@ViewInject(id=R.id.cb_type2)private CheckBox cb_type2;
	@ViewInject(id=R.id.cb_type3)private CheckBox cb_type3;
	@ViewInject(id=R.id.cb_type4)private CheckBox cb_type4;
	@ViewInject(id=R.id.cb_type5)private CheckBox cb_type5;
	@ViewInject(id=R.id.cb_type6)private CheckBox cb_type6;
	@ViewInject(id=R.id.cb_type7)private CheckBox cb_type7;
	@ViewInject(id=R.id.cb_type8)private CheckBox cb_type8;
	@ViewInject(id=R.id.cb_time1)private CheckBox cb_time1;
	@ViewInject(id=R.id.cb_time2)private CheckBox cb_time2;
	@ViewInject(id=R.id.cb_time3)private CheckBox cb_time3;
	@ViewInject(id=R.id.cb_time4)private CheckBox cb_time4;
	@ViewInject(id=R.id.cb_purpose1)private CheckBox cb_purpose1;
	@ViewInject(id=R.id.cb_purpose2)private CheckBox cb_purpose2;
	@ViewInject(id=R.id.et_search)private EditText et_search;
	@ViewInject(id=R.id.btn_save,click="btnClick")private Button btn_save;
	@ViewInject(id=R.id.btn_del,click="btnClick")private Button btn_del;
	private GvAdapter adapter1; 
	/**
	 * Cell edge in pixels, shared by both grids and by every icon; set in initView before either
	 * grid is sized.
	 */
	private int width;
	private int space;
	private GvAdapter adapter2;
	/**
	 * Empty until getRoleData succeeds, which is why the first initHeroView call returns at once.
	 */
	private List<GameRoleInfoItem> lol_hero_list = new ArrayList<GameRoleInfoItem>();
	private String playerName;
	private String serverId;
	private boolean checkRole;
	private String summary;
	/**
	 * Set only when typePage is 0; item is set only otherwise, so each mode reads just its own
	 * object.
	 */
	private GameLolCheckRole.LolCheckRoleItem roleInfo;
	/**
	 * Selected heroes, at most five, in tap order; that order becomes the order of the saved
	 * favourite_hero string.
	 */
	private List<GameRoleInfoItem> lol_check_list = new ArrayList<GameRoleInfoItem>();
	private FinalDb db;
	private int typePage;
	private GetGameBean.GameItem item;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_game_playerinfo_lol2);
		// Injection must run before any injected field is touched, such as btn_del just below.
		FinalActivity.initInjectedView(this);
		mTitleBar.setLogo(R.drawable.btn_back);
		mTitleBar.setTitleText("角色信息-英雄联盟");
		playerName = getIntent().getStringExtra("playerName");
		serverId = getIntent().getStringExtra("serverId");
		checkRole = getIntent().getBooleanExtra("checkRole",false);
		db = FinalDb.create(this);
		typePage = getIntent().getIntExtra("page",0);
		if(typePage == 0){
			// Create mode has nothing to delete, which also keeps delCheckRole from running while
			// item is null.
			btn_del.setVisibility(View.GONE);
			summary = getIntent().getStringExtra("summary");
			 roleInfo  = (GameLolCheckRole.LolCheckRoleItem) getIntent().getSerializableExtra("data");
			 // Null hero ids leave the selection empty.
			 if(roleInfo.hero_id != null){
				 for (String id : roleInfo.hero_id) {
					 // Single quotes are doubled so the id stays inside the SQL literal. This runs
					 // before getRoleData, so only heroes cached in type=1 rows by an earlier
					 // fetch are found, and unknown ids are dropped.
					 List<GameRoleInfoItem> listItem = db.findAllByWhere(GameRoleInfoItem.class, "id='"+String.valueOf(id).replace("'", "''")+"' and type=1");
					if(listItem != null && listItem.size() > 0){
						if(listItem.get(0) != null)lol_check_list.add(listItem.get(0));
					}
			  }
			 }
		}else{
			 item = (GetGameBean.GameItem) getIntent().getSerializableExtra("item");
			 summary = item.role_summary;
			 String[] hero = null;
			 if(item.favourite_hero != null){
				 // The pattern is a character class so the pipe is literal; "12|34|" gives ["12",
				 // "34"] because String.split drops trailing empty strings.
				 hero = item.favourite_hero.split("[|]");
			 }
			 if(hero != null){
				 int length = hero.length;
				 for (int i = 0; i < length; i++) {
					 String id = hero[i];
					 List<GameRoleInfoItem> listItem = db.findAllByWhere(GameRoleInfoItem.class, "id='"+id.replace("'", "''")+"' and type=1");
					if(listItem != null && listItem.size() > 0){
						if(listItem.get(0) != null)lol_check_list.add(listItem.get(0));
					}
			  }
			 }
			 initDataView();
		}
		// initView must come before getRoleData, because its success callback uses adapter1 and
		// width.
		initView();
		getRoleData();
	}
	private void initView() {
		cb_hero1.setOnCheckedChangeListener(this);
		cb_hero2.setOnCheckedChangeListener(this);
		cb_hero3.setOnCheckedChangeListener(this);
		cb_hero4.setOnCheckedChangeListener(this);
		cb_hero5.setOnCheckedChangeListener(this);
		cb_hero6.setOnCheckedChangeListener(this);
		cb_hero7.setOnCheckedChangeListener(this);
		cb_hero8.setOnCheckedChangeListener(this);
		cb_hero9.setOnCheckedChangeListener(this);
		cb_hero10.setOnCheckedChangeListener(this);
		
		// Every keystroke filters the hero grid by the whole text in the box.
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				adapter1.getFilter().filter(et_search.getText().toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		DisplayMetrics dm = MyUtils.getScreenSize(this);
		space = MyUtils.dip2px(GameInfoLOLActivity2.this, 2.0F);
		// Eight cells and 24 gaps fill the screen width; if space is 6 px on a 1080 px screen,
		// width is (1080 - 144) / 8 = 117.
		width = (int) ((dm.widthPixels-24*space)/8.0);
		// Both adapters must exist before the two init calls. Here initHeroView still returns
		// early, while initChooseView already shows the preloaded selection.
		adapter1 = new GvAdapter();
        adapter2 = new GvAdapter();
        initHeroView();
        initChooseView();
        
	}
	
	/**
	 * 初始化数据
	 */
	private void initDataView() {
		MyUtils.setGameCheckBox(item.purpose, cb_purpose1, cb_purpose2);
		MyUtils.setGameCheckBox(item.skilled_position, cb_position1, cb_position2, cb_position3, cb_position4, cb_position5);
		MyUtils.setGameCheckBox(item.game_time, cb_time1, cb_time2, cb_time3, cb_time4);
		MyUtils.setGameCheckBox(item.favourite_model, cb_type1, cb_type2, cb_type3, cb_type4, cb_type5, cb_type6, cb_type7, cb_type8);
		
	}
	private void initHeroView(){
        if(lol_hero_list == null || lol_hero_list.size() <= 0)return;
        // Heroes are laid out in two rows. Half the count rounded up, so 10 heroes give 5 columns
        // and 11 give 6, and the grid is sized so each cell plus its gap fits.
        int columnCount = (lol_hero_list.size()+1)/2;
        // 重新设置GridView控件的长和高
	     LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
 			    (width+space)*columnCount, (width+space)*2);
 	     gridview_hero.setLayoutParams(params);
	     gridview_hero.setColumnWidth(width);//gridview每个格子的宽
	     gridview_hero.setHorizontalSpacing(space);
	     gridview_hero.setStretchMode(GridView.NO_STRETCH);
	     gridview_hero.setNumColumns(columnCount);
	     // Clearing before refilling also drops any search snapshot, so later searches cover the
	     // new list.
	     gridview_hero.setAdapter(adapter1);
         adapter1.clear();
         adapter1.addAll(lol_hero_list);
	}
	private void initChooseView(){
		// An empty selection only empties the adapter; the grid keeps the size it was last given.
		if(lol_check_list == null || lol_check_list.size() <= 0){
			adapter2.clear();
			return;
		}
        // One row with one column per selected hero, so at most five.
        int columnCount = lol_check_list.size();
        // 重新设置GridView控件的长和高
	     LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
 			    (width+space)*columnCount, width+space);
 	     gridview_choose.setLayoutParams(params);
	     gridview_choose.setColumnWidth(width);//gridview每个格子的宽
	     gridview_choose.setHorizontalSpacing(space);
	     gridview_choose.setStretchMode(GridView.NO_STRETCH);
	     gridview_choose.setNumColumns(columnCount);
	     gridview_choose.setAdapter(adapter2);
         adapter2.clear();
         adapter2.addAll(lol_check_list);
	}

	/**
	 * Bound to both buttons through the click attribute of their injection.
	 */
	public void btnClick(View v){
		switch (v.getId()) {
		case R.id.btn_save:
			createRole();
			break;
		case R.id.btn_del:
			// Deletion only starts after the user confirms this dialog.
			showDialog("提示", "是否确认删除角色", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					delCheckRole();
				}
			});
			break;
		}
	}
	private void createRole(){
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// Edit mode resends the stats stored on item; create mode takes them from roleInfo and the
		// intent extras.
		if(typePage == 1){
			params.put("role[id]", item.id);
			params.put("role[icon]", item.icon);
			params.put("role[server]", item.server);
			params.put("role[username]", item.username);
			params.put("role[role_summary]", summary);
			params.put("role[match_num1]", item.match_num1);
			params.put("role[victory_num1]", item.victory_num1);
			params.put("role[match_num2]", item.match_num2);
			params.put("role[victory_num2]", item.victory_num2);
			params.put("role[lv]", item.lv);
			params.put("role[level_duo]", item.level_duo);
		}else{
			 // freeze is "0" when check_role is true and "1" otherwise.
			 if(roleInfo.check_role){
		        	params.put("role[freeze]", "0");
		        }else{
		        	params.put("role[freeze]", "1");
		        }
			params.put("role[icon]", "profileIcon"+roleInfo.img_id+".jpg");
			params.put("role[server]", serverId);
			params.put("role[username]", playerName);
			params.put("role[role_summary]", summary);
			// Element 0 of each match array goes to the match count and element 1 to the victory
			// count; a null array sends "0" for both.
			params.put("role[match_num1]", roleInfo.match1 == null ? "0" : roleInfo.match1[0]);
			params.put("role[victory_num1]", roleInfo.match1 == null ? "0" : roleInfo.match1[1]);
			params.put("role[match_num2]", roleInfo.match2 == null ? "0" : roleInfo.match2[0]);
			params.put("role[victory_num2]", roleInfo.match2 == null ? "0" : roleInfo.match2[1]);
			params.put("role[lv]", roleInfo.lv);
			params.put("role[level_duo]", roleInfo.rank == null ? "" : roleInfo.rank);
		}
		params.put("role[purpose]", MyUtils.getStringForCheckbox(cb_purpose1, cb_purpose2));
		params.put("role[skilled_position]", MyUtils.getStringForCheckbox(cb_position1, cb_position2, cb_position3, cb_position4, cb_position5));
		params.put("role[favourite_model]", MyUtils.getStringForCheckbox(cb_type1, cb_type2, cb_type3, cb_type4, cb_type5, cb_type6, cb_type7, cb_type8));
		params.put("role[game_time]", MyUtils.getStringForCheckbox(cb_time1, cb_time2, cb_time3, cb_time4));
		StringBuilder sb = new StringBuilder();
		// Each id is followed by "|", so ids 12 and 34 give "12|34|", the form onCreate splits
		// back; no selection sends an empty string.
		if(lol_check_list != null && lol_check_list.size() > 0){
			for (GameRoleInfoItem info : lol_check_list) {
				sb.append(info.id + "|");
			}
		}
		params.put("role[favourite_hero]", sb.toString());
		
		// The request type depends only on the mode: 2 when creating, 5 when updating.
		int reqType = typePage == 0 ? 2 : 5;
		UIHelper.reqPostData(this, GameAddData.class, params,reqType, new IResponseListener() {
			
			@Override
			public void onSuccess(Object object) {
				GameAddData data = (GameAddData) object;
				if(data != null){
					String status = data.status.toString();
					// The status is compared in its string form, so only a value printing as
					// "true" counts as success.
					if("true".equals(status)){
						if(typePage == 0){
							showToast("创建成功");
							setResult(RESULT_OK, getIntent());
							finish();
						}else{
							showToast("更新成功");
							//设置数据改变
							item.role_summary = params.get("role[role_summary]").toString();
							item.match_num1 = params.get("role[match_num1]").toString();
							item.victory_num1 = params.get("role[victory_num1]").toString();
							item.match_num2 = params.get("role[match_num2]").toString();
							item.victory_num2 = params.get("role[victory_num2]").toString();
							item.purpose = params.get("role[purpose]").toString();
							item.skilled_position = params.get("role[skilled_position]").toString();
							item.favourite_hero = params.get("role[favourite_hero]").toString();
							item.favourite_model = params.get("role[favourite_model]").toString();
							item.game_time = params.get("role[game_time]").toString();
							item.purpose = params.get("role[purpose]").toString();
							// herolist holds this activity's selection list itself, not a copy.
							item.herolist = lol_check_list;
							Intent intent = getIntent();
							intent.putExtra("item", item);
							setResult(RESULT_OK, getIntent());
							finish();
						}
					}else{
						showToast(data.info);
					}
				}else{
					showToast("请求失败");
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
	 * 取得角色信息
	 */
	private void getRoleData(){
		
		Map<String,Object> params = new LinkedHashMap<String, Object>();
		// Create mode sends "0" as lid; edit mode sends the role's id.
		params.put("lid", typePage == 0 ? "0" : item.id);
		UIHelper.reqGetData(this, LolSetView.class,params,null, new IResponseListener() {
			
			@Override
			public void onSuccess(Object object) {
				LolSetView data = (LolSetView) object;
				// Only status 1 counts as success; any other shows the server's message.
				if(data.status == 1){
					lol_hero_list = data.data.lol_hero_list;
					// A background thread replaces the cached heroes: every type=1 row is deleted,
					// then each fetched hero is tagged type 1 and saved, which is the table
					// shaixuanHero and later onCreate lookups read.
					new Thread(new Runnable() {
						@Override
						public void run() {
							//删除原先的数据
							db.deleteByWhere(GameRoleInfoItem.class, "type=1");
							for (GameRoleInfoItem item : lol_hero_list) {
								item.type = 1;
								db.save(item);
							}
						}
					}).start();
					// The grid is filled from the list in memory on the UI thread, without waiting
					// for the database save.
					initHeroView();
				}else{
					showToast(data.info);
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
	
	private void shaixuanHero(CheckBox...cbs){
		// Column names line up by index with the checkboxes passed in, cb_hero1 through cb_hero10.
		String[] values={"melee", "range","physical", "mage", "tank",
							"support","jungle","charge","boy","girl"};
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cbs.length; i++) {
			if(cbs[i].isChecked()){
				// Checking boxes 1 and 5 gives "melee=1 and tank=1 and type=1"; with none checked
				// the query is just "type=1", the whole cache.
				sb.append(values[i]).append("=1").append(" and ");
			}
		}
		String where = sb.toString();
		if(StringUtils.isEmpty(where)){
			where = "type=1";
		}else{
			where = where + "type=1";
		}
		List<GameRoleInfoItem> list = db.findAllByWhere(GameRoleInfoItem.class, where);
		// clear drops the search snapshot, so the next keystroke searches this category result;
		// until then the grid ignores the text already typed.
		adapter1.clear();
		adapter1.addAll(list);
	}
	/**
	 * 分类筛选
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// All ten boxes are read on each change, so the result is the AND of every checked
		// category.
		shaixuanHero(cb_hero1, cb_hero2, cb_hero3, cb_hero4, cb_hero5, cb_hero6, cb_hero7, cb_hero8, cb_hero9, cb_hero10);
	}
	
	/**
	 * Both grids use this class; each instance holds its own list and search snapshot.
	 */
	private class GvAdapter extends BaseAdapter implements Filterable{
		/**
		 * The list getView draws; publishResults swaps it for the filter output.
		 */
		private List<GameRoleInfoItem> list = new ArrayList<GameRoleInfoItem>();
		
		private MyFilter myFilter;
		/**
		 * Unfiltered copy that searches run against; null until the first search after a clear.
		 */
		private ArrayList<GameRoleInfoItem> mOriginalValues;
		
        public void clear(){
        	list.clear();
        	// the next search takes its snapshot of the heroes put in after this
        	mOriginalValues = null;
        	notifyDataSetChanged();
        }
        public void addAll(List<GameRoleInfoItem> data){
        	list.addAll(data);
        	notifyDataSetChanged();
        }
        /**
         * Removal compares with equals on the bean, as List.remove does.
         */
        public void remove(GameRoleInfoItem info){
        	list.remove(info);
        	notifyDataSetChanged();
        }
        public void add(GameRoleInfoItem info){
        	list.remove(info);
        	notifyDataSetChanged();
        }
		@Override
		public int getCount() {
			return list.size();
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
			ViewHolder holder = null;
			// Views are inflated once and reused through the holder tag; each new icon is sized
			// width by width.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_pic, null, false);
				holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
				 LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(width,width);
				 holder.img_icon.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.img_icon.setLayoutParams(param);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final GameRoleInfoItem info = list.get(position);
			
			// The image URL is the server base, a fixed path and the hero's icon file name.
			ImageLoaderUtil.displayImage(GameApplication.serverUrl + "addons/theme/stv1/_static/lol/hero/"+info.icon, holder.img_icon);
			
			// The listener is rebound on every call so it acts on the hero now in this cell, not
			// on one shown earlier.
			holder.img_icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean isHave = false;
					  for (GameRoleInfoItem hero : lol_check_list) {
						  // Heroes match by id, so a database row and a fetched object for the
						  // same hero count as one.
						  if(hero.id.equals(info.id)){
							  lol_check_list.remove(hero);
							  isHave = true;
							  // Leaving the loop right after removing prevents a
							  // ConcurrentModificationException on the next iteration.
							  break;
						  }
					  }
					  if(!isHave){

							  // More than four means five are already chosen, so a sixth is
							  // refused with a toast.
							  if(lol_check_list.size()>4){
								    showToast("最多选择5个英雄");
							}else{
									lol_check_list.add(info);
							}
							
					  }
					  // Rebuilds the choice grid after every tap, which also resizes it; tapping a
					  // hero there removes it the same way.
					  initChooseView();
				}
			});
			return convertView;
		}
		@Override
		public Filter getFilter() {
			// Each adapter creates its filter lazily and keeps it.
			if (myFilter == null) {
				myFilter = new MyFilter();
			}
			return	 myFilter;
		}
		private class ViewHolder{
			ImageView img_icon;
		}
		private final Object mLock = new Object();
		 class MyFilter extends	 Filter {
			
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();
				
				// A snapshot of the list is taken on the first filter after a clear and reused for
				// every later one until the next clear. performFiltering runs on a worker thread,
				// so the copy is guarded by mLock.
				if (mOriginalValues == null) {
					synchronized (mLock) {
						mOriginalValues = new ArrayList<GameRoleInfoItem>(list);
					}
				}
				
				// An empty text returns a fresh copy of the whole snapshot.
				if (prefix == null || prefix.length() == 0) {
					synchronized (mLock) {
						ArrayList<GameRoleInfoItem> list = new ArrayList<GameRoleInfoItem>(mOriginalValues);
						results.values = list;
						results.count = list.size();
					}
				}else {
					// Matching is a case-insensitive substring test on title or name, so "AN"
					// matches a title "Fan".
					String prefixString = prefix.toString().toLowerCase();
					
					ArrayList<GameRoleInfoItem> values = mOriginalValues;
					int count = values.size();
					
					ArrayList<GameRoleInfoItem> newValues = new ArrayList<GameRoleInfoItem>(count);
					
					for (int i = 0; i < count; i++) {
						GameRoleInfoItem value = values.get(i);
						
						if (value.title.toLowerCase().contains(prefixString)||value.name.toLowerCase().contains(prefixString)) {
							newValues.add(value);
						} 
					}
					
					results.values = newValues;
					results.count = newValues.size();
				}
				
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				//noinspection unchecked
				list = (List<GameRoleInfoItem>) results.values;
				if (results.count > 0) {
					// Only adapter1's filter is ever called, from the search box, so this notifies
					// the grid that showed the change.
					adapter1.notifyDataSetChanged();
				} else {
					adapter1.notifyDataSetInvalidated();
				}
			}
		}
		 
	}

	/**
	 * 删除角色前检查是否为队长
	 */
	private void delCheckRole(){
		// Reached only in edit mode, because the delete button is hidden when page is 0, so item
		// is set.
		showProgressDialog();
		Map<String, Object> params=new LinkedHashMap<String, Object>();
		params.put("role", item.id);
		// Request type 14 asks about the role before any deletion; this callback decides which
		// delete follows.
		UIHelper.reqPostData(this, BaseBean.class, params, 14, new IResponseListener() {
			
			@Override
			public void onSuccess(Object object) {
				BaseBean bean=(BaseBean) object;
				// Status 0 needs a second confirmation, and only then deletes with the flag true;
				// any other status deletes at once with false.
				if(bean.status==0){//是队长
					showDialog("提示","该角色为队长，删除将会自动进行解散战队，是否确认删除",new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							//删除角色并解散战队
							delRole(item.id,true);
						}
						
					});
				}else{   //是队员
					delRole(item.id,false);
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
	private void delRole(String id,boolean isDuizhang){
		showProgressDialog();
		Map<String, Object> params=new LinkedHashMap<String, Object>();
		params.put("role", id);
		// The flag is sent as the string "true" or "false".
		params.put("check_leader", isDuizhang+"");
		UIHelper.reqPostData(this, BaseBean.class, params, 17, new IResponseListener() {
			
			@Override
			public void onSuccess(Object object) {
				BaseBean bean=(BaseBean) object;
				// Status 1 puts isDel true on the result intent and closes, so the caller can tell
				// a deletion from an update.
				if(bean.status==1){
					getIntent().putExtra("isDel", true);
					setResult(RESULT_OK, getIntent());
					finish();
				}else{
					showToast("刪除失败");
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
