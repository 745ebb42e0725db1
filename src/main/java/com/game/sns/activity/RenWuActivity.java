/*
 * Shows the signed-in user's task screen: name and avatar from the application's UserBean, plus
 * level, title, experience, score, check-in streak and three task rows from a RenWuBean request.
 * getData fetches that bean and paints the header and the check-in logos. It also styles each task
 * row through showRenWuState and stores the three task ids that renWu later sends back. Clicks go
 * through onClick: the avatar opens a large picture, check-in sends its own request, and each task
 * row claims its reward by id. A successful claim or check-in calls getData again, and pulling the
 * scroll view down reloads it as well.
 */
package com.game.sns.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.bean.RenWuBean;
import com.game.sns.bean.UserBean;
import com.game.sns.utils.ImageLoaderUtil;
import com.game.sns.view.CircularImage;
import com.game.sns.view.pulltorefresh.PullToRefreshBase;
import com.game.sns.view.pulltorefresh.PullToRefreshScrollView;
import com.game.sns.volley.BitmapLruCache;
import com.game.sns.volley.IResponseListener;

import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

///任务界面
@SuppressLint("ResourceAsColor")
public class RenWuActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.ptrsv)
	private PullToRefreshScrollView ptrsv;
	@ViewInject(id = R.id.checkin)
	private LinearLayout checkin;// 签到
	@ViewInject(id = R.id.renwu_logo_click)
	private LinearLayout renwu_logo_click;
	@ViewInject(id = R.id.renwu_logo_unclick)
	private LinearLayout renwu_logo_unclick;// 签到不可点击
	@ViewInject(id = R.id.tv_score)
	private TextView tv_score;
	@ViewInject(id = R.id.tv_exp)
	private TextView tv_exp;
	@ViewInject(id = R.id.tv_level)
	private TextView tv_level;// 等级
	@ViewInject(id = R.id.tv_nick)
	private TextView tv_nick;// 头衔
	@ViewInject(id = R.id.tv_day)
	private TextView tv_day;// 天数
	@ViewInject(id = R.id.renwu1)
	private LinearLayout renwu1;// 任务1
	@ViewInject(id = R.id.renwu2)
	private LinearLayout renwu2;// 任务2
	@ViewInject(id = R.id.renwu3)
	private LinearLayout renwu3;// 任务3
	@ViewInject(id = R.id.renwu_img1) 
	private ImageView renwu_img1;// 任务1的状态图标
	@ViewInject(id = R.id.renwu_img2) 
	private ImageView renwu_img2;
	@ViewInject(id = R.id.renwu_img3) 
	private ImageView renwu_img3;
	@ViewInject(id = R.id.img_icon)
	private CircularImage img_icon;
	@ViewInject(id = R.id.tv_name)
	private TextView tv_name;// 用户名
	
	/**
	 * Set once in init from the application object; later code reads only the profile name from
	 * it, while the avatar code reads the application's bean again.
	 */
	private UserBean userBean;
	/**
	 * Task ids set by each successful getData and passed to renWu when a row is tapped; they stay
	 * null until the first response arrives.
	 */
	private String post_tid;
	private String commemt_tid;
	private String repost_tid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_renwu);
		mTitleBar.setTitleText("任务");
		mTitleBar.setLogo(R.drawable.selector_back_btn);
		mTitleBar.setFocusable(true);
		mTitleBar.setFocusableInTouchMode(true);
		// Binds the @ViewInject fields, so it has to run after setAbContentView has inflated the
		// layout and before init touches any of those views.
		FinalActivity.initInjectedView(this);
		init();
	}
	private void init(){
		userBean = getMyApplication().getUserBean();
		// The avatar is loaded only when avatar_middle is non-null; otherwise img_icon keeps
		// whatever image the layout gives it.
		if (getMyApplication().getUserBean().data.profile.avatar_middle!=null) {
			ImageLoaderUtil.displayImageRound(getMyApplication().getUserBean().data.profile.avatar_middle,img_icon);
		}
		tv_name.setText(userBean.data.profile.uname);
		img_icon.setOnClickListener(this);
		checkin.setOnClickListener(this);
		renwu1.setOnClickListener(this);
		renwu2.setOnClickListener(this);
		renwu3.setOnClickListener(this);
		// First load; onResume and onResumeFragments also call getData, so opening the screen can
		// start several identical requests.
		getData();
		ptrsv.setPullRefreshEnable(true);
		// Only pull-down is active, which is why onPullUpToRefresh below has no body.
		ptrsv.setPullLoadEnable(false);
		ptrsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}
		});
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		getData();
	}

	/** * 获取任务数据 */
	private void getData() {
		// Request type 0 with no parameters; onSuccess writes straight into the views, and
		// onFinish closes the pull-to-refresh indicator.
		UIHelper.reqGetData(this, RenWuBean.class, null, 0,new IResponseListener() {
			@Override
			public void onSuccess(Object result) {
				final RenWuBean responseData = (RenWuBean) result;
				// The level gets a text prefix, so level 3 shows "LV3"; exp and score are joined
				// with an empty string to turn them into text.
				tv_level.setText("LV"+responseData.data.userCredit.level);
				tv_exp.setText(responseData.data.userCredit.exp+"");
				tv_score.setText(responseData.data.userCredit.score+"");
				tv_nick.setText(responseData.data.userCredit.level_name);
				tv_day.setText(responseData.data.checkin.con_num);//天数
				// Exactly one of renwu_logo_click and renwu_logo_unclick is visible; a completed
				// check-in shows renwu_logo_unclick. The checkin listener stays set either way.
				if (responseData.data.checkin.iscomplete) {
					renwu_logo_unclick.setVisibility(View.VISIBLE);
					renwu_logo_click.setVisibility(View.GONE);
				}else {
					renwu_logo_click.setVisibility(View.VISIBLE);
					renwu_logo_unclick.setVisibility(View.GONE);
				}
				showRenWuState(responseData);
				// Ids are stored after the rows are styled, ready for the matching renWu call from
				// onClick.
				post_tid = responseData.data.post.id;
				commemt_tid = responseData.data.commemt.id;
				repost_tid = responseData.data.repost.id;
			}
			@Override
			public void onReqStart() {
			}
			@Override
			public void onFinish() {
				ptrsv.onRefreshComplete();
			}
			@Override
			public void onFailure(Object result) {
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}
	/**
	 * Each of the three rows takes one of three looks. Complete with receive "0" gives
	 * color_receive and renwu_select; receive "1" gives color_select and renwu_our; anything else
	 * gives color_our and renwu_un. For example, iscomplete false with receive "0" falls through
	 * to the third look. receive must be non-null, because equals is called on it.
	 */
	private void showRenWuState(RenWuBean responseData){
		if (responseData.data.post.iscomplete&&responseData.data.post.receive.equals("0")) {
			renwu1.setBackgroundResource(R.drawable.color_receive);
			renwu_img1.setImageResource(R.drawable.renwu_select);
		}else if (responseData.data.post.receive.equals("1")) {
			renwu1.setBackgroundResource(R.drawable.color_select);
			renwu_img1.setImageResource(R.drawable.renwu_our);
		}else {
			renwu1.setBackgroundResource(R.drawable.color_our);
			renwu_img1.setImageResource(R.drawable.renwu_un);
		}
		if (responseData.data.commemt.iscomplete&&responseData.data.commemt.receive.equals("0")) {
			renwu2.setBackgroundResource(R.drawable.color_receive);
			renwu_img2.setImageResource(R.drawable.renwu_select);
		}else if (responseData.data.commemt.receive.equals("1")) {
			renwu2.setBackgroundResource(R.drawable.color_select);
			renwu_img2.setImageResource(R.drawable.renwu_our);
		}else {
			renwu2.setBackgroundResource(R.drawable.color_our);
			renwu_img2.setImageResource(R.drawable.renwu_un);
		}
		if (responseData.data.repost.iscomplete&&responseData.data.repost.receive.equals("0")) {
			renwu3.setBackgroundResource(R.drawable.color_receive);
			renwu_img3.setImageResource(R.drawable.renwu_select);
		}else if (responseData.data.repost.receive.equals("1")) {
			renwu3.setBackgroundResource(R.drawable.color_select);
			renwu_img3.setImageResource(R.drawable.renwu_our);
		}else {
			renwu3.setBackgroundResource(R.drawable.color_our);
			renwu_img3.setImageResource(R.drawable.renwu_un);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.img_icon:
			// Shows the large avatar, read from the application's bean at click time.
			BitmapLruCache.bigPic(RenWuActivity.this, getMyApplication().getUserBean().data.profile.avatar_big);
			break;
		case R.id.checkin://签到
			// Check-in uses request type 1 without parameters. Status 1 shows a success toast and
			// reloads the screen. Any other status shows a toast saying the user already checked
			// in today, and a failure shows nothing.
			UIHelper.reqGetData(this, RenWuBean.class, null, 1,new IResponseListener() {
				@Override
				public void onSuccess(Object result) {
					RenWuBean responseData = (RenWuBean) result;
					if (responseData.status == 1) {
						showToast("签到成功");
						getData();
					}else {
						showToast("今天已经签过");
					}
				}
				@Override
				public void onReqStart() {
				}
				@Override
				public void onFinish() {
				}
				@Override
				public void onFailure(Object result) {
				}
			});
			break;
		case R.id.renwu1://发微博
			renWu(post_tid);
			break;
		case R.id.renwu2://评论
			renWu(commemt_tid);
			break;
		case R.id.renwu3://转发
			renWu(repost_tid);
			break;
		default:
			break;
		}
	}
	/** * 领取任务奖励 */
	private void renWu(String tid) {
		// A single "id" entry carries the task id chosen in onClick.
		Map<String, Object> ptv = new LinkedHashMap<String, Object>();
		ptv.put("id", tid);
		// Claiming uses request type 2. Status 1 shows a toast and calls getData so the row
		// changes look; other statuses and failures give no feedback.
		UIHelper.reqGetData(this, RenWuBean.class, ptv, 2,new IResponseListener() {
			@Override
			public void onSuccess(Object result) {
				RenWuBean responseData = (RenWuBean) result;
				if (responseData.status == 1) {
					showToast("领取成功");
					getData();
				}
			}
			@Override
			public void onReqStart() {
			}
			@Override
			public void onFinish() {
			}
			@Override
			public void onFailure(Object result) {
			}
		});
	}
}
