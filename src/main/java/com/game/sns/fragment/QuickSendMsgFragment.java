/*
 * Shows three shortcut buttons that slide up from the bottom one after another, then slides them
 * back out and closes the fragment, opening the screen for the tapped button if there was one.
 * onCreateView builds or reuses the view, creates a Handler and calls showView. showView starts
 * the first animation and posts delayed messages, so the handler starts the rest about 100 ms
 * apart. dismissView does the same with slide-out animations. When an animation ends,
 * MyAnimationListener reads the shared isDismiss flag to decide what to do: show its view (0),
 * hide it and pop the fragment (1), or hide it, pop and open the activity chosen by clickType (2).
 */
package com.game.sns.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.game.sns.BaseFragment;
import com.game.sns.R;
import com.game.sns.activity.FindTeamActivity;
import com.game.sns.activity.GameActivity;
import com.game.sns.activity.RenWuActivity;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class QuickSendMsgFragment extends BaseFragment implements
		View.OnClickListener {

	@ViewInject(id = R.id.tv_create_role)
	private TextView tv_create_role;

	@ViewInject(id = R.id.tv_qiandao)
	private TextView tv_qiandao;

	@ViewInject(id = R.id.tv_find_team)
	private TextView tv_find_team;
	private Handler handler;

	/**
	 * There is one set per stagger step, and showView and dismissView replace all three. Each set
	 * carries a listener bound to a fixed TextView, which is not always the view the set runs on.
	 */
	private AnimationSet myAnimation_Translate1;
	private AnimationSet myAnimation_Translate2;
	private AnimationSet myAnimation_Translate3;

	/**
	 * Phase flag read by MyAnimationListener: 0 while showing, 1 after a background tap, 2 after a
	 * button tap.
	 */
	private int isDismiss = 0;
	private int clickType = 1;//点择的哪个button:1---创建角色 2---发起招队 3---我的每日签到

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept and reused across onCreateView calls. A reused view still in its old
		// parent must first be detached from it, because a View that already has a parent cannot
		// be added again.
		if (mView == null) {
			mView = mInflater.inflate(R.layout.fragment_quicksendmsg, null);
			FinalActivity.initInjectedView(this, mView);
		} else if (mView.getParent() != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
		// Tapping the root dismisses without opening anything. The check on 0 keeps a repeated
		// tap, or a tap after a button press, from restarting the slide-out.
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isDismiss == 0) {//解散
					isDismiss = 1;
					dismissView();
				}
			}
		});
		// The handler runs on the UI thread that creates it and staggers the animations. Message 0
		// follows showView's first slide-in and message 3 follows dismissView's first slide-out,
		// and each posts its next step 100 ms later. Message 4 falls to default.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					tv_find_team.startAnimation(myAnimation_Translate2);
					handler.sendEmptyMessageDelayed(1, 100);
					break;
				case 1:
					tv_create_role.startAnimation(myAnimation_Translate1);
					tv_qiandao.startAnimation(myAnimation_Translate3);
					break;

				case 3:
					tv_create_role.startAnimation(myAnimation_Translate2);
					tv_qiandao.startAnimation(myAnimation_Translate3);
					handler.sendEmptyMessageDelayed(4, 100);
					break;
				default:
					break;
				}
			}
		};
		showView();
		tv_create_role.setOnClickListener(this);
		tv_find_team.setOnClickListener(this);
		tv_qiandao.setOnClickListener(this);
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Each button starts INVISIBLE and becomes VISIBLE only when its bound listener sees an
	 * animation end with isDismiss at 0.
	 */
	private void showView() {//显示
		isDismiss = 0;
		tv_create_role.setVisibility(View.INVISIBLE);
		tv_find_team.setVisibility(View.INVISIBLE);//隐藏
		tv_qiandao.setVisibility(View.INVISIBLE);//隐藏
		// loadAnimation returns the type of the resource's root element, so the cast needs a set
		// root. Separate instances let each set hold its own listener.
		myAnimation_Translate1 = (AnimationSet) AnimationUtils.loadAnimation(
				act, R.anim.slide_in_from_bottom);		
		myAnimation_Translate2 = (AnimationSet) AnimationUtils.loadAnimation(
				act, R.anim.slide_in_from_bottom);
		myAnimation_Translate3 = (AnimationSet) AnimationUtils.loadAnimation(
				act, R.anim.slide_in_from_bottom);
		// 给动画添加一个监听器
		myAnimation_Translate1
				.setAnimationListener(new MyAnimationListener(tv_create_role));
		myAnimation_Translate2
				.setAnimationListener(new MyAnimationListener(tv_find_team));
		myAnimation_Translate3
				.setAnimationListener(new MyAnimationListener(tv_qiandao));
		//开始动画
		tv_find_team.startAnimation(myAnimation_Translate1);
		// Timeline: tv_find_team starts set 1 at 0 ms and set 2 at about 100 ms. tv_create_role
		// and tv_qiandao start sets 1 and 3 at about 200 ms.
		handler.sendEmptyMessageDelayed(0, 100);
	}

	public void dismissView() {//解散
		myAnimation_Translate1 = (AnimationSet) AnimationUtils.loadAnimation(
				act, R.anim.slide_out_to_bottom);
		myAnimation_Translate2 = (AnimationSet) AnimationUtils.loadAnimation(
				act, R.anim.slide_out_to_bottom);
		myAnimation_Translate3 = (AnimationSet) AnimationUtils.loadAnimation(
				act, R.anim.slide_out_to_bottom);
		// 给动画添加一个监听器
		myAnimation_Translate1
				.setAnimationListener(new MyAnimationListener(tv_create_role));
		myAnimation_Translate2
				.setAnimationListener(new MyAnimationListener(tv_find_team));
		myAnimation_Translate3
				.setAnimationListener(new MyAnimationListener(tv_qiandao));
		// An INVISIBLE view is still drawn while an animation runs on it, so the slide-out shows
		// and the button stays hidden afterwards.
		tv_find_team.setVisibility(View.INVISIBLE);
		tv_find_team.startAnimation(myAnimation_Translate1);
		// Set 1 carries the tv_create_role listener, so the end of this first slide-out is what
		// pops the fragment or opens the next screen.
		handler.sendEmptyMessageDelayed(3, 100);
	}

	private class MyAnimationListener implements Animation.AnimationListener {

		private TextView tv;
		
		

		public MyAnimationListener(TextView tv) {
			super();
			this.tv = tv;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
		//动画结束后做的事
		@Override
		public void onAnimationEnd(Animation animation) {
			if (isDismiss == 1) {
				tv.setVisibility(View.GONE);
				if (tv.getId() == R.id.tv_create_role) {
					getFragmentManager().popBackStack();//fragment出栈
				}
			} else if (isDismiss == 0) {
				tv.setVisibility(View.VISIBLE);
			} else if (isDismiss == 2) {
				// Every branch pops this fragment before starting its activity. A clickType
				// outside 1 to 3 only hides the view.
				tv.setVisibility(View.GONE);
				if (tv.getId() == R.id.tv_create_role) {
					Intent intent = null;
					switch (clickType) {
					case 1://创建角色
						getFragmentManager().popBackStack();
						intent = new Intent(act, GameActivity.class);//跳转到游戏页面
						startActivity(intent);
						break;
					case 2://发起招队
						getFragmentManager().popBackStack();
						intent = new Intent(act, FindTeamActivity.class);//跳转到发起招队页面
						startActivity(intent);
						break;
					case 3://每日签到页面
						getFragmentManager().popBackStack();
						intent = new Intent(act, RenWuActivity.class);//跳转到每日签到页面
						startActivity(intent);
						break;
					}
				}
			}
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {//按钮点击，记录选择并执行解散动画
		// Ignoring taps while a button choice runs keeps clickType from being overwritten. A
		// background dismissal (isDismiss 1) does not block this: a button tap still switches the
		// flag to 2 and restarts the slide-out with navigation.
		if (isDismiss == 2)
			return;
		isDismiss = 2;
		switch (v.getId()) {
		case R.id.tv_create_role:
			clickType = 1;
			dismissView();//解散
			break;
		case R.id.tv_find_team:
			clickType = 2;
			dismissView();
			break;
		case R.id.tv_qiandao:
			clickType = 3;
			dismissView();
			break;
		}
	}
}
