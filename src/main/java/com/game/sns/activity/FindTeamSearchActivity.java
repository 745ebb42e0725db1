/*
 * Collects team-search filters on one screen and opens a result list with them as request
 * parameters. onCreate reads the "page" extra (0, 1 or 2) to show or hide rows, and wires each row
 * to a picker activity started for a result. onActivityResult stores each pick in a TextView's
 * text and tag, in the province/city/area fields or in map9–map12. The title bar's right button
 * calls getSearchData, which reads those values back into a HashMap of "arr[...]" and
 * "arrBasic[...]" keys and passes it as the "map" extra to the list activity chosen by page. A
 * row's text decides whether its filter is sent; its tag or stored map supplies the value.
 */
package com.game.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.bean.CityInfo;
import com.game.sns.utils.StringUtils;

import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Registers itself as the click listener for every filter row and the checked-change listener for
 * both checkboxes, so onClick and onCheckedChanged dispatch on view id.
 */
public class FindTeamSearchActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	
	
	@ViewInject(id=R.id.rb_nan)
	private CheckBox rb_nan;
	
	@ViewInject(id=R.id.rb_nv)
	private CheckBox rb_nv;
	
	@ViewInject(id=R.id.tv_age)
	private TextView tv_age;
	
	@ViewInject(id=R.id.layout_age)
	private LinearLayout layout_age;
	
	@ViewInject(id=R.id.tv_num)
	private TextView tv_num;
	
	@ViewInject(id=R.id.et_name)
	private EditText et_name;
	
	@ViewInject(id=R.id.tv_city)
	private TextView tv_city;
	
	@ViewInject(id=R.id.layout_city)
	private LinearLayout layout_city;
	
	@ViewInject(id=R.id.tv_server)
	private TextView tv_server;
	
	@ViewInject(id=R.id.layout_server)
	private LinearLayout layout_server;
	
	@ViewInject(id=R.id.tv_job)
	private TextView tv_job;
	
	@ViewInject(id=R.id.layout_job)
	private LinearLayout layout_job;
	
	@ViewInject(id=R.id.tv_level)
	private TextView tv_level;
	
	@ViewInject(id=R.id.layout_level)
	private LinearLayout layout_level;
	
	@ViewInject(id=R.id.tv_zhenying)
	private TextView tv_zhenying;
	
	@ViewInject(id=R.id.layout_zhenying)
	private LinearLayout layout_zhenying;
	
	@ViewInject(id=R.id.tv_win)
	private TextView tv_win;
	
	@ViewInject(id=R.id.layout_win)
	private LinearLayout layout_win;
	
	@ViewInject(id=R.id.tv_position)
	private TextView tv_position;
	
	@ViewInject(id=R.id.layout_position)
	private LinearLayout layout_position;
	
	@ViewInject(id=R.id.tv_purpose)
	private TextView tv_purpose;
	
	@ViewInject(id=R.id.layout_purpose)
	private LinearLayout layout_purpose;
	
	@ViewInject(id=R.id.tv_type)
	private TextView tv_type;
	
	@ViewInject(id=R.id.layout_type)
	private LinearLayout layout_type;
	
	@ViewInject(id=R.id.tv_time)
	private TextView tv_time;
	
	@ViewInject(id=R.id.layout_time)
	private LinearLayout layout_time;
	
	@ViewInject(id=R.id.tv_range)
	private TextView tv_range;
	
	@ViewInject(id=R.id.layout_range)
	private LinearLayout layout_range;
	
	/**
	 * Set together from the request-1 result; getSearchData joins their ids, while
	 * onActivityResult joins their titles for display.
	 */
	private CityInfo cityInfo;
	private CityInfo provinceInfo;
	private CityInfo areaInfo;
	
	/**
	 * Read once in onCreate with a default of 0; it controls which rows are visible, which picker
	 * and keys are used, and which list activity getSearchData opens.
	 */
	private int page;

	/**
	 * map9–map12 hold multi-select picks keyed by Integer index; each stays null until its picker
	 * returns and is then replaced whole, not merged.
	 */
	private HashMap<Integer, String> map8 = null;
	private HashMap<Integer, String> map9 = null;
	private HashMap<Integer, String> map10 = null;
	private HashMap<Integer, String> map11 = null;
	private HashMap<Integer, String> map12 = null;
	
	/**
	 * -1 means no level chosen; it is set from the "level" extra of request 6 and sent only for
	 * page 0 when above -1.
	 */
	private int level = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_findteam_search);
		// Binds the @ViewInject fields to views in the layout just set, so it must follow
		// setAbContentView and come before any use of those fields.
		FinalActivity.initInjectedView(this);
		page = getIntent().getIntExtra("page", 0);
		mTitleBar.setTitleText("筛选条件");
		mTitleBar.setLogo(R.drawable.selector_back_btn);
		mTitleBar.addRightButtonView(R.drawable.selector_top_btn, "搜索").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getSearchData();
			}
		});
		// Page 1 relabels tv_num and hides the level row; page 2 hides level, win and purpose and
		// shows job and zhenying; page 0 and other values keep the layout as inflated.
		switch (page) {
		case 1:
			tv_num.setText("游戏场数");
			layout_level.setVisibility(View.GONE);
			break;
		case 0:
			break;
		case 2:
			layout_level.setVisibility(View.GONE);
			layout_win.setVisibility(View.GONE);
			layout_job.setVisibility(View.VISIBLE);
			layout_zhenying.setVisibility(View.VISIBLE);
			layout_purpose.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		// Both checkboxes go to onCheckedChanged, which keeps at most one of them checked.
		rb_nan.setOnCheckedChangeListener(this);
		rb_nv.setOnCheckedChangeListener(this);
		layout_age.setOnClickListener(this);
		layout_city.setOnClickListener(this);
		layout_server.setOnClickListener(this);
		layout_job.setOnClickListener(this);
		layout_level.setOnClickListener(this);
		layout_zhenying.setOnClickListener(this);
		layout_win.setOnClickListener(this);
		layout_position.setOnClickListener(this);
		layout_purpose.setOnClickListener(this);
		layout_type.setOnClickListener(this);
		layout_time.setOnClickListener(this);
		layout_range.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		// Each picker's request code matches its "type" extra, so onActivityResult can switch on
		// the same numbers to know which row the reply is for.
		switch (v.getId()) {
		case R.id.layout_age:
			Intent intent = new Intent(FindTeamSearchActivity.this,ArrayListActivity.class);
			intent.putExtra("type", 4);
			startActivityForResult(intent, 4);
			break;
		case R.id.layout_city:
			Intent intent2 = new Intent(FindTeamSearchActivity.this,CityListActivity.class);
			intent2.putExtra("type", 1);
			startDefaultActivityForResult(intent2, 1);
			break;
		case R.id.layout_server:
			Intent intent3 = null;
			// Pages 0 and 2 share GameServerActivity, told apart by type 0 or 1; every other page
			// uses GameServerDotaActivity. Both receive page 1.
			if (page == 0 || page == 2) {
				intent3 = new Intent(FindTeamSearchActivity.this,GameServerActivity.class);
				intent3.putExtra("type", page==0?0:1);
			}else {
				intent3 = new Intent(FindTeamSearchActivity.this,GameServerDotaActivity.class);
			}
			intent3.putExtra("page", 1);
			startActivityForResult(intent3, 2);
			break;
		case R.id.layout_job:
			Intent intent4 = new Intent(FindTeamSearchActivity.this,ArrayListActivity.class);
			intent4.putExtra("type", 5);
			startActivityForResult(intent4, 5);
			break;
		case R.id.layout_level:
			Intent intent5 = new Intent(FindTeamSearchActivity.this,ArrayListActivity.class);
			intent5.putExtra("type", 6);
			startActivityForResult(intent5, 6);
			break;
		case R.id.layout_zhenying:
			Intent intent6 = new Intent(FindTeamSearchActivity.this,ArrayListActivity.class);
			intent6.putExtra("type", 7);
			startActivityForResult(intent6, 7);
			break;
		case R.id.layout_win:
			Intent intent7 = new Intent(FindTeamSearchActivity.this,ArrayListActivity.class);
			intent7.putExtra("type", 8);
			startActivityForResult(intent7, 8);
			break;
		case R.id.layout_position:
			// The position and type pickers also receive page, unlike the purpose and time
			// pickers.
			Intent intent8 = new Intent(FindTeamSearchActivity.this,TeamSearchArrayListActivity.class);
			intent8.putExtra("type", 9);
			intent8.putExtra("page", page);
			startActivityForResult(intent8, 9);
			break;
		case R.id.layout_purpose:
			Intent intent9 = new Intent(FindTeamSearchActivity.this,TeamSearchArrayListActivity.class);
			intent9.putExtra("type", 10);
			startActivityForResult(intent9, 10);
			break;
		case R.id.layout_type:
			Intent intent10 = new Intent(FindTeamSearchActivity.this,TeamSearchArrayListActivity.class);
			intent10.putExtra("type", 11);
			intent10.putExtra("page", page);
			startActivityForResult(intent10, 11);
			break;
		case R.id.layout_time:
			Intent intent11 = new Intent(FindTeamSearchActivity.this,TeamSearchArrayListActivity.class);
			intent11.putExtra("type", 12);
			startActivityForResult(intent11, 12);
			break;
		case R.id.layout_range:
			Intent intent12 = new Intent(FindTeamSearchActivity.this,ArrayListActivity.class);
			intent12.putExtra("type", 13);
			startActivityForResult(intent12, 13);
			break;	
		default:
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a null reply leaves the previous selection, text and tag as they
		// were.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case 4:
				String age = data.getStringExtra("value");
				int position = data.getIntExtra("position", 0);
				tv_age.setText(age);
				// The tag keeps the raw picker position; getSearchData sends it as arrBasic[age].
				tv_age.setTag(position);
				break;
			case 1:
				provinceInfo = (CityInfo) data.getSerializableExtra("provinceInfo");
				cityInfo = (CityInfo) data.getSerializableExtra("cityInfo");
				areaInfo = (CityInfo) data.getSerializableExtra("areaInfo");
				// Titles are joined with spaces for display only; for example a province and a
				// city with no area give "P C " with a trailing space.
				StringBuilder sb = new StringBuilder();
				if (provinceInfo != null) {
					sb.append(provinceInfo.title+" ");
				}
				if (cityInfo != null) {
					sb.append(cityInfo.title+" ");
				}
				if (areaInfo != null) {
					sb.append(areaInfo.title);
				}
				tv_city.setText(sb.toString());
				break;
			case 2:
				String serverName = data.getStringExtra("serverName");
				String id = data.getStringExtra("serverId");
				// An empty name clears the text but leaves the old tag; since getSearchData checks
				// the text first, a cleared server is not sent.
				if (!StringUtils.isEmpty(serverName)) {
					tv_server.setText(serverName);
					tv_server.setTag(id);
				}else {
					tv_server.setText("");
				}
				break;
			case 5:
				String job = data.getStringExtra("value");
				position = data.getIntExtra("position", 0);
				tv_job.setText(job);
				// Stored one-based: picker position 0 becomes tag 1, the value later sent as
				// arr[class].
				tv_job.setTag(position+1);
				break;
			case 6:
				String level = data.getStringExtra("value");
				// The level number travels separately from the picked label and position, so both
				// are kept.
				int levelType = data.getIntExtra("level", -1);
				this.level = levelType;
				position = data.getIntExtra("position", 0);
				if (!StringUtils.isEmpty(level)) {
					tv_level.setText(level);
					// Stored as position minus one: position 3 gives tag 2, sent as arr[rank] on
					// page 0.
					tv_level.setTag(position-1);
				}else {
					tv_level.setText("");
				}
				break;
			case 7:
				String zhenying = data.getStringExtra("value");
				position = data.getIntExtra("position", 0);
				tv_zhenying.setText(zhenying);
				tv_zhenying.setTag(position+1);
				break;
			case 8:
				String win = data.getStringExtra("value");
				position = data.getIntExtra("position", 0);
				if (!StringUtils.isEmpty(win)) {
					tv_win.setText(win);
					tv_win.setTag(position);
				}else {
					tv_win.setText("");
				}
				break;
			case 9:
				// The cast relies on the picker putting a HashMap<Integer, String> under "value";
				// the row shows the joined values from getMapValue.
				map9 = (HashMap<Integer, String>) data.getSerializableExtra("value");
				tv_position.setText(getMapValue(map9));
				break;
			case 10:
				map10 = (HashMap<Integer, String>) data.getSerializableExtra("value");
				tv_purpose.setText(getMapValue(map10));
				break;
			case 11:
				map11 = (HashMap<Integer, String>) data.getSerializableExtra("value");
				tv_type.setText(getMapValue(map11));
				break;
				
			case 12:
				map12 = (HashMap<Integer, String>) data.getSerializableExtra("value");
				tv_time.setText(getMapValue(map12));
				break;
			case 13:
				String range = data.getStringExtra("value");
				position = data.getIntExtra("position", 0);
				tv_range.setText(range);
				// One-based like job and zhenying; position 2 becomes tag 3, sent as arr[order].
				tv_range.setTag(position+1);
				break;
			default:
				break;
			}
		}
	}
	
	private void getSearchData(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Sends "1" when rb_nan is checked and "2" when only rb_nv is; with neither checked no sex
		// filter is added.
		if (rb_nan.isChecked() || rb_nv.isChecked()) {
			map.put("arrBasic[sex]", rb_nan.isChecked()?"1":"2");
		}
		if (!StringUtils.isEmpty(et_name.getEditableText().toString())) {
			// Page 2 uses the key arr[name]; every other page uses arr[username].
			map.put(page==2?"arr[name]":"arr[username]", et_name.getEditableText().toString());
		}
		if (!StringUtils.isEmpty(tv_age.getText().toString())) {
			map.put("arrBasic[age]", tv_age.getTag().toString());
		}
		// Area ids are comma-joined in province, city, area order; for example ids 11 and 1101
		// with no area give "11,1101".
		if (!StringUtils.isEmpty(tv_city.getText().toString())) {
			StringBuilder sb = new StringBuilder();
			if (provinceInfo != null) {
				sb.append(provinceInfo.id+"");
			}
			if (cityInfo != null) {
				sb.append(","+cityInfo.id);
			}
			if (areaInfo != null) {
				sb.append(","+areaInfo.id);
			}
			if (!StringUtils.isEmpty(sb.toString())) {
				map.put("arrBasic[area]", sb.toString());
			}
		}
		// These three multi-selects use the same indexed form on every page; map11 is handled per
		// page below.
		setRequestParams(map, map9, "arr[skilled_position]");
		setRequestParams(map, map10, "arr[purpose]");
		setRequestParams(map, map12, "arr[game_time]");
		if (!StringUtils.isEmpty(tv_range.getText().toString())) {
			map.put("arr[order]", tv_range.getTag().toString());
		}
		Intent intent;
		switch (page) {
		case 0:
			// Page 0 sends the server tag (the id from the picker), while pages 1 and 2 send the
			// displayed server name.
			if (!StringUtils.isEmpty(tv_server.getText().toString())) {
				map.put("arr[server]", tv_server.getTag().toString());
			}
			if (!StringUtils.isEmpty(tv_level.getText().toString())) {
				map.put("arr[rank]", tv_level.getTag().toString()); 
			}
			if (!StringUtils.isEmpty(tv_win.getText().toString())) {
				map.put("arr[victory_num]", tv_win.getTag().toString()); 
			}
			if (level > -1) {
				map.put("arr[level]", level+""); 
			}
			// Pages 0 and 1 send map11 as one pipe-joined value via setRequestParams2.
			setRequestParams2(map, map11, "arr[favourite_model]");
			intent = new Intent(FindTeamSearchActivity.this,GameListLOLActivity.class);
			break;
		case 1:
			if (!StringUtils.isEmpty(tv_server.getText().toString())) {
				map.put("arr[server]", tv_server.getText().toString());
			}
			if (!StringUtils.isEmpty(tv_win.getText().toString())) {
				map.put("arr[victory_num]", tv_win.getTag().toString()); 
			}
			setRequestParams2(map, map11, "arr[favourite_model]");
			intent = new Intent(FindTeamSearchActivity.this,GameListDOTA2Activity.class);
			break;
		case 2:
			if (!StringUtils.isEmpty(tv_server.getText().toString())) {
				map.put("arr[realm]", tv_server.getText().toString());
			}
			if (!StringUtils.isEmpty(tv_zhenying.getText().toString())) {
				map.put("arr[force]", tv_zhenying.getTag().toString()); 
			}
			if (!StringUtils.isEmpty(tv_job.getText().toString())) {
				map.put("arr[class]", tv_job.getTag().toString());
			}
			// Page 2 sends map11 as indexed entries with fixed per-key values via
			// setMapWowTypeValue.
			setMapWowTypeValue(map, map11, "arr[favourite_model]");
			intent = new Intent(FindTeamSearchActivity.this,GameListWOWActivity.class);
			break;
		default:
			intent = null;
			break;
		}
		// The whole filter map goes as one serializable extra named "map" to the list activity.
		intent.putExtra("map", map);
		startActivity(intent);
	}
	
	/**
	 * Joins the map's values with commas in HashMap iteration order and drops the final comma; for
	 * example values "X" and "Y" give "X,Y". A null or empty map gives "", since no comma is found
	 * to strip.
	 */
	private String getMapValue(HashMap<Integer, String> map){
		String selectNames = "";
		StringBuilder sb = new StringBuilder();
		if (map != null) {
			Set<Entry<Integer, String>> entrySet = map.entrySet();
			for (Entry<Integer, String> entry : entrySet) {
				Integer key = entry.getKey();
				String value = map.get(key);
				sb.append(value+",");
			}
			selectNames = sb.toString();
			if (selectNames.contains(",")) {
				selectNames = selectNames.substring(0,selectNames.length()-1);
			}
		}
		return selectNames;
	}
	/**
	 * Maps keys 0 to 9 each to a fixed string and writes it under columeName[k]; k counts only
	 * matched keys, so indices stay contiguous and any other key is skipped. For example keys 1
	 * and 5 give [0]="6" and [1]="'B'", in iteration order.
	 */
	private void setMapWowTypeValue(HashMap<String, Object> map,HashMap<Integer, String> selectMap,String columeName){
		if (selectMap != null) {
			Set<Entry<Integer, String>> entrySet = selectMap.entrySet();
			int k = 0;
			for (Entry<Integer, String> entry : entrySet) {
				Integer key = entry.getKey();
				if (key == 0) {
					map.put(columeName+"["+k+"]", "4");
					k++;
				}else if (key == 1) {
					map.put(columeName+"["+k+"]", "6");
					k++;
				}else if (key == 2) {
					map.put(columeName+"["+k+"]", "10");
					k++;
				}else if (key == 3) {
					map.put(columeName+"["+k+"]", "12");
					k++;
				}else if (key == 4) {
					map.put(columeName+"["+k+"]", "'A'");
					k++;
				}else if (key == 5) {
					map.put(columeName+"["+k+"]", "'B'");
					k++;
				}else if (key == 6) {
					map.put(columeName+"["+k+"]", "'C'");
					k++;
				}else if (key == 7) {
					map.put(columeName+"["+k+"]", "'D'");
					k++;
				}else if (key == 8) {
					map.put(columeName+"["+k+"]", "'E'");
					k++;
				}else if (key == 9) {
					map.put(columeName+"["+k+"]", "'F'");
					k++;
				}
			}
		}
	}
	
	/**
	 * Writes each key plus one under columeName[0], [1], and so on in iteration order; for example
	 * keys 0 and 3 for "arr[purpose]" give arr[purpose][0]="1" and arr[purpose][1]="4". A null or
	 * empty map adds nothing.
	 */
	private void setRequestParams(HashMap<String, Object> map,HashMap<Integer, String> selectMap,String columeName) {
		if (selectMap != null) {
			Set<Entry<Integer, String>> entrySet = selectMap.entrySet();
			int k = 1;
			for (Entry<Integer, String> entry : entrySet) {
				Integer key = entry.getKey();
				map.put(columeName+"["+(k-1)+"]", ((key+1))+"");
				k++;
			}
		}
		
	}
	
	
	/**
	 * Joins each key plus one with "|" into a single value; for example keys 0 and 2 give "1|3".
	 * The size check ensures s is non-empty before the final "|" is cut off.
	 */
	private void setRequestParams2(HashMap<String, Object> map,HashMap<Integer, String> selectMap,String columeName) {
		String s = "";
		if (selectMap != null && selectMap.size()>0) {
			Set<Entry<Integer, String>> entrySet = selectMap.entrySet();
			for (Entry<Integer, String> entry : entrySet) {
				Integer key = entry.getKey();
				s += (key+1)+"|";
			}
			if (s != null) {
				s = s.substring(0,s.length()-1);
				map.put(columeName, s);
			}
			
		}
		
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking one box unchecks the other; unchecking a box never checks the other, so both
		// may end up unchecked.
		switch (buttonView.getId()) {
		case R.id.rb_nan:
			if (isChecked) {
				rb_nv.setChecked(false);
			}
			break;
		case R.id.rb_nv:
			if (isChecked) {
				rb_nan.setChecked(false);
			}
			break;
			default:
				break;
		}
	}
}
