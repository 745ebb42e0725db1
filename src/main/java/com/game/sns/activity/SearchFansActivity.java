/*
 * Shows a list of users found by a search and lets each row be followed or unfollowed. The page
 * extra picks the mode: 0 gives a keyword box plus a button opening SearchAdvanceActivity, while
 * any other value hides the box and queries at once with the filter map passed in the Intent.
 * getSearchData fills ListAdapter from the response. A tap on a row's status icon calls
 * guanzhuQequest, whose reply overwrites that user's follow state and redraws the row through the
 * same adapter.
 */
package com.game.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.GameApplication;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.bean.FollowState;
import com.game.sns.bean.UserSearchBean;
import com.game.sns.utils.MyUtils;
import com.game.sns.utils.StringUtils;
import com.game.sns.view.SuperListView;
import com.game.sns.volley.IResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFansActivity extends BaseActivity {

	@ViewInject(id = R.id.listview)
	private SuperListView listview;
	@ViewInject(id = R.id.et_search)
	private EditText et_search;
	@ViewInject(id = R.id.btn_search)
	private Button btn_search;
	private ListAdapter adapter;
	/**
	 * Copied from the Intent; it both chooses the mode and is sent as the page argument of the
	 * search request.
	 */
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_search);
		// Must run before init and the page check, both of which use injected views.
		FinalActivity.initInjectedView(this);
		page = getIntent().getIntExtra("page", 0);
		mTitleBar.setLogo(R.drawable.selector_back_btn);
		init();
		if (page == 0) {
			mTitleBar.setTitleText("添加好友");
			mTitleBar.addRightButtonView(R.drawable.selector_top_btn, "高级搜索").setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(SearchFansActivity.this, SearchAdvanceActivity.class);
					startActivityForResult(intent, 1);
				}
			});
		} else {
			mTitleBar.setTitleText("搜索内容");
			btn_search.setVisibility(View.GONE);
			et_search.setVisibility(View.GONE);
			getSearchData();
		}
	}

	private void init() {
		adapter = new ListAdapter();
		listview.setAdapter(adapter);

		// The button runs a search whatever its label says; with an empty box getSearchData shows
		// a prompt instead of sending a request.
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getSearchData();
			}
		});

		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtils.isEmpty(et_search.getText().toString().trim())) {
					btn_search.setText("取消");
				} else {
					btn_search.setText("搜索");
				}
			}
		});
	}

	/**
	 * The progress dialog is shown first, so the early return for an empty keyword has to dismiss
	 * it itself; on the request path onFinish dismisses it.
	 */
	private void getSearchData() {
		showProgressDialog();
		HashMap<String, Object> params = new HashMap<String, Object>();
		MyUtils.hideKeyboard(this, et_search);
		if (page == 0) {
			String key = et_search.getText().toString().trim();
			if (StringUtils.isEmpty(key)) {
				removeProgressDialog();
				showToast("请输入搜索内容");
				return;
			}
			params.put("key", key);
		} else {
			// In advanced mode the map built by SearchAdvanceActivity.saveValues is used as is,
			// replacing the empty one created above.
			params = (HashMap<String, Object>) getIntent().getSerializableExtra("data");
		}
		UIHelper.reqGetData(this, UserSearchBean.class, params, page, new IResponseListener() {

			@Override
			public void onSuccess(Object response) {
				UserSearchBean data = (UserSearchBean) response;
				// A successful reply replaces the whole list rather than appending, so repeated
				// searches do not pile up rows; any other status shows the server's info text.
				if (data.status == 1) {
					List<UserSearchBean.SearchUserInfo> listFans = data.data.data;
					adapter.clear();
					adapter.addAll(listFans);
				} else {
					showToast(data.info);
				}
			}

			@Override
			public void onReqStart() {

			}

			@Override
			public void onFinish() {
				removeProgressDialog();
				// An empty adapter here means either no matches or no successful reply, and both
				// get the same message.
				if (adapter.getCount() == 0) {
					showToast("搜索不到内容");
				}
			}

			@Override
			public void onFailure(Object response) {

			}
		});
	}

	/**
	 * flag is forwarded to reqStringData; getView passes 1 when the user is not being followed and
	 * 2 when they are. The reply is read as raw JSON: on status 1 its data field is parsed with
	 * Gson into a new follow state stored on info, otherwise data is shown as the error text, or a
	 * fixed message if it is empty.
	 */
	private void guanzhuQequest(final UserSearchBean.SearchUserInfo info, int flag, final int pos) {
		showProgressDialog();
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("fid", info.uid + "");
		UIHelper.reqStringData(this, FollowState.class, params, flag, new IResponseListener() {

			@Override
			public void onSuccess(Object response) {
				String value = (String) response;
				JSONObject allRresult;
				try {
					allRresult = new JSONObject(value);
					int status = allRresult.getInt("status");
					String data = allRresult.getString("data");
					if (status == 1) {
						FollowState.FollowStateData state = GameApplication.getInstance().getGson().fromJson(data, FollowState.FollowStateData.class);
						info.follow_state = state;
						// info is normally the object already at pos, so this mainly triggers
						// notifyDataSetChanged to redraw the icon from the new state.
						adapter.updateData(pos, info);
						// The toast follows the new state: following 0 means the tap unfollowed,
						// anything else means it followed.
						if (state.following == 0) {
							showToast("取消关注");
						} else {
							showToast("关注成功");
						}
					} else {
						showToast(StringUtils.isEmpty(data) ? "操作失败" : data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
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
			public void onFailure(Object response) {

			}
		});
	}

	/**
	 * Holds the rows in listFans; every mutator calls notifyDataSetChanged so the list redraws at
	 * once.
	 */
	private class ListAdapter extends BaseAdapter {
		private List<UserSearchBean.SearchUserInfo> listFans = new ArrayList<UserSearchBean.SearchUserInfo>();

		public void addAll(List<UserSearchBean.SearchUserInfo> list) {
			listFans.addAll(list);
			notifyDataSetChanged();
		}

		public void updateData(int pos, UserSearchBean.SearchUserInfo data) {
			listFans.set(pos, data);
			notifyDataSetChanged();
		}

		public void add(UserSearchBean.SearchUserInfo data) {
			listFans.add(data);
			notifyDataSetChanged();
		}

		public void clear() {
			listFans.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return listFans.size();
		}

		/**
		 * Returns the position rather than the user; code needing the bean must read listFans.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final UserSearchBean.SearchUserInfo bean = listFans.get(position);
			final FollowState.FollowStateData state = bean.follow_state;
			ViewHolder holder = null;
			// Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_fans, null, false);
				holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
				holder.img_status = (ImageView) convertView.findViewById(R.id.img_status);
				holder.img_status_label = (TextView) convertView.findViewById(R.id.img_status_label);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_qianming = (TextView) convertView.findViewById(R.id.tv_qianming);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			mImageLoader.displayImage(bean.avatar_small, holder.icon, mDefaultOptions);
			holder.tv_name.setText(bean.uname);
			holder.tv_qianming.setText(bean.intro);

			// following 0 shows the follow button whether or not follower is 1; following 1 shows
			// the unfollow button, or the mutual one when follower is also 1. Values other than 0
			// and 1 match no branch, so the icon is not set here.
			if (state.follower == 1 && state.following == 1) {
				holder.img_status.setImageResource(R.drawable.selector_follow_xianghuguanzhu);
				holder.img_status_label.setText(R.string.label_selector_follow_xianghuguanzhu);
			} else if (state.follower == 0 && state.following == 0) {
				holder.img_status.setImageResource(R.drawable.selector_follow_guanzhu);
				holder.img_status_label.setText(R.string.label_selector_follow_guanzhu);
			} else if (state.follower == 1 && state.following == 0) {
				holder.img_status.setImageResource(R.drawable.selector_follow_guanzhu);
				holder.img_status_label.setText(R.string.label_selector_follow_guanzhu);
			} else if (state.follower == 0 && state.following == 1) {
				holder.img_status.setImageResource(R.drawable.selector_follow_quxiao);
				holder.img_status_label.setText(R.string.label_selector_follow_quxiao);
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(SearchFansActivity.this, FriendInfoActivity.class);
					intent.putExtra("uid", bean.uid + "");
					startActivity(intent);
				}
			});

			holder.img_status.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The request flag mirrors the icon: 2 whenever following is 1, 1 whenever it
					// is 0. state and position are captured at bind time, so a tap acts on the row
					// as last drawn.
					if (state.follower == 1 && state.following == 1) {
						guanzhuQequest(bean, 2, position);
					} else if (state.follower == 0 && state.following == 0) {
						guanzhuQequest(bean, 1, position);
					} else if (state.follower == 1 && state.following == 0) {
						guanzhuQequest(bean, 1, position);
					} else if (state.follower == 0 && state.following == 1) {
						guanzhuQequest(bean, 2, position);
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches one row's child views; being static it holds no reference to the activity.
	 */
	private static class ViewHolder {
		ImageView icon;
		TextView tv_name;
		TextView tv_qianming;
		ImageView img_status;
		TextView img_status_label;
	}

}
