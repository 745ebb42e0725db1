/*
 * Shows another user's profile (avatar, name, intro and a fixed six-row menu) and lets the viewer
 * follow or unfollow them, message them or open pages about them. The profile is fetched by the
 * uid passed in the launching Intent, both when the screen opens and on each pull-down refresh.
 * Every successful fetch stores the result in userBean and rebuilds the view from it, so the click
 * handlers and the adapter all read that shared field. Follow taps send a request and update the
 * button from the shared follow state when the server reports success.
 */
package com.game.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.RequestHelper;
import com.game.sns.UIHelper;
import com.game.sns.bean.FollowState;
import com.game.sns.bean.UserBean;
import com.game.sns.utils.StringUtils;
import com.game.sns.view.MyListView;
import com.game.sns.view.pulltorefresh.PullToRefreshBase;
import com.game.sns.view.pulltorefresh.PullToRefreshScrollView;
import com.game.sns.volley.BitmapLruCache;
import com.game.sns.volley.IResponseListener;

import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendInfoActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(id = R.id.img_icon)
	private ImageView img_icon;
	@ViewInject(id = R.id.tv_name)
	private TextView tv_name;
	@ViewInject(id = R.id.tv_info)
	private TextView tv_info;

	@ViewInject(id = R.id.listview)
	private MyListView listview;
	@ViewInject(id = R.id.layout_add)
	private LinearLayout layout_add;
	@ViewInject(id = R.id.tv_guanzhu)
	private ImageButton tv_guanzhu;
	@ViewInject(id = R.id.tv_guanzhu_label)
	private TextView tv_guanzhu_label;
	@ViewInject(id = R.id.tv_sixin)
	private ImageButton tv_sixin;
	@ViewInject(id = R.id.ptrsv)
	private PullToRefreshScrollView ptrsv;
	/**
	 * Null until the first successful fetch; the click handlers and the list rows read it without
	 * a null check, and they are only attached once it is set.
	 */
	private UserBean userBean;
	private String uid;
	/**
	 * Request type for the follow call: 1 follows, 2 unfollows. The success handler reads this
	 * field, not the parameter it was sent with, to decide the new button state.
	 */
	private int delAdd = 1;

	/**
	 * Row labels, indexed by list position in parallel with icons; both hold six entries, the same
	 * number getCount returns, and their order must match the cases in the item click switch.
	 */
	private String[] names = {
			"个人信息",
			"游戏",
			"相册",
			"我的记录",
			"关注",
			"粉丝", };
	private Integer[] icons = {
			R.drawable.user_gerenxinxi_icon, // 0
			R.drawable.user_youxi_icon, // 1
			R.drawable.user_xiangce_icon, // 2
			R.drawable.user_jilu_icon, // 3
			R.drawable.user_guanzhu_btn, // 4
			R.drawable.user_fensi_icon, // 5
	};
	private FollowState.FollowStateData state;
	private ListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.fragment_userinfo);
		mTitleBar.setLogo(R.drawable.selector_back_btn);

		// Binds the @ViewInject fields, so it has to run after setAbContentView has inflated the
		// layout.
		FinalActivity.initInjectedView(this);
		uid = getIntent().getStringExtra("uid");

		// Only pull-down is enabled; it reloads the same uid, and the pull-up callback is left
		// empty.
		ptrsv.setPullRefreshEnable(true);
		ptrsv.setPullLoadEnable(false);
		ptrsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				getUserInfo(uid);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
			}
		});

		showProgressDialog();
		getUserInfo(uid);
	}

	/**
	 * Every successful response goes through initView again, so a refresh rebuilds the adapter and
	 * reattaches the listeners rather than updating them in place.
	 */
	private void getUserInfo(String uid) {
		RequestHelper.requestUserinfo(this, uid, new IResponseListener() {

			@Override
			public void onSuccess(Object response) {
				userBean = (UserBean) response;
				// A null result leaves the screen as it was; onFinish still closes the dialog and
				// ends the refresh animation.
				if (userBean != null) {
					initView();
				}
			}

			@Override
			public void onReqStart() {

			}

			@Override
			public void onFinish() {
				removeProgressDialog();
				ptrsv.onRefreshComplete();
			}

			@Override
			public void onFailure(Object error) {
				showToast("获取数据失败，请稍后再试");

			}
		});
	}

	private void initView() {
		tv_guanzhu.setOnClickListener(this);
		tv_sixin.setOnClickListener(this);
		mTitleBar.setTitleText(R.string.title_user);
		layout_add.setVisibility(View.VISIBLE);
		tv_name.setText(userBean.data.profile.uname);
		tv_info.setText(userBean.data.profile.intro);
		mImageLoader.displayImage(userBean.data.profile.avatar_small, img_icon,
				mDefaultOptions);
		// If the profile has no follow state, the button keeps whatever image and label it already
		// had.
		state = userBean.data.profile.follow_state;
		if (state != null)
			if (state.following == 1) {
				tv_guanzhu.setImageResource(R.drawable.info_had_attention);
				tv_guanzhu_label.setText(R.string.label_info_had_attention);
			} else {
				tv_guanzhu.setImageResource(R.drawable.info_attention);
				tv_guanzhu_label.setText(R.string.label_info_attention);
			}
		adapter = new ListAdapter();
		listview.setAdapter(adapter);
		// Each position opens a different screen. Profile info gets the whole UserBean, while the
		// others get the uid as a string. Following and fans both open FansListActivity and differ
		// only in page (1 for following, 0 for fans).
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = null;
				switch (position) {
				case 0:// 个人信息
					intent = new Intent(FriendInfoActivity.this,
							UserInfoActivity.class);
					intent.putExtra("page", 1);
					intent.putExtra("userBean", userBean);
					break;
				case 1:// 游戏
					intent = new Intent(FriendInfoActivity.this,
							GameActivity.class);
					intent.putExtra("page", 1);
					intent.putExtra("uid", userBean.data.profile.uid + "");
					break;
				case 2:// 相册
					intent = new Intent(FriendInfoActivity.this,
							AlbumsActivity.class);
					intent.putExtra("uid", userBean.data.profile.uid + "");
					break;
				case 3:// 微博
					intent = new Intent(FriendInfoActivity.this,
							WeiboListActivity.class);
					intent.putExtra("page", 2);
					intent.putExtra("uid", userBean.data.profile.uid + "");
					break;
				case 4:// 关注
					intent = new Intent(FriendInfoActivity.this,
							FansListActivity.class);
					intent.putExtra("page", 1);
					intent.putExtra("uid", userBean.data.profile.uid + "");
					break;
				case 5:// 粉丝
					intent = new Intent(FriendInfoActivity.this,
							FansListActivity.class);
					intent.putExtra("page", 0);
					intent.putExtra("uid", userBean.data.profile.uid + "");
					break;
				default:
					break;
				}
				startActivity(intent);
			}
		});
		// The avatar becomes clickable only here, after data exists, because onClick dereferences
		// userBean.
		img_icon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_icon: {
			BitmapLruCache.bigPic(this, userBean.data.profile.avatar_big);
			break;
		}
		case R.id.tv_sixin:

			Intent intent = new Intent(this, PrivateMsgSendActivity.class);
			intent.putExtra("page", 3);
			intent.putExtra("uid", userBean.data.profile.uid);
			intent.putExtra("name", userBean.data.profile.uname);
			startActivity(intent);
			break;

		case R.id.tv_guanzhu:
			// Picks the opposite of the current state. For example, following == 1 gives delAdd =
			// 2, an unfollow request; no state or any other value gives 1, a follow request.
			if (state != null && state.following == 1) {
				delAdd = 2;
			} else {
				delAdd = 1;
			}
			guanzhuQequest(delAdd);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the target's uid as "fid", with type choosing follow or unfollow. The reply is read as
	 * a JSON string with "status" and "info", and status 1 means success.
	 */
	private void guanzhuQequest(int type) {
		showProgressDialog();
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("fid", userBean.data.profile.uid + "");
		UIHelper.reqStringData(this, FollowState.class, params, type,
				new IResponseListener() {
					@Override
					public void onSuccess(Object response) {
						String result = (String) response;
						try {
							JSONObject allRresult = new JSONObject(result);
							int status = allRresult.getInt("status");
							String data = allRresult.getString("info");
							if (status == 1) {
								showToast("操作成功");
								// A profile loaded without a follow state gets one here, so the next tap unfollows.
								if (state == null)
									state = new FollowState().new FollowStateData();
								// Sets the button, label and local following flag to the new state
								// without refetching the profile, so the next tap sends the
								// opposite request.
								if (delAdd == 1) {
									tv_guanzhu
											.setImageResource(R.drawable.info_had_attention);
									tv_guanzhu_label.setText(R.string.label_info_had_attention);
									state.following = 1;
								} else {
									tv_guanzhu
											.setImageResource(R.drawable.info_attention);
									tv_guanzhu_label.setText(R.string.label_info_attention);
									state.following = 0;
								}
							} else {
								// Shows the server's "info" message when it is non-empty,
								// otherwise a generic failure text.
								showToast(StringUtils.isEmpty(data) ? "操作失败"
										: data);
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
					public void onFailure(Object error) {
					}
				});
	}

	private static class ViewHolder {
		ImageView icon;
		TextView tv_name;
		TextView tv_value;
		ImageView img_jiantou;
	}

	/**
	 * Fixed six-row menu whose rows reuse inflated views through ViewHolder tags.
	 */
	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 6;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_userinfo, null,
						false);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.img_icon);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_value = (TextView) convertView
						.findViewById(R.id.tv_value);
				holder.img_jiantou = (ImageView) convertView
						.findViewById(R.id.img_jiantou);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.icon.setImageResource(icons[position]);
			holder.tv_name.setText(names[position]);
			holder.tv_value.setVisibility(View.VISIBLE);
			// Only the last three rows show counts: records (feed_count), following and followers.
			if (position == 3) {
				holder.tv_value.setText(userBean.data.profile.count_info.feed_count
						+ "");
			} else if (position == 4) {
				holder.tv_value
						.setText(userBean.data.profile.count_info.following_count
								+ "");
			} else if (position == 5) {
				holder.tv_value
						.setText(userBean.data.profile.count_info.follower_count
								+ "");
			} else {
				// Clears the text explicitly, because a recycled view could still hold a count
				// from another row.
				holder.tv_value.setText("");
			}
			return convertView;
		}
	}
}
