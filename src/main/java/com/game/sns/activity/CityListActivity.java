/*
 * Lets the user drill down a region tree one level per screen, each level being a new instance of
 * this activity started for a result. The first level parses a bundled asset, and deeper levels
 * parse the JSON text handed down in the "child" extra. Parsing runs on a worker thread that fills
 * listCitys before posting message 1, and only then is the adapter created on the main thread.
 * Picks made so far travel down as extras, and the final picks travel back up through finish(),
 * with each parent copying them and closing in turn.
 */
package com.game.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.bean.CityInfo;
import com.game.sns.utils.StringUtils;
import com.game.sns.view.MyListView;
import com.game.sns.view.pulltorefresh.PullToRefreshScrollView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityListActivity extends BaseActivity {

	@ViewInject(id = R.id.ptrsv)
	private PullToRefreshScrollView ptrsv;

	@ViewInject(id = R.id.listview)
	private MyListView listview;

	private ListAdapter adapter;

	/**
	 * Filled on the worker thread and read by the adapter only after the handler has received
	 * message 1.
	 */
	private List<CityInfo> listCitys = new ArrayList<CityInfo>();

	/**
	 * The chosen province, city and area. Deeper screens seed the upper picks from the intent, and
	 * a leaf click or a child's result sets them.
	 */
	private CityInfo provinceInfo, cityInfo, areaInfo;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views once the worker
	 * thread has finished parsing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				removeProgressDialog();
				adapter = new ListAdapter();
				listview.setAdapter(adapter);
			}
		}
	};

	// 1：需要点击 确定 按钮，0:无
	private int page = 1, type = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		this.setAbContentView(R.layout.activity_list);
		FinalActivity.initInjectedView(this);
		mTitleBar.setTitleText("选择城市");
		mTitleBar.setLogo(R.drawable.btn_back);

		// page is the depth of this screen in the chain, starting at 1.
		page = getIntent().getIntExtra("page", 1);
		type = getIntent().getIntExtra("type", 0);

		// At depth 2 or deeper in type 1 mode, the confirm button returns what the levels above
		// picked, without choosing anything here.
		if (type == 1 && page > 1) {
			mTitleBar.addRightButtonView(R.drawable.selector_top_btn, "确定").setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}

		initView();

	}

	@SuppressWarnings("unchecked")
	private void initView() {

		showProgressDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (page > 1) {

					// Each deeper screen restores the picks made above it, so its finish() can
					// return them together with its own.
					if (page == 2) {
						provinceInfo = (CityInfo) getIntent().getSerializableExtra("provinceInfo");
					}
					if (page == 3) {
						provinceInfo = (CityInfo) getIntent().getSerializableExtra("provinceInfo");
						cityInfo = (CityInfo) getIntent().getSerializableExtra("cityInfo");
					}
					// The child extra is the JSON text of this level's entries, as stored by the
					// parent's parseJsonValue.
					String value = getIntent().getStringExtra("child");
					parseJsonValue(value);
				} else if (page == 1) {
					initView0();
				}
				handler.sendEmptyMessage(1);
			}
		}).start();

	}

	private void initView0() {
		// Reads region.txt line by line, trims each line and joins them with no separator, so the
		// asset must still be valid JSON once line-end whitespace is dropped. A read failure is
		// only logged, and whatever was read so far is still parsed.
		String value = "";
		StringBuilder sb = new StringBuilder();
		try {
			InputStream is = getResources().getAssets().open("region.txt");

			BufferedReader bufr = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while ((line = bufr.readLine()) != null) {

				value = line.trim();
				sb.append(value);
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		parseJsonValue(sb.toString());
	}

	@SuppressWarnings("unchecked")
	public void parseJsonValue(String value) {
		try {
			// Only the values of the top-level object are used; its keys serve just to iterate,
			// and each value must be an object with id, pid, title, level and child.
			JSONObject allRresult = new JSONObject(value);

			JSONArray names = allRresult.names();

			for (int i = 0; i < names.length(); i++) {
				String name = names.getString(i);
				String subValue = allRresult.getString(name);
				CityInfo cityInfo = new CityInfo();
				JSONObject result = new JSONObject(subValue);
				cityInfo.id = result.getString("id");
				cityInfo.pid = result.getString("pid");
				cityInfo.title = result.getString("title");
				cityInfo.level = result.getString("level");
				// getString returns a nested value as text, so child keeps the next level's JSON
				// unparsed until that level's screen opens.
				cityInfo.child = result.getString("child");

				listCitys.add(cityInfo);
			}

			// Ids are compared as text, ignoring case, so "10" sorts before "9".
			Collections.sort(listCitys, new ComparatorLoaciton());

			// The "不限" entry is added after sorting so that it stays at position 0, which the
			// click handler relies on.
			if (type == 1) {
				CityInfo info = new CityInfo();
				info.id = null;
				info.pid = null;
				info.title = "不限";
				info.level = null;
				info.child = null;
				listCitys.add(0, info);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every close, including the back key, reports RESULT_OK with the three picks, any of which
	 * may be null.
	 */
	@Override
	public void finish() {
		Intent intent = getIntent();
		intent.putExtra("provinceInfo", provinceInfo);
		intent.putExtra("cityInfo", cityInfo);
		intent.putExtra("areaInfo", areaInfo);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// The request code is the page of the screen that launched the child, 1 or 2. Returned
			// data means the child finished with its picks, so this screen adopts them and closes
			// too, unwinding the chain back to the first caller.
			switch (requestCode) {
			case 1:
				provinceInfo = (CityInfo) data.getSerializableExtra("provinceInfo");
				cityInfo = (CityInfo) data.getSerializableExtra("cityInfo");
				areaInfo = (CityInfo) data.getSerializableExtra("areaInfo");
				finish();
				break;
			case 2:

				provinceInfo = (CityInfo) data.getSerializableExtra("provinceInfo");
				cityInfo = (CityInfo) data.getSerializableExtra("cityInfo");
				areaInfo = (CityInfo) data.getSerializableExtra("areaInfo");

				finish();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listCitys.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position, not the CityInfo; getView reads listCitys directly.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final CityInfo bean = listCitys.get(position);
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_location, null, false);

				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_name.setText(bean.title);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// "不限" returns only what the levels above picked.
					if (type == 1 && position == 0) {
						finish();
						return;
					}

					// An entry with child data opens the next level and passes on the picks made
					// so far. An entry without child data is a leaf and becomes areaInfo. At page
					// 1 the clicked entry is passed on as the province, and at page 2 as the city.
					if (!StringUtils.isEmpty(bean.child)) {
						Intent intent = new Intent(CityListActivity.this, CityListActivity.class);

						if (page == 1) {
							intent.putExtra("provinceInfo", bean);
						}
						if (page == 2) {
							intent.putExtra("provinceInfo", provinceInfo);
							intent.putExtra("cityInfo", bean);
						}
						intent.putExtra("type", type);
						intent.putExtra("page", page + 1);
						intent.putExtra("child", bean.child);
						// The request code is this screen's page, which matches the cases in
						// onActivityResult.
						startActivityForResult(intent, page);
					} else {
						areaInfo = bean;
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

	public class ComparatorLoaciton implements Comparator {
		public int compare(Object arg0, Object arg1) {
			CityInfo user0 = (CityInfo) arg0;
			CityInfo user1 = (CityInfo) arg1;
			// 根据id来排序
			int flag = user0.id.compareToIgnoreCase(user1.id);
			return flag;
		}
	}
}
