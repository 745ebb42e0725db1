/*
 * Shows three options that slide up from the bottom in turn and slide back out when an option or
 * the background is tapped. The staggered Handler messages and the isDismiss phase flag work as in
 * QuickSendMsgFragment. Tapping tv_wenzi pops the fragment and opens SendWeiboActivity at once.
 * Tapping tv_paizhao or tv_tupian opens SelectPicActivity or LocalPicPathActivity for a result.
 * onActivityResult then turns the returned path or paths into a list, pops the fragment and opens
 * SendWeiboActivity with that list. A cancelled result only pops the fragment.
 */
package com.game.sns.fragment;

import android.app.Activity;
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
import com.game.sns.activity.LocalPicPathActivity;
import com.game.sns.activity.SelectPicActivity;
import com.game.sns.activity.SendWeiboActivity;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class QuickSendMsgFragment2 extends BaseFragment implements
		View.OnClickListener {

	@ViewInject(id = R.id.tv_wenzi)
	private TextView tv_wenzi;

	@ViewInject(id = R.id.tv_tupian)
	private TextView tv_tupian;

	@ViewInject(id = R.id.tv_paizhao)
	private TextView tv_paizhao;

	private Handler handler;

	private AnimationSet myAnimation_Translate1;
	private AnimationSet myAnimation_Translate2;
	private AnimationSet myAnimation_Translate3;

	private int isDismiss = 0;
	/**
	 * Set by onClick: 1 for tv_wenzi, 2 for tv_paizhao, 3 for tv_tupian.
	 */
	private int clickType = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			mView = mInflater.inflate(R.layout.fragment_quicksendmsg2, null);
			FinalActivity.initInjectedView(this, mView);
		} else if (mView.getParent() != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isDismiss == 0) {
					isDismiss = 1;
					dismissView();
				}
			}
		});
		// Messages 0 and 1 finish the slide-in, and 3 and 4 finish the slide-out. Each step posts
		// the next one 100 ms later, so the three views start at about 0, 100 and 200 ms.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					tv_wenzi.startAnimation(myAnimation_Translate2);
					handler.sendEmptyMessageDelayed(1, 100);
					break;
				case 1:
					tv_tupian.startAnimation(myAnimation_Translate3);
					break;

				case 3:
					tv_wenzi.startAnimation(myAnimation_Translate2);
					handler.sendEmptyMessageDelayed(4, 100);
					break;
				case 4:
					tv_tupian.startAnimation(myAnimation_Translate3);
					break;
				default:
					break;
				}
			}
		};
		showView();
		tv_paizhao.setOnClickListener(this);
		tv_tupian.setOnClickListener(this);
		tv_wenzi.setOnClickListener(this);
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void showView() {
		isDismiss = 0;
		tv_wenzi.setVisibility(View.INVISIBLE);
		tv_tupian.setVisibility(View.INVISIBLE);
		// Unlike the other two, tv_paizhao stays VISIBLE before its slide-in, so it shows while
		// its animation runs.
		tv_paizhao.setVisibility(View.VISIBLE);
		myAnimation_Translate1 = (AnimationSet) AnimationUtils.loadAnimation(
				act, R.anim.slide_in_from_bottom);
		myAnimation_Translate2 = (AnimationSet) AnimationUtils.loadAnimation(
				act, R.anim.slide_in_from_bottom);
		myAnimation_Translate3 = (AnimationSet) AnimationUtils.loadAnimation(
				act, R.anim.slide_in_from_bottom);
		// 给动画添加一个监听器
		myAnimation_Translate1
				.setAnimationListener(new MyAnimationListener(tv_wenzi));
		myAnimation_Translate2
				.setAnimationListener(new MyAnimationListener(tv_paizhao));
		// Set 3 carries the tv_tupian listener and runs last, on tv_tupian. So the pop or
		// navigation waits for the final animation, which starts about 200 ms after the first.
		myAnimation_Translate3
				.setAnimationListener(new MyAnimationListener(tv_tupian));
		tv_paizhao.startAnimation(myAnimation_Translate1);
		handler.sendEmptyMessageDelayed(0, 100);
	}

	public void dismissView() {
		myAnimation_Translate1 = (AnimationSet) AnimationUtils.loadAnimation(
				act, R.anim.slide_out_to_bottom);
		myAnimation_Translate2 = (AnimationSet) AnimationUtils.loadAnimation(
				act, R.anim.slide_out_to_bottom);
		myAnimation_Translate3 = (AnimationSet) AnimationUtils.loadAnimation(
				act, R.anim.slide_out_to_bottom);
		// 给动画添加一个监听器
		myAnimation_Translate1
				.setAnimationListener(new MyAnimationListener(tv_wenzi));
		myAnimation_Translate2
				.setAnimationListener(new MyAnimationListener(tv_paizhao));
		myAnimation_Translate3
				.setAnimationListener(new MyAnimationListener(tv_tupian));
		// An INVISIBLE view is still drawn while animating, so tv_paizhao slides out visibly and
		// then stays hidden.
		tv_paizhao.setVisibility(View.INVISIBLE);
		tv_paizhao.startAnimation(myAnimation_Translate1);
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

		@Override
		public void onAnimationEnd(Animation animation) {
			if (isDismiss == 1) {
				tv.setVisibility(View.GONE);
				// Only the tv_tupian listener pops the back stack, so a background dismissal
				// removes the fragment once, not once per view.
				if (tv.getId() == R.id.tv_tupian) {
					getFragmentManager().popBackStack();
				}
			} else if (isDismiss == 0) {
				tv.setVisibility(View.VISIBLE);
			} else if (isDismiss == 2) {
				tv.setVisibility(View.GONE);

				// Case 1 pops the fragment right away. Cases 2 and 3 leave it on the back stack,
				// because their result comes back to this fragment's onActivityResult, which pops
				// it there.
				if (tv.getId() == R.id.tv_tupian) {
					Intent intent=null;
					switch(clickType){
					case 1:
						getFragmentManager().popBackStack();
						 intent = new Intent(act, SendWeiboActivity.class);
						startActivity(intent);
						break;
					case 2:
						  intent = new Intent(act, SelectPicActivity.class);
						// Request code 2 marks SelectPicActivity, launched with extra page set to
						// 1. Code 1 marks LocalPicPathActivity. onActivityResult reads a different
						// extra for each code.
						intent.putExtra("page", 1);
						startActivityForResult(intent, 2);
						break;
					case 3:
						  intent = new Intent(act,
								LocalPicPathActivity.class);
						startActivityForResult(intent, 1);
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ArrayList<String> listSelectPath=null;
		// On RESULT_OK, code 1 takes the ArrayList extra listSelectPath, and code 2 wraps the
		// single filePath string in a list. For example, one returned path becomes a one-element
		// list. A null path, or a code matching neither case, yields an empty list.
		if(resultCode==Activity.RESULT_OK){
		switch (requestCode) {
		case 1:
			 listSelectPath = data
					.getStringArrayListExtra("listSelectPath");
			break;
		case 2:
			String path=data.getStringExtra("filePath");
			listSelectPath=new ArrayList<String>();
			if(path!=null)
				listSelectPath.add(path);
			break;
		}
		// The fragment is popped before SendWeiboActivity starts, so the options are gone when the
		// user comes back.
		getFragmentManager().popBackStack();	
		Intent intent=new Intent(act,SendWeiboActivity.class);
		if(listSelectPath==null)
			listSelectPath=new ArrayList<String>();
		intent.putStringArrayListExtra("listSelectPath", listSelectPath);
		startActivity(intent);
		super.onActivityResult(requestCode, resultCode, data);
		}else{
			// A cancelled or failed pick only closes the fragment, and SendWeiboActivity is not
			// opened.
			getFragmentManager().popBackStack();	
		}
	}
	@Override
	public void onClick(View v) {
		// Once a button choice is running, further taps return here and cannot change clickType
		// mid-animation.
		if (isDismiss == 2)
			return;
		isDismiss = 2;
		switch (v.getId()) {
		case R.id.tv_wenzi:
			clickType = 1;
			dismissView();
			break;
		case R.id.tv_paizhao:
			clickType = 2;
			dismissView();
			break;
		case R.id.tv_tupian:
			clickType = 3;
			dismissView();
			break;
		}
	}
}
