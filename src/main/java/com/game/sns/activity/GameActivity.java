/*
 * Shows a user's games as three swipeable fragment pages, with a radio group kept in step with the
 * pager in both directions. The uid comes from the Intent, or from the logged-in user when that
 * extra is empty. It is handed to every page together with the page extra, which defaults to 0.
 */
package com.game.sns.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.adapter.CustomFragmentPagerAdapter;
import com.game.sns.fragment.GameDOTA2Fragment;
import com.game.sns.fragment.GameLOLFragment;
import com.game.sns.fragment.GameWOWFragment;
import com.game.sns.utils.StringUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GameActivity extends BaseActivity {

	@ViewInject(id = R.id.rg)
	private RadioGroup rg;

	@ViewInject(id = R.id.viewpage)
	private ViewPager viewpage;

	private ArrayList<Fragment> pagerItemList = null;
	private Fragment fragment1;
	private Fragment fragment2;
	private Fragment fragment3;
	private String uid;
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_game);
		mTitleBar.setLogo(R.drawable.selector_back_btn);
		mTitleBar.setTitleText("游戏");
		FinalActivity.initInjectedView(this);
		uid = getIntent().getStringExtra("uid");
		page = getIntent().getIntExtra("page", 0);
		// An absent or empty uid extra falls back to the signed-in user's own uid, converted to a
		// string.
		if (StringUtils.isEmpty(uid))
			uid = getMyApplication().getUserBean().data.profile.uid + "";
		initView();
	}

	private void initView() {
		// Selecting rb1, rb2 or rb3 moves the pager to page 0, 1 or 2.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb1:
					viewpage.setCurrentItem(0);
					break;

				case R.id.rb2:
					viewpage.setCurrentItem(1);
					break;

				case R.id.rb3:
					viewpage.setCurrentItem(2);
					break;

				default:
					break;
				}
			}
		});
		pagerItemList = new ArrayList<Fragment>();
		// The three fragments get the same Bundle instance as their arguments, so all of them read
		// the same uid and page.
		Bundle b = new Bundle();
		b.putString("uid", uid);
		b.putInt("page", page);
		fragment1 = new GameWOWFragment();
		fragment2 = new GameLOLFragment();
		fragment3 = new GameDOTA2Fragment();
		fragment1.setArguments(b);
		fragment2.setArguments(b);
		fragment3.setArguments(b);

		pagerItemList.add(fragment1);
		pagerItemList.add(fragment2);
		pagerItemList.add(fragment3);

		FragmentManager mFragmentManager = getSupportFragmentManager();
		CustomFragmentPagerAdapter mFragmentPagerAdapter = new CustomFragmentPagerAdapter(
				mFragmentManager, pagerItemList);

		viewpage.setAdapter(mFragmentPagerAdapter);
		// Keeps one page on each side of the current one alive, so with three pages the middle one
		// holds all of them.
		viewpage.setOffscreenPageLimit(1);
		viewpage.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Checking the button here fires onCheckedChanged, which calls setCurrentItem with the
		 * page already shown, so the two listeners do not keep triggering each other.
		 */
		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				rg.check(R.id.rb1);
				break;
			case 1:
				rg.check(R.id.rb2);
				break;
			case 2:
				rg.check(R.id.rb3);
				break;
			default:
				break;
			}
		}

	}
}
