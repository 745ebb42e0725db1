// Base class of the app's fragments: activity, inflater, title bar, content.
package com.game.sns;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class BaseFragment extends Fragment {

	protected BaseActivity act;
	protected View mView;
	protected LayoutInflater mInflater;
	protected GameApplication mApplication;
	protected int uid;
	protected TitleBar mTitleBar;
	protected ViewGroup.LayoutParams layoutParamsFF = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	private LinearLayout mRootView;	// 标题栏 + 内容, 重建视图时复用

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a BaseActivity, or this cast throws ClassCastException.
		act = (BaseActivity) getActivity();
		mInflater = LayoutInflater.from(act);
		mApplication = GameApplication.getInstance();
		// Taken once in onCreate, like BaseActivity.uid; later logins are not reflected here.
		uid = mApplication.uid;
	}

	/**
	 * 标题栏下面的内容由 addChildView 添加. Subclasses with their own layout override this.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root is built once per fragment instance; when the view is created again, for
		// example after a back-stack pop, the same tree is detached from its old parent and
		// returned, because a view can have only one parent.
		if (mRootView == null) {
			mRootView = new LinearLayout(act);
			mRootView.setOrientation(LinearLayout.VERTICAL);
			mTitleBar = new TitleBar(act);
			mRootView.addView(mTitleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			FrameLayout contentLayout = new FrameLayout(act);
			mRootView.addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			// The subclass fills the content area here, once, when the root is first built.
			addChildView(contentLayout);
		} else if (mRootView.getParent() != null) {
			((ViewGroup) mRootView.getParent()).removeView(mRootView);
		}
		return mRootView;
	}

	/**
	 * Hook that does nothing by default; content built here lives as long as mRootView.
	 */
	public void addChildView(ViewGroup contentLayout) {
	}

	public GameApplication getMyApplication() {
		return GameApplication.getInstance();
	}

	public void startDefaultActivity(Intent intent) {
		act.startDefaultActivity(intent);
	}

	/**
	 * Shows the host activity's shared progress dialog with its default message.
	 */
	public void setProgressDialog() {
		act.showProgressDialog();
	}

	public void removeProgressDialog() {
		act.removeProgressDialog();
	}
}
