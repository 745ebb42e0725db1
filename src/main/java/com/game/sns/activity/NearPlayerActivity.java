/*
 * Lists nearby players in a pull-to-refresh list with paging. Startup locates the device, getData
 * posts the coordinates, and a reply of status 1 with data 1 makes getNearPlayer(true) load page 1
 * into LvAdapter. A later refresh reuses the stored coordinates when both are present, and
 * load-more requests the next page. The page field is shared by both paths: a refresh resets it to
 * 1, and it is incremented only when a non-empty page arrives. initDialog builds a filter dialog
 * view, and LvAdapter also supports name filtering through its Filter.
 */
package com.game.sns.activity;

import com.game.sns.GameApplication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.bean.GetNearPlayerBean;
import com.game.sns.bean.NearPlayerBean;
import com.game.sns.utils.DateUtil;
import com.game.sns.utils.ImageLoaderUtil;
import com.game.sns.utils.StringUtils;
import com.game.sns.view.SuperListView;
import com.game.sns.volley.IResponseListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class NearPlayerActivity extends BaseActivity {
	@ViewInject(id = R.id.listview)
	private SuperListView listview;
	
	private LvAdapter adapter;
	private View dialogView ;
	
	/**
	 * Entries for the game spinner in the filter dialog, while xzList is filled from the xingzuo
	 * string array in initDialog.
	 */
	String[] gameList = new String[] {"魔兽世界","英雄联盟","DOTA2"} ;
	String[] xzList = null;
	private String latitude ;
	private String longitude ;
	
	/**
	 * Next page to request. It starts at 1, goes back to 1 on refresh, and is incremented after
	 * each non-empty page.
	 */
	private int page = 1 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_nearplayer);
		mTitleBar.setTitleText("附近玩家");
		mTitleBar.setLogo(R.drawable.selector_back_btn);
		FinalActivity.initInjectedView(this);
		init();
	}
	
	private void initDialog(){
		// Inflates the dialog layout once and wires its controls. Both buttons dismiss managed
		// dialog id 3 through removeDialog.
		dialogView = mInflater.inflate(R.layout.dialog_filternear, null);
		xzList = getResources().getStringArray(R.array.xingzuo);
		final Spinner sp_game = (Spinner)dialogView.findViewById(R.id.spinner_game);
		final Spinner sp_xz = (Spinner)dialogView.findViewById(R.id.spinner_xingzuo);
		LinearLayout ll_game = (LinearLayout)dialogView.findViewById(R.id.ll_game);
		LinearLayout ll_xz = (LinearLayout)dialogView.findViewById(R.id.ll_xingzuo);
		
		ArrayAdapter<String>adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, gameList);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_game.setAdapter(adapter1);
		ArrayAdapter<String>adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, xzList);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_xz.setAdapter(adapter2);
		
		// Tapping the whole row opens the spinner's dropdown through performClick, so the row
		// works as a larger touch target.
		ll_game.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sp_game.performClick();
			}
		});
		
		ll_xz.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sp_xz.performClick();
			}
		});
		
		RadioGroup rg_sex = (RadioGroup)dialogView.findViewById(R.id.rg_sex);
		RadioGroup rg_age = (RadioGroup)dialogView.findViewById(R.id.rg_age);
		
		rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				default:
					return;
				}
			}
		});
		rg_age.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				default:
					return;
				}
			}
		});
		
		
		Button btn_cancel = (Button)dialogView.findViewById(R.id.btn_cancel);
		Button btn_config = (Button)dialogView.findViewById(R.id.btn_config);
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeDialog(3);
			}
		});
		
		btn_config.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeDialog(3);
			}
		});
	}

	private void init() {
		initDialog();
		listview.setOnRefreshListener(new SuperListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// When coordinates are known, refresh goes straight to page 1. Otherwise it
				// locates again and reaches getNearPlayer(true) through getLocation, then getData.
				if (!StringUtils.isEmpty(latitude)&& !StringUtils.isEmpty(longitude)){
					getNearPlayer(true);
				}else {
					getLocation();
				}
			}
		});

		listview.setOnLoadMoreListener(new SuperListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// Load-more requests the current page without sending the location again.
				getNearPlayer(false);
			}
		});
		
		getLocation();
		// Listeners are set and the adapter is attached before refresh(), so the refresh results
		// have a list and adapter to land in.
		adapter=new LvAdapter();
		listview.setAdapter(adapter);
		listview.refresh();
	}

	// 定位
	private void getLocation() {
		UIHelper.getLocation(new IResponseListener() {

			@Override
			public void onSuccess(Object respData) {

				BDLocation location = (BDLocation) respData;
				
				// Coordinates are kept as strings, and onRefresh checks for them to decide whether
				// to skip locating.
				latitude=String.valueOf(location.getLatitude());
				longitude=String.valueOf(location.getLongitude());
				
				getData();

			}

			@Override
			public void onReqStart() {

				showProgressDialog("正在定位...");

			}

			@Override
			public void onFinish() {

				removeProgressDialog();
			}

			@Override
			public void onFailure(Object errorMsg) {

				removeProgressDialog();
				showToast("定位失败,请稍后重试!");
				// On a location failure getData never runs, so the refresh indicator has to be
				// stopped here.
				listview.finishRefresh();
			}
		});

	}
	

	private void getData(){
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("latitude",String.valueOf(latitude));
		params.put("longitude",String.valueOf(longitude));
		UIHelper.reqGetData(this, NearPlayerBean.class, params, null, new IResponseListener() {
			
			@Override
			public void onSuccess(Object respData) {
				NearPlayerBean data = (NearPlayerBean)respData;
				// Only status 1 together with data 1 moves on to fetching players. Any other reply
				// shows the server's info text and stops both list indicators.
				if (data.status==1 && data.data==1){
					getNearPlayer(true);
				}else {
					showToast(data.info);
					listview.finishRefresh();
					listview.finishLoadMore();
				}
			}
			
			@Override
			public void onReqStart() {
				
				
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onFailure(Object errorMsg) {
				listview.finishRefresh();
				listview.finishLoadMore();
			}
		});
		
	}
	
	
	private void getNearPlayer(final boolean isRefresh){
		// Example: a refresh requests page 1, and a non-empty reply sets page to 2, which the next
		// load-more requests. An empty reply leaves both page and list unchanged.
		if (isRefresh){
			this.page=1;
		}
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("page", String.valueOf(page));
		UIHelper.reqGetData(this, GetNearPlayerBean.class, params, null, new IResponseListener() {
			
			@Override
			public void onSuccess(Object respData) {
				GetNearPlayerBean data = (GetNearPlayerBean)respData;
				if (data.status==1){
					
					if (data.data != null && data.data.size()>0 ){
						page++;
						if (isRefresh){
							// Clearing happens only inside the non-empty branch, so a refresh that
							// returns no players keeps the previous rows.
							adapter.clear();
						}
						adapter.addAll(data.data);
					}
					
				}else {
					showToast(data.info);
				}

			}
			
			@Override
			public void onReqStart() {
			}
			
			@Override
			public void onFinish() {
				// Both indicators stop on every completed request, whatever the status.
				listview.finishRefresh();
				listview.finishLoadMore();
			}
			
			@Override
			public void onFailure(Object errorMsg) {
				
			}
		});
		
	}


	private class LvAdapter extends BaseAdapter implements Filterable {
		/**
		 * Rows shown by the adapter. publishResults replaces this reference with the filter
		 * result.
		 */
		private List<GetNearPlayerBean.GetNearPlayerItem> list = new ArrayList<GetNearPlayerBean.GetNearPlayerItem>();
		/**
		 * Distances are shown with two decimals, for example "1.5" becomes "1.50km", and a null
		 * distance shows "0.00km". Non-numeric text throws NumberFormatException.
		 */
		DecimalFormat df = new DecimalFormat("0.00"); 
		
		public void add(GetNearPlayerBean.GetNearPlayerItem o) {
			list.add(o);
			notifyDataSetChanged();
		}
		
		public void clear(){
			list.clear();
			notifyDataSetChanged();
		}
		
		public void addAll(List<GetNearPlayerBean.GetNearPlayerItem> beans){
			list.addAll(beans);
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
			// Inflates and caches child views only for new rows, and recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_nearplayer, null);
				holder.iv = (ImageView) convertView.findViewById(R.id.image);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
				holder.tv_descr = (TextView) convertView.findViewById(R.id.tv_descri);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			final GetNearPlayerBean.GetNearPlayerItem item= list.get(position);
			// The avatar path is appended to GameApplication.serverUrl.
			ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + item.userInfo.avatar,holder.iv);
			
			holder.tv_name.setText(item.userInfo.uname);
			holder.tv_distance.setText(df.format(Double.parseDouble(item.distance==null?"0":item.distance))+"km");
			holder.tv_time.setText(item.friendlyData);
			if (StringUtils.isEmpty(item.userInfo.birthday)){
				holder.tv_age.setText("");
			}else {
				// Age is DateUtil.getNowYear() minus the integer before the first '-' in birthday,
				// and an empty birthday shows blank.
				int birthYear=Integer.parseInt(item.userInfo.birthday.split("[-]")[0]);
				holder.tv_age.setText(String.valueOf(DateUtil.getNowYear()-birthYear));
			}
			// Sex "1" gets the icon_nan01 background, and any other value, including null, gets
			// icon_nv01.
			if ("1".equals(item.userInfo.sex)){
				holder.tv_age.setBackgroundResource(R.drawable.icon_nan01);
			}else {
				holder.tv_age.setBackgroundResource(R.drawable.icon_nv01);
			}
			holder.tv_descr.setText(item.userInfo.intro);
			
			// The listener is set again on every bind, so a recycled row opens the uid of the item
			// it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NearPlayerActivity.this,FriendInfoActivity.class);
					intent.putExtra("uid", String.valueOf(item.uid));
					startActivity(intent);
				}
			});
			
			return convertView;
		}

		private class ViewHolder {
			ImageView iv;
			TextView tv_name;
			TextView tv_distance;
			TextView tv_time;
			TextView tv_age;
			TextView tv_descr;
		}
		
		/**
		 * Lock guarding the creation and copying of mOriginalValues.
		 */
		private final Object mLock = new Object();
		private MyFilter myFilter;
		private ArrayList<GetNearPlayerBean.GetNearPlayerItem> mOriginalValues;

		@Override
		public Filter getFilter() {
			// The filter is created on first use and reused afterwards.
			if (myFilter == null) {
				myFilter = new MyFilter();
			}
			return myFilter;
		}

		class MyFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence prefix) {

				FilterResults results = new FilterResults();

				// The first filtering call snapshots the current list, and every later call
				// filters that same snapshot.
				if (mOriginalValues == null) {
					synchronized (mLock) {

						mOriginalValues = new ArrayList<GetNearPlayerBean.GetNearPlayerItem>(list);
					}
				}

				// An empty or null prefix returns a copy of the whole snapshot.
				if (prefix == null || prefix.length() == 0) {
					synchronized (mLock) {
						ArrayList<GetNearPlayerBean.GetNearPlayerItem> list = new ArrayList<GetNearPlayerBean.GetNearPlayerItem>(
								mOriginalValues);
						results.values = list;
						results.count = list.size();
					}
				} else {
					// Matching is a case-insensitive substring test on uname. For example, "Ab"
					// matches "xaby".
					String prefixString = prefix.toString().toLowerCase();

					ArrayList<GetNearPlayerBean.GetNearPlayerItem> values = mOriginalValues;
					int count = values.size();

					ArrayList<GetNearPlayerBean.GetNearPlayerItem> newValues = new ArrayList<GetNearPlayerBean.GetNearPlayerItem>(
							count);

					for (int i = 0; i < count; i++) {
						GetNearPlayerBean.GetNearPlayerItem value = values.get(i);

						if (value.userInfo.uname.toLowerCase().contains(prefixString)) {
							newValues.add(value);
						}

					}

					results.values = newValues;
					results.count = newValues.size();
				}

				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// The filtered list becomes the shown list. A count of zero calls
				// notifyDataSetInvalidated instead of notifyDataSetChanged.
				list = (List<GetNearPlayerBean.GetNearPlayerItem>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

		}

	}
}
