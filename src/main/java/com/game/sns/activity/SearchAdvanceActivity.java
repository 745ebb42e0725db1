/*
 * Collects advanced user-search filters and opens the result list with them. initView wires a
 * radio group that keeps a game code for the request and shows a display name. It also routes taps
 * on the location, sex, age, constellation and blood-type fields to picker screens.
 * onActivityResult writes each pick back onto its field, keeping the value to submit in the view's
 * tag or in the three location fields. saveValues reads all of this back into a map, skipping
 * empty fields, and passes it to SearchFansActivity with page 1.
 */
package com.game.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.bean.CityInfo;
import com.game.sns.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SearchAdvanceActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.et_name)
	private EditText et_name;
	@ViewInject(id = R.id.et_school)
	private EditText et_school;
	@ViewInject(id = R.id.et_game)
	private EditText et_game;
	@ViewInject(id = R.id.et_main_game)
	private EditText et_main_game;
	@ViewInject(id = R.id.rg_game)
	private RadioGroup rg_game;
	@ViewInject(id = R.id.tv_location)
	private TextView tv_location;
	@ViewInject(id = R.id.tv_sex)
	private TextView tv_sex;
	@ViewInject(id = R.id.tv_age)
	private TextView tv_age;
	@ViewInject(id = R.id.tv_xingzuo)
	private TextView tv_xingzuo;
	@ViewInject(id = R.id.tv_xuexing)
	private TextView tv_xuexing;

	@ViewInject(id = R.id.btn_search)
	private Button btn_search;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_search_advance);
		// Fills the @ViewInject fields; it must follow setAbContentView so the ids resolve against
		// the inflated layout, and must precede initView, which dereferences those fields.
		FinalActivity.initInjectedView(this);
		initView();
	}

	private void initView() {
		mTitleBar.setTitleText("高级搜索");
		mTitleBar.setLogo(R.drawable.selector_back_btn);
		rg_game.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The code kept in mainGameValue is what gets sent; the text in et_main_game is
				// only for display. An id outside the three buttons leaves both unchanged.
				switch (checkedId) {
				case R.id.rb1:
					mainGameValue = "wow";
					et_main_game.setText("魔兽世界");
					break;
				case R.id.rb2:
					mainGameValue = "lol";
					et_main_game.setText("英雄联盟");
					break;
				case R.id.rb3:
					mainGameValue = "dota2";
					et_main_game.setText("刀塔2");
					break;

				default:
					break;
				}
			}
		});

		tv_location.setOnClickListener(this);
		tv_sex.setOnClickListener(this);
		tv_age.setOnClickListener(this);
		tv_xingzuo.setOnClickListener(this);
		tv_xuexing.setOnClickListener(this);
		btn_search.setOnClickListener(this);
	}

	/**
	 * Null until a radio button is checked, and while null saveValues adds no main_game entry.
	 */
	private String mainGameValue;

	/**
	 * Only non-empty fields become entries, so an untouched form passes an empty map. Location is
	 * sent as the three ids joined by commas, e.g. province 3, city 45 and area 210 give
	 * "3,45,210", and only when all three levels were picked. Sex, age and blood type send the
	 * picker position stored in the view's tag, while constellation sends its displayed text.
	 */
	private void saveValues() {
		Map<String, Object> params = new HashMap<String, Object>();
		String uname = et_name.getEditableText().toString().trim();
		if (!StringUtils.isEmpty(uname)) {
			params.put("uname", uname);
		}
		String school = et_school.getEditableText().toString().trim();
		if (!StringUtils.isEmpty(school)) {
			params.put("school", school);
		}
		String game = et_game.getEditableText().toString().trim();
		if (!StringUtils.isEmpty(game)) {
			params.put("game", game);
		}
		if (!StringUtils.isEmpty(mainGameValue)) {
			params.put("main_game", mainGameValue);
		}

		if (provinceInfo != null && cityInfo != null && areaInfo != null) {
			String cityName = provinceInfo.id + "," + cityInfo.id + "," + areaInfo.id;
			params.put("area", cityName);
		}
		String sex = tv_sex.getText().toString().trim();
		if (!StringUtils.isEmpty(sex)) {
			params.put("sex", tv_sex.getTag().toString());
		}
		String age = tv_age.getText().toString().trim();
		if (!StringUtils.isEmpty(age)) {
			params.put("age", tv_age.getTag().toString());
		}
		String constellation = tv_xingzuo.getText().toString().trim();
		if (!StringUtils.isEmpty(constellation)) {
			params.put("constellation", constellation);
		}

		String blood = tv_xuexing.getText().toString().trim();
		if (!StringUtils.isEmpty(blood)) {
			params.put("blood_type", tv_xuexing.getTag().toString());
		}

		Intent intent = new Intent(this, SearchFansActivity.class);
		// The cast selects the Serializable overload of putExtra; page 1 makes SearchFansActivity
		// hide its keyword box and query with this map at once.
		intent.putExtra("data", (HashMap<String, Object>) params);
		intent.putExtra("page", 1);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		// Each list picker is started with a request code equal to its type extra (sex 1,
		// constellation 2, blood type 3, age 4), and location uses 5; onActivityResult relies on
		// these codes to route each result to its field.
		switch (view.getId()) {
		case R.id.tv_location:
			Intent cityIntent = new Intent(this, CityListActivity.class);
			startDefaultActivityForResult(cityIntent, 5);
			break;
		case R.id.tv_sex:
			Intent intent = new Intent(this, ArrayListActivity.class);
			intent.putExtra("type", 1);
			startDefaultActivityForResult(intent, 1);
			break;
		case R.id.tv_age:
			Intent ageIntent = new Intent(this, ArrayListActivity.class);
			ageIntent.putExtra("type", 4);
			startDefaultActivityForResult(ageIntent, 4);
			break;
		case R.id.tv_xingzuo:
			Intent xingzuoIntent = new Intent(this, ArrayListActivity.class);
			xingzuoIntent.putExtra("type", 2);
			startDefaultActivityForResult(xingzuoIntent, 2);
			break;
		case R.id.tv_xuexing:
			Intent xuexingIntent = new Intent(this, ArrayListActivity.class);
			xuexingIntent.putExtra("type", 3);
			startDefaultActivityForResult(xuexingIntent, 3);
			break;
		case R.id.btn_search:
			saveValues();
			break;

		default:
			break;
		}
	}

	private CityInfo provinceInfo;
	private CityInfo cityInfo;
	private CityInfo areaInfo;
	/**
	 * Scratch value reused by every picker branch of onActivityResult; only the copy stored in a
	 * view's tag is read later.
	 */
	private int position;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked: any result carrying an Intent is applied, and one without an
		// Intent leaves the fields as they were.
		if (data != null) {
			switch (requestCode) {
			case 1:
				// Sex is stored one higher than the picked row, so row 0 is sent as 1; the other
				// pickers store the row unchanged.
				position = data.getIntExtra("position", 0) + 1;
				tv_sex.setTag(position);
				tv_sex.setText(data.getStringExtra("value"));
				break;
			case 2:
				position = data.getIntExtra("position", 0);
				tv_xingzuo.setTag(position);
				tv_xingzuo.setText(data.getStringExtra("value"));
				break;
			case 3:
				position = data.getIntExtra("position", 0);
				tv_xuexing.setTag(position);
				tv_xuexing.setText(data.getStringExtra("value"));
				break;
			case 4:
				position = data.getIntExtra("position", 0);
				tv_age.setTag(position);
				tv_age.setText(data.getStringExtra("value"));
				break;
			case 5:
				// All three levels are replaced together, so a new pick with fewer levels clears
				// the old deeper level and saveValues then drops the area filter.
				provinceInfo = (CityInfo) data.getSerializableExtra("provinceInfo");
				cityInfo = (CityInfo) data.getSerializableExtra("cityInfo");
				areaInfo = (CityInfo) data.getSerializableExtra("areaInfo");
				// Any level may be null (Back, or a region with fewer levels); it is left out.
				tv_location.setText((provinceInfo != null ? provinceInfo.title + " " : "") + (cityInfo != null ? cityInfo.title + " " : "")
						+ (areaInfo != null ? areaInfo.title : ""));
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
