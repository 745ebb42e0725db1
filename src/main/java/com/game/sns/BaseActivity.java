// Base class of every screen: title bar, toasts, dialogs, transitions, login.
package com.game.sns;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sns.activity.MainActivity;
import com.game.sns.bean.LoginBean;
import com.game.sns.bean.UserBean;
import com.game.sns.dao.UserBeanDao;
import com.game.sns.utils.PreferenceOperateUtils;
import com.game.sns.volley.IResponseListener;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * Every screen extends this class: it keeps the current-screen registration in GameApplication up
 * to date, builds the optional title bar, and owns the shared progress dialog and the one dialog
 * opened by showDialog(int, View, int).
 */
public class BaseActivity extends FragmentActivity {

	// 重新登录(退出登录, 注册后登录)时的 page
	public static final int pageRelogin = 2;

	/**
	 * Holds the runtime subclass's simple name, so each screen gets its own tag without overriding
	 * this field.
	 */
	protected String TAG = getClass().getSimpleName();

	protected TitleBar mTitleBar;
	protected GameApplication mApplication;
	/**
	 * Copied from the application once in onCreate; requestLoginUser refreshes it after login, but
	 * other screens keep the value they read when they were created.
	 */
	protected int uid;
	protected LayoutInflater mInflater;
	protected ImageLoader mImageLoader;
	protected DisplayImageOptions mDefaultOptions;

	// 由子类创建
	protected FinalDb db;
	/**
	 * Like db, this must be assigned by the subclass before LoginHall reaches requestLoginUser's
	 * onSuccess, which also uses preferenceUtils.
	 */
	protected Gson gson;
	protected PreferenceOperateUtils preferenceUtils;
	protected int page;

	private ProgressDialog mProgressDialog;
	private Dialog mViewDialog;	// showDialog(id, view, padding) 打开的对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any screen's onCreate resets the logout flag, so a pending request closes only those
		// screens that resume before a new screen is created.
		GameApplication.setRequestLogout(false);
		// Registered here and again in onResume, because the registration points to whichever
		// screen started or came back to the front last.
		GameApplication.setActivity(this);
		mApplication = (GameApplication) getApplication();
		uid = mApplication.uid;
		mInflater = LayoutInflater.from(this);
		mImageLoader = ImageLoader.getInstance();
		mDefaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 退出程序时关闭剩下的界面
		if (GameApplication.isRequestLogout()) {
			// Returns before re-registering, so a screen that is closing never becomes the
			// application's current activity.
			finish();
			return;
		}
		GameApplication.setActivity(this);
	}

	@Override
	protected void onDestroy() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// A newer screen may already have registered itself in its onCreate or onResume; only
		// clearing when the entry is still this screen keeps that registration.
		if (GameApplication.getActivity() == this) {
			GameApplication.setActivity(null);
		}
		super.onDestroy();
	}

	public GameApplication getMyApplication() {
		return (GameApplication) getApplication();
	}

	/**
	 * Must be called before setAbContentView, which checks mTitleBar to decide whether to wrap the
	 * layout.
	 */
	public void initTitleBar() {
		mTitleBar = new TitleBar(this);
	}

	// 标题栏 + 布局
	public void setAbContentView(int layoutResId) {
		// With no title bar, the layout becomes the content view with no wrapper.
		if (mTitleBar == null) {
			setContentView(layoutResId);
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(mTitleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The root is passed only so the layout's root attributes are read; attachToRoot is false,
		// and the next line adds the view with its own params.
		View content = mInflater.inflate(layoutResId, root, false);
		// Height 0 with weight 1 lets the content fill all the height the title bar leaves.
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	// 可在任意线程调用 (PrivateMsgActivity 在缓存线程里提示)
	public void showToast(final String text) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Unlike the String overload, this shows the toast directly on the calling thread.
	 */
	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	// 屏幕中间的提示
	public void showToastMy(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void showProgressDialog() {
		showProgressDialog("正在加载...");
	}

	public void showProgressDialog(final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A dialog shown on a finishing activity has no window to attach to, so the
				// request is dropped.
				if (isFinishing()) {
					return;
				}
				// One dialog per screen is created lazily and reused; a second call with a
				// different message only replaces the text of the dialog already showing.
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(BaseActivity.this);
					mProgressDialog.setCanceledOnTouchOutside(false);
				}
				mProgressDialog.setMessage(message);
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
			}
		});
	}

	// 可在任意线程调用, 多次调用无妨
	public void removeProgressDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		});
	}

	// 确认对话框, ok 只用于确定按钮
	public void showDialog(String title, String message, DialogInterface.OnClickListener ok) {
		// The negative button has no listener, so "取消" only closes the dialog.
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("确定", ok).setNegativeButton("取消", null).show();
	}

	public void showDialog(String title, View view, DialogInterface.OnClickListener ok) {
		new AlertDialog.Builder(this).setTitle(title).setView(view)
				.setPositiveButton("确定", ok).setNegativeButton("取消", null).show();
	}

	// 无标题对话框, 左右各留 padding dp
	public void showDialog(int id, View view, int padding) {
		// Each call replaces mViewDialog, so initWheelDate's OK button dismisses the dialog opened
		// most recently by this method.
		mViewDialog = new Dialog(this);
		mViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mViewDialog.setContentView(view);
		mViewDialog.show();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The padding is in dp: padding 16 at density 2.0 gives margin 32 px, so on a 1080 px wide
		// screen the dialog is 1080 - 64 = 1016 px wide.
		int margin = (int) (padding * dm.density);
		mViewDialog.getWindow().setLayout(dm.widthPixels - margin * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 填充 wheel_choose_three 的年月日, 确定后把 yyyy-MM-dd 写入 target 并关闭对话框.
	 * Starts from the date already in target, else 1990-01-01.
	 */
	public void initWheelDate(View wheelView, final TextView target) {
		final NumberPicker np_year = (NumberPicker) wheelView.findViewById(R.id.core_wheel_year);
		final NumberPicker np_month = (NumberPicker) wheelView.findViewById(R.id.core_wheel_month);
		final NumberPicker np_day = (NumberPicker) wheelView.findViewById(R.id.core_wheel_day);
		// Defaults used when target doesn't hold three '-'-separated numbers.
		int year = 1990;
		int month = 1;
		int day = 1;
		String[] old = target.getText().toString().trim().split("-");
		if (old.length == 3) {
			// Values are parsed in order, so for "2001-x-7" the year becomes 2001 while the month
			// and day keep their defaults of 1.
			try {
				year = Integer.parseInt(old[0]);
				month = Integer.parseInt(old[1]);
				day = Integer.parseInt(old[2]);
			} catch (NumberFormatException e) {
			}
		}
		// The year range runs from 1900 to the current year.
		int maxYear = Calendar.getInstance().get(Calendar.YEAR);
		np_year.setMinValue(1900);
		np_year.setMaxValue(maxYear);
		np_year.setValue(year);
		np_month.setMinValue(1);
		np_month.setMaxValue(12);
		np_month.setValue(month);
		np_day.setMinValue(1);
		// Computed after the year and month pickers hold their values, so the day range matches
		// the month actually shown, for example 29 for February 2000.
		np_day.setMaxValue(getDays(np_year.getValue(), np_month.getValue()));
		np_day.setValue(day);

		// Only the year and month pickers get this listener; moving from January to April lowers
		// the day maximum from 31 to 30.
		NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				np_day.setMaxValue(getDays(np_year.getValue(), np_month.getValue()));
			}
		};
		np_year.setOnValueChangedListener(changeListener);
		np_month.setOnValueChangedListener(changeListener);

		wheelView.findViewById(R.id.core_wheel_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Month and day are zero-padded to two digits, for example 1990, 3, 5 becomes
				// "1990-03-05".
				target.setText(String.format(Locale.CHINA, "%d-%02d-%02d", np_year.getValue(),
						np_month.getValue(), np_day.getValue()));
				// The wheel view may be shown in other containers, in which case no dialog is
				// dismissed.
				if (mViewDialog != null) {
					mViewDialog.dismiss();
				}
			}
		});
	}

	// 某月天数
	private int getDays(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based, so month 2 becomes 1; the day is set to 1 so the date
		// stays valid before the actual maximum is read, for example 29 for 2000 and 28 for 2001.
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * This overload adds no transition animation; the startDefault* methods fade.
	 */
	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void startDefaultActivity(Intent intent) {
		startActivity(intent);
		// Called right after the start so the fade replaces the default transition animation.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public void startDefaultActivityForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public void defaultFinish() {
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	// 以覆盖层打开 fragment, 加入返回栈
	public void goToFragment(Fragment fragment) {
		// Adds rather than replaces, so the fragment covers the whole window above the current
		// content; the back key pops it and shows the screen again.
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment)
				.addToBackStack(null).commit();
	}

	/**
	 * 登录: doLogin, 取用户信息, 保存用户和账号, 进入主界面.
	 * type 1 = 登录界面, 2 = 注册后 (also closes the registration screens).
	 */
	public void LoginHall(final String account, final String password, final int type, final Activity activity) {
		// Insertion order is kept, so the POST body is "login=...&password=...&".
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("login", account);
		params.put("password", password);
		UIHelper.reqPostData(this, LoginBean.class, params, null, new IResponseListener() {

			@Override
			public void onReqStart() {
				// The dialog stays up through both requests; requestLoginUser's onFinish removes
				// it.
				showProgressDialog();
			}

			@Override
			public void onSuccess(Object result) {
				LoginBean loginBean = (LoginBean) result;
				// Only status 1 continues to the profile request; any other status shows the
				// server's info text and stops.
				if (loginBean.status == 1) {
					requestLoginUser(account, password, type, activity);
				} else {
					removeProgressDialog();
					showToast(loginBean.info);
				}
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(Object error) {
				removeProgressDialog();
				showToast("登录失败，请稍后再试");
			}
		});
	}

	/**
	 * The second login step fetches the current user's profile with the session cookie set by the
	 * login reply, stores it as the only cached user, saves the credentials, then opens
	 * MainActivity and closes the given activity.
	 */
	private void requestLoginUser(final String account, final String password, final int type, final Activity activity) {
		RequestHelper.requestUserinfo(this, new IResponseListener() {

			@Override
			public void onReqStart() {
			}

			@Override
			public void onSuccess(Object result) {
				UserBean userBean = (UserBean) result;
				// The application's user and uid are set before anything else, so screens created
				// from here on read the new account.
				getMyApplication().setUserBean(userBean);
				getMyApplication().uid = userBean.data.profile.uid;
				uid = getMyApplication().uid;
				// 只保留一条用户缓存
				db.deleteAll(UserBeanDao.class);
				UserBeanDao dao = new UserBeanDao();
				dao.setJson(gson.toJson(userBean));
				db.save(dao);
				// The account and password are kept under the keys "name" and "psd".
				preferenceUtils.setString("name", account);
				preferenceUtils.setString("psd", password);

				Intent intent = new Intent(activity, MainActivity.class);
				if (type == 2) {
					// 关闭登录和注册界面
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
				// Started from this screen but with the given activity as the intent's context;
				// that activity is finished afterwards, whichever screen it is.
				startActivity(intent);
				activity.finish();
			}

			@Override
			public void onFinish() {
				// UIHelper calls onFinish after onFailure as well, so the dialog is removed on
				// both outcomes.
				removeProgressDialog();
			}

			@Override
			public void onFailure(Object error) {
				showToast("获取用户信息失败，请稍后再试");
			}
		});
	}
}
