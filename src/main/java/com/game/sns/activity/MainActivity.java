/*
 * Runs the main screen: a five-tab FragmentTabHost driven by custom bottom icons, plus a receiver
 * that closes the screen on request. onCreate registers that receiver, starts push work, builds
 * the tabs, wires the icon clicks, refreshes the unread badge, checks the app version, then opens
 * a QuickSendMsgFragment through goToFragment. Icon clicks call changeBg to swap icon drawables
 * and then switch tabs. The static mInstance lets other code reach the live activity. The receiver
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.game.sns.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.bean.UpdateBean;
import com.game.sns.bean.UserBean;
import com.game.sns.bean.UserUpdateTime;
import com.game.sns.fragment.MessageFragment;
import com.game.sns.fragment.PlayerFragment;
import com.game.sns.fragment.QuickSendMsgFragment;
import com.game.sns.fragment.UserInfoFragment;
import com.game.sns.fragment.WeiboFragment;
import com.game.sns.utils.BaiduUtils;
import com.game.sns.utils.TestDown;
import com.game.sns.volley.IResponseListener;

import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	private FragmentTabHost mTabHost;

	/**
	 * Set in onCreate and never cleared, so getInstance returns null before the first onCreate and
	 * afterwards the most recently created instance.
	 */
	private static MainActivity mInstance;
	private UserBean.CountInfo countInfo = null;

	public static MainActivity getInstance() {
		return mInstance;
	}

	// 底部图标
	@ViewInject(id = R.id.img_icon1)
	private ImageView imgTab1 ;
	
	@ViewInject(id = R.id.img_icon2)
	private ImageView imgTab2 ;
	
	@ViewInject(id = R.id.img_icon3)
	private ImageView imgTab3 ;
	
	@ViewInject(id = R.id.img_icon4)
	private ImageView imgTab4 ;
	
	@ViewInject(id = R.id.img_icon5)
	private ImageView imgTab5 ;
	
	// 底部右上角类型数量框
	@ViewInject(id = R.id.tv_value1)
	private TextView tv_value1 ;
	
	@ViewInject(id = R.id.tv_value2)
	private TextView tv_value2 ;

	@ViewInject(id = R.id.layout1)
	private FrameLayout layout1 ;
	
	@ViewInject(id = R.id.layout2)
	private FrameLayout layout2 ;

	/**
	 * Tab order matters: the fragment at index i pairs with view img_icon(i+1), the drawables
	 * index_on0(i+1) and index0(i+1) in changeBg, and tab tag "i".
	 */
	private final Class[] fragments = { MessageFragment.class ,
			WeiboFragment.class, QuickSendMsgFragment.class,
			PlayerFragment.class, UserInfoFragment.class };
	
	private QuickSendMsgFragment thirdFragment;	   // 第三页,点击图标时打开
	private QuickSendMsgFragment thirdFragment1;   // 第三页,启动时打开

	/**
	 * Set from fragments.length in onCreate and used as the loop bound in changeBg, so changeBg
	 * must not run before onCreate.
	 */
	private int count;   // 底部图片数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerBoradcastReceiver();
		setContentView(R.layout.activity_main);
		FinalActivity.initInjectedView(this);
		mInstance = this;
		
		// 读取api_key值并启动推送
		PushManager.startWork(getApplicationContext(),
				0,
				BaiduUtils.getMetaValue(this, "api_key"));
		
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		count = fragments.length;  
		// 添加底部标签
		for (int i = 0; i < count; i++) {
			// Tags and indicators are the index strings "0" to "4", and setCurrentTab selects tabs
			// by that same index.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(i + "").setIndicator(i + "");
			mTabHost.addTab(tabSpec, fragments[i], null);
		}
		mTabHost.setCurrentTab(0);

		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		imgTab1.setOnClickListener(this);
		imgTab2.setOnClickListener(this);
		imgTab3.setOnClickListener(this);
		imgTab4.setOnClickListener(this);
		imgTab5.setOnClickListener(this);

		// 更新消息数量
		updateBottomValue();
		
		// 检查版本号
		checkVersion();
		
		
		// A new QuickSendMsgFragment is opened at start through goToFragment, apart from the
		// fragment the tab host keeps for tab 2.
		thirdFragment1 = new QuickSendMsgFragment();
		goToFragment(thirdFragment1);

	}
	
	/**
	 * 检查版本号
	 */
	public void checkVersion() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// Sends the installed versionName as "version" and versionCode as "device". On status 1
		// the returned link goes to TestDown, and any other status shows the server's info text. A
		// failed package lookup, or any other exception, is swallowed, so startup carries on.
		String pName="com.game.sns";
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(pName,
					PackageManager.GET_CONFIGURATIONS);
			String version_name=pinfo.versionName;
			String version_code=String.valueOf(pinfo.versionCode);
			params.put("version", version_name);
			params.put("device", version_code);
			UIHelper.reqPostData(this, UpdateBean.class, params, null, new IResponseListener() {
				
				@Override
				public void onSuccess(Object respData) {
					UpdateBean ud = (UpdateBean) respData ;
					if (ud.status == 1){
						String url = ud.data.link;
						TestDown td = new TestDown(mInstance,url);
						td.checkUpdateInfo();
					}else {
						showToast(ud.info);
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
					
				}
				
			});
		} catch (Exception e) {
		}
	}



	// 更新底部消息数量
	public void updateBottomValue() {
		try {
			// Badge value is unread_msg + unread_atme + unread_comment + msg. For example, 2 + 1 +
			// 0 + 3 shows "6", while a total of 0 or less hides the badge. An exception anywhere
			// in the user bean chain is caught and leaves the badge unchanged.
			countInfo =  mApplication.getUserBean().data.profile.count_info;
			long all1 = countInfo.unread_msg + countInfo.unread_atme
					+ countInfo.unread_comment + countInfo.msg;
			long weibo_count = countInfo.weibo_count;
			
			if (all1 > 0) {
				tv_value1.setVisibility(View.VISIBLE);
				tv_value1.setText(all1 + "");
			} else {
				tv_value1.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("type", "android");
		// Each resume sends a GET with type=android, parsed as UserUpdateTime, with no listener,
		// so nothing here reacts to the response.
		UIHelper.reqGetData(this, UserUpdateTime.class, params, null, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTabHost = null;
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onClick(View v) {
		// Icons 1, 2, 4 and 5 highlight and switch the tab, and layout1 and layout2 share the
		// first two actions. Icon 3 leaves tab and icons alone and instead opens a new
		// QuickSendMsgFragment.
		switch (v.getId()) {
		case R.id.layout1:
		case R.id.img_icon1:
			changeBg(0);
			mTabHost.setCurrentTab(0);
			break;
		case R.id.layout2:
		case R.id.img_icon2:
			changeBg(1);
			mTabHost.setCurrentTab(1);
			break;
		case R.id.img_icon3:
			thirdFragment = new QuickSendMsgFragment();
			goToFragment(thirdFragment);
			break;
		case R.id.img_icon4:
			changeBg(3);
			mTabHost.setCurrentTab(3);
			break;
		case R.id.img_icon5:
			changeBg(4);
			mTabHost.setCurrentTab(4);
			break;
		default:
			break;
		}

	}

	/**
	 * Lets other code switch tabs with the matching icon highlight. The position must be 0 to
	 * count-1.
	 */
	public void changePosition(int position) {
		changeBg(position);
		mTabHost.setCurrentTab(position);
	}
	
	
	public void changeBg(int index) {
		ImageView iv = null;
		int imgId = -1;
		int resId = -1;
		int resId2 = -1;

		// Resolves views and drawables by name. For index 1, img_icon2 gets index_on02 and every
		// other img_iconN gets index0N.
		for (int i = 0; i < count; i++) {
			imgId = getResources().getIdentifier("img_icon" + (i + 1), "id",
					getPackageName());
			iv = (ImageView) findViewById(imgId);
			
			resId = getResources().getIdentifier("index_on0" + (i + 1), "drawable",
					getPackageName());
			resId2 = getResources().getIdentifier("index0" + (i + 1), "drawable",
					getPackageName());
			
			if (index == i) {
				iv.setImageResource(resId);
			} else {
				iv.setImageResource(resId2);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With an empty fragment back stack the task moves to the background instead of
			// finishing. Otherwise one entry is popped. Other keys return false so the default
			// handling runs.
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				moveTaskToBack(true); // 第一个Fragment点击返回移到后台
			} else {
				getSupportFragmentManager().popBackStack();
			}
			break;
		default:
			flag = false;
			break;
		}
		return flag;
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any component can close this activity by broadcasting an Intent whose action is
			// "MainActivity", the simple class name.
			if (action.equals(MainActivity.class.getSimpleName())) {
				MainActivity.this.finish();
			}
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(MainActivity.class.getSimpleName());
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

}
