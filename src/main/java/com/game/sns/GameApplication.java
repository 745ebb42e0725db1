// The application class: session state, faces, image loader and request queue.
package com.game.sns;

import android.app.Activity;
import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.game.sns.bean.UserBean;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedHashMap;

public class GameApplication extends Application {

	/**
	 * Set in onCreate; getInstance returns null before the application has been created.
	 */
	private static GameApplication mInstance;
	private static Activity mActivity;	// 当前界面
	/**
	 * Set to true to close every BaseActivity as it resumes; any BaseActivity.onCreate resets it.
	 */
	private static boolean requestLogout;

	// 每页表情数
	public static int EmotionNum = 20;
	// 服务器地址, 以"/"结尾
	public static String serverUrl;

	/**
	 * Set by BaseActivity after a successful login and copied by screens when they are created.
	 */
	public int uid;
	// 会话cookie, UIHelper 从每个回复中更新
	public String normalCookie;
	public boolean isCheckIm;

	/**
	 * Starts as an empty UserBean, so getUserBean does not return null before login.
	 */
	private UserBean userBean = new UserBean();
	private Gson gson;
	private LinkedHashMap<String, Integer> faceMap;
	private RequestQueue mRequestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		// UIHelper builds every URL as serverUrl plus the bean's interface path.
		serverUrl = getString(R.string.server_url);
		gson = new Gson();
		initImageLoader();
		// Volley queue with no response cache and the HttpURLConnection network from UIHelper;
		// every UIHelper request goes through it.
		mRequestQueue = new RequestQueue(new NoCache(), new UIHelper.UrlNetwork());
		mRequestQueue.start();
	}

	private void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);
	}

	public static GameApplication getInstance() {
		return mInstance;
	}

	public static Activity getActivity() {
		return mActivity;
	}

	// BaseActivity 在 onCreate/onResume 中登记
	static void setActivity(Activity activity) {
		mActivity = activity;
	}

	public static void setRequestLogout(boolean logout) {
		requestLogout = logout;
	}

	static boolean isRequestLogout() {
		return requestLogout;
	}

	public UserBean getUserBean() {
		return userBean;
	}

	public void setUserBean(UserBean userBean) {
		this.userBean = userBean;
	}

	public Gson getGson() {
		return gson;
	}

	RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	/**
	 * "[face_N]" -> R.drawable.face_N, N = 0..119, in order.
	 */
	public LinkedHashMap<String, Integer> getFaceMap() {
		// Built lazily on first use; insertion order keeps the faces in the order 0 to 119, and
		// with EmotionNum 20 they fill 6 pages.
		if (faceMap == null) {
			faceMap = new LinkedHashMap<String, Integer>();
			for (int i = 0; i < 120; i++) {
				// getIdentifier returns 0 when no drawable face_N exists, so such a key maps to 0.
				int resId = getResources().getIdentifier("face_" + i, "drawable", getPackageName());
				faceMap.put("[face_" + i + "]", resId);
			}
		}
		return faceMap;
	}
}
