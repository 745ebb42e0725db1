/*
 * Shows the login form, filling it from saved preferences on a normal launch and loading a cached
 * user from the local database into the application object. The login button checks the fields and
 * passes them to LoginHall. Registration is started for a result, so the returned email and
 * password can be filled in and submitted at once. Back must be pressed twice within two seconds
 * to exit, and the exit also sets the application's logout request flag.
 */
package com.game.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sns.BaseActivity;
import com.game.sns.GameApplication;
import com.game.sns.R;
import com.game.sns.bean.UserBean;
import com.game.sns.dao.UserBeanDao;
import com.game.sns.utils.MyUtils;
import com.game.sns.utils.PreferenceOperateUtils;
import com.game.sns.utils.StringUtils;
import com.game.sns.view.DeleteEditText;
import com.google.gson.Gson;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	@ViewInject(id = R.id.et_user)
	private DeleteEditText et_user;
	@ViewInject(id = R.id.et_psd)
	private DeleteEditText et_psd;
	@ViewInject(id = R.id.btn_login)
	private Button btn_login;
	@ViewInject(id = R.id.tv_register)
	private TextView tv_register;
	@ViewInject(id = R.id.tv_findpsd)
	private TextView tv_findpsd;
	/**
	 * Time of the last back press; it is static, so every instance of this screen shares it.
	 */
	private static long firstTime;
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		view = View.inflate(this, R.layout.activity_login, null);
		setContentView(view);
		FinalActivity.initInjectedView(this);
		db = FinalDb.create(this);
		gson = new Gson();
		// Any touch on the background hides the keyboard; onTouch returns false, so the touch is
		// not consumed.
		view.setOnTouchListener(this);
		initView();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		MyUtils.hideKeyboard(this, et_user);
		return false;
	}

	private void initView() {
		preferenceUtils = new PreferenceOperateUtils(this, "login");
		page = getIntent().getIntExtra("page", 1);
		btn_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_findpsd.setOnClickListener(this);
		String name = preferenceUtils.getString("name", "");
		String psd = preferenceUtils.getString("psd", "");
		// Saved credentials are filled in only when both are present and the launch extra "page"
		// is 1, which is also its default.
		if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(psd) && page == 1) {
			et_user.setText(name);
			et_psd.setText(psd);
		}
		// Only the first stored row is used: its JSON is parsed into a UserBean and its profile
		// uid is copied to the application's uid field.
		List<UserBeanDao> list = db.findAll(UserBeanDao.class);
		if (list != null && list.size() > 0) {
			getMyApplication().setUserBean(gson.fromJson(list.get(0).getJson(), UserBean.class));
			getMyApplication().uid = getMyApplication().getUserBean().data.profile.uid;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			requestLogin();
			break;
		case R.id.tv_register:
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			// Request code 1 is the case onActivityResult matches to fill in and submit the
			// registered account.
			startDefaultActivityForResult(registerIntent, 1);
			break;
		case R.id.tv_findpsd:
			Intent findPsdActivity = new Intent(this, FindPsdActivity.class);
			startActivity(findPsdActivity);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without result data nothing is filled in or submitted; the result code is not checked.
		if (data != null) {
			switch (requestCode) {
			case 1:
				String email = data.getStringExtra("email");
				String psd = data.getStringExtra("psd");
				et_user.setText(email);
				et_psd.setText(psd);
				requestLogin();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void requestLogin() {
		String name = et_user.getEditableText().toString().trim();
		String psd = et_psd.getEditableText().toString().trim();
		// The fields are checked in order, so an empty name is reported before an empty password.
		if (StringUtils.isEmpty(name)) {// 请求输入用户名
			showToast("请输入用户名");
		} else if (StringUtils.isEmpty(psd)) { // 请求输入密码
			showToast("请输入密码");
		} else {
			MyUtils.hideKeyboard(this, et_user);
			LoginHall(name, psd, 1, this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// A second press within 2000 ms exits. For example, presses at 10000 and 11500 ms exit
		// because 12000 > 11500, while the first press after launch compares against 0 and only
		// shows the toast.
		if (firstTime + 2000 > System.currentTimeMillis()) {
			GameApplication.setRequestLogout(true);
			finish();
		} else {
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
		}
		// The time is updated on every press, so each press starts a new two-second window.
		firstTime = System.currentTimeMillis();
	}
}
