/*
 * Shows the signed-in user's profile screen: a header with name, intro and round avatar taken from
 * the application's UserBean, and an eight-row menu whose rows open other activities. initView
 * runs once after view injection and wires the avatar tap, the title bar button, pull-to-refresh
 * and the list. A pull down calls getUserData, which stores the fetched UserBean in the
 * application, swaps the local userBean and redraws the header and the list counts. onResume
 * reloads the avatar from the application's bean each time the fragment resumes.
 */
package com.game.sns.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.game.sns.BaseFragment;
import com.game.sns.R;
import com.game.sns.RequestHelper;
import com.game.sns.activity.AlbumsActivity;
import com.game.sns.activity.FansListActivity;
import com.game.sns.activity.GameActivity;
import com.game.sns.activity.SettingActivity;
import com.game.sns.activity.UserInfoActivity;
import com.game.sns.activity.WeiboListActivity;
import com.game.sns.bean.UserBean;
import com.game.sns.utils.ImageLoaderUtil;
import com.game.sns.view.MyListView;
import com.game.sns.view.pulltorefresh.PullToRefreshBase;
import com.game.sns.view.pulltorefresh.PullToRefreshScrollView;
import com.game.sns.volley.BitmapLruCache;
import com.game.sns.volley.IResponseListener;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class UserInfoFragment extends BaseFragment{
	/**
	 * names and icons are both indexed by row position in getView, so they must keep the same
	 * length and order; the position switch in onItemClick depends on that same order.
	 */
	private String[] names = new String[]{"个人信息","游戏","相册","我的收藏","我的记录","关注","粉丝","设置"};
	private Integer[] icons = new Integer[]{R.drawable.user_gerenxinxi_icon,R.drawable.user_youxi_icon,
			R.drawable.user_xiangce_icon,R.drawable.user_shoucang_icon,
			R.drawable.user_jilu_icon,R.drawable.user_guanzhu_btn,R.drawable.user_fensi_icon,R.drawable.user_set_icon};
	@ViewInject(id=R.id.listview)
	private MyListView listview;
	@ViewInject(id=R.id.ptrsv)
	private PullToRefreshScrollView ptrsv;
	@ViewInject(id=R.id.tv_name)
	private TextView tv_name;
	@ViewInject(id=R.id.tv_info)
	private TextView tv_info;
	@ViewInject(id=R.id.img_icon)
	private ImageView img_icon;
	
	/**
	 * Snapshot of the application's bean, set in initView and replaced in getUserData; the adapter
	 * reads its counts from this field, not from the application.
	 */
	private UserBean userBean;
	private ListAdapter adapter;

	@Override
	public void addChildView(ViewGroup contentLayout) {
		// Inflation, view injection and initView() run only on the first call; later calls reuse
		// mView and move it from its current parent, if any, into the new layout.
		if(mView == null){
			mView=mInflater.inflate(R.layout.fragment_userinfo, null);
		contentLayout.addView(mView, layoutParamsFF);
		FinalActivity.initInjectedView(this, mView);
		initView();
		}else {
			if(mView.getParent() != null)
				((ViewGroup)mView.getParent()).removeView(mView);
			contentLayout.addView(mView, layoutParamsFF);
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Reads the application's current bean, not the userBean snapshot, so the avatar follows
		// whatever bean the application holds at resume time.
		if(getMyApplication().getUserBean().data.profile.avatar_middle!=null)
			ImageLoaderUtil.displayImageRound(getMyApplication().getUserBean().data.profile.avatar_middle, img_icon);
	}
	
	private void initView(){
		userBean = getMyApplication().getUserBean();
		img_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The large avatar URL is looked up at tap time, so a bean replaced by a refresh
				// is used without rewiring the listener.
				BitmapLruCache.bigPic(act, getMyApplication().getUserBean().data.profile.avatar_big);
			}
		});

		mTitleBar.setTitleText(R.string.title_user);
		mTitleBar.addRightButtonView(R.drawable.btnmy_bianji).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(act,UserInfoActivity.class);
				startActivity(intent);
			}
		});
		
		// Only pull-down refresh is enabled, which is why onPullUpToRefresh can stay empty.
		ptrsv.setPullRefreshEnable(true);
		ptrsv.setPullLoadEnable(false);
		ptrsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getUserData();
			}
		});
		
		tv_name.setText(userBean.data.profile.uname);
		tv_info.setText(userBean.data.profile.intro);
		ImageLoaderUtil.displayImageRound(userBean.data.profile.avatar_middle,img_icon);

		adapter = new ListAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = null;
				// Cases follow the order of names. Rows 3 and 4 both open WeiboListActivity and
				// differ only by the "page" extra (1 and 2). Rows 5 and 6 both open
				// FansListActivity, with "page" 1 and 0.
				switch (position) {
				case 0:
					intent = new Intent(act,UserInfoActivity.class);
					break;
				case 1:
					intent = new Intent(act,GameActivity.class);
					break;
				case 2:
					intent = new Intent(act,AlbumsActivity.class);
					break;
				case 3:
					intent = new Intent(act,WeiboListActivity.class);
					intent.putExtra("page", 1);
					break;
				case 4:
					intent = new Intent(act,WeiboListActivity.class);
					intent.putExtra("page", 2);
					break;
				case 5:
					intent = new Intent(act,FansListActivity.class);
					intent.putExtra("page", 1);
					break;
				case 6:
					intent = new Intent(act,FansListActivity.class);
					intent.putExtra("page", 0);
					break;
				case 7:
					intent = new Intent(act,SettingActivity.class);
					break;
				default:
					break;
				}
				startActivity(intent);
			}
		});
	}
	
	private class ListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Fixed at 8, the length of names and icons; getItem and getItemId just return the
			// position.
			return 8;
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
			ViewHolder holder;
			// Holder pattern: only a newly inflated row looks up its child views and caches them
			// in its tag, and a recycled row reads them back from the tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_userinfo, null,false);
				holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
				holder.img_jiantou = (ImageView) convertView.findViewById(R.id.img_jiantou);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.icon.setImageResource(icons[position]);
			holder.tv_name.setText(names[position]);
			// Every branch below sets tv_value's text, so a recycled row never shows a stale
			// count. Rows 3 to 6 show the favorite, feed, following and follower counts, turned
			// into text by appending "", and all other rows show empty text.
			holder.tv_value.setVisibility(View.VISIBLE);
			if(position == 3){
				holder.tv_value.setText(userBean.data.profile.count_info.favorite_count+"");
			}else if(position == 4){
				holder.tv_value.setText(userBean.data.profile.count_info.feed_count+"");
			}else if(position == 5){
				holder.tv_value.setText(userBean.data.profile.count_info.following_count+"");
			}else if(position == 6){
				holder.tv_value.setText(userBean.data.profile.count_info.follower_count+"");
			}else {
				holder.tv_value.setText("");
			}
			return convertView;
		}
		
	}
	
	private static class ViewHolder{
		ImageView icon;
		ImageView img_jiantou;
		TextView tv_name;
		TextView tv_value;
	}
	
	private void getUserData(){
		RequestHelper.requestUserinfo(act, new IResponseListener() {
			
			@Override
			public void onSuccess(Object object) {
				UserBean userBean2 = (UserBean)object;
				// Order matters: the bean is stored in the application first, uid is copied from
				// it, and userBean is then re-read so it is the same object the application holds.
				getMyApplication().setUserBean(userBean2);
				getMyApplication().uid = userBean2.data.profile.uid;
				userBean = getMyApplication().getUserBean();
				// Runs after userBean is swapped, so the getView calls it triggers read the new
				// counts.
				adapter.notifyDataSetChanged();
				tv_name.setText(userBean.data.profile.uname);
				tv_info.setText(userBean.data.profile.intro);
				ImageLoaderUtil.displayImageRound(userBean.data.profile.avatar_middle,img_icon);
			}
			
			@Override
			public void onReqStart() {
			}
			
			@Override
			public void onFinish() {
				// Stops the indicator started by onPullDownToRefresh. onFailure is empty, so a
				// failed request leaves the header and counts as they were.
				ptrsv.onRefreshComplete();
			}
			
			@Override
			public void onFailure(Object object) {
			}
		});
	}
}
